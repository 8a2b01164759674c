/*
 * Click listener that fetches the presenter held by the given tutorial activity on each click and
 * asks the presenter's view to show the previous page.
 */
package app.tutorial.listeners;

import android.view.View;

import za.co.riggaroo.materialhelptutorial.tutorial.MaterialTutorialActivity;

public class PreviousButtonListener implements View.OnClickListener {
	public final MaterialTutorialActivity activity;

	public PreviousButtonListener(MaterialTutorialActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		TutorialPresenter presenter = MaterialTutorialActivity.getPresenter(activity);
		presenter.view.goToPreviousPage();
	}
}

/*
 * Page-change listener that switches the tutorial's bottom button between next and done when a
 * page is selected. Only the selection callback does any work.
 */
package app.tutorial.listeners;

import android.support.v4.view.ViewPager;

import za.co.riggaroo.materialhelptutorial.tutorial.MaterialTutorialActivity;

public class TutorialPageChangeListener implements ViewPager.OnPageChangeListener {
	public final MaterialTutorialActivity activity;

	public TutorialPageChangeListener(MaterialTutorialActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onPageSelected(int i) {
		TutorialPresenter presenter = MaterialTutorialActivity.getPresenter(activity);
		// Reads the pager's current item, not the index passed in. With 3 fragments the last index
		// is 2, so item 2 shows done and items 0 and 1 show next.
		if (MaterialTutorialActivity.getPager(activity).getCurrentItem() >= presenter.pageItems.size() - 1) {
			presenter.view.showDoneButton();
		}
		else {
			presenter.view.showNextButton();
		}
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {

	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}
}

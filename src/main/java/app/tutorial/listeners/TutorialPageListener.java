package app.tutorial.listeners;

import android.support.v4.view.ViewPager;
import android.view.View;

import za.co.riggaroo.materialhelptutorial.tutorial.MaterialTutorialActivity;

/**
 * Page transformer that hands each page's scroll offset to the presenter's updateBackground.
 */
public class TutorialPageListener implements ViewPager.PageTransformer {

	public final MaterialTutorialActivity activity;

	public TutorialPageListener(MaterialTutorialActivity activity) {
		this.activity = activity;
	}

	@Override
	public void transformPage(View page, float position) {
		MaterialTutorialActivity.getPresenter(activity).updateBackground(page, position);
	}

}

package app.tutorial.listeners;

import android.support.v4.view.ViewPager;

import za.co.riggaroo.materialhelptutorial.tutorial.MaterialTutorialActivity;

/**
 * Holds the tutorial activity only and overrides nothing of ViewPager.g_2.
 */
public class TutorialPageListener implements ViewPager.g_2 {

	public final MaterialTutorialActivity activity;

	public TutorialPageListener(MaterialTutorialActivity activity) {
		this.activity = activity;
	}

}

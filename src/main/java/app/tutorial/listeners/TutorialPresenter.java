/*
 * Builds one fragment per tutorial item, hands the fragments to a TutorialView, and recolours that
 * view's background while pages scroll. loadItems must run before updateBackground, because
 * updateBackground reads the tutorialItems and pageItems lists that loadItems fills. The presenter
 * drives the screen only through TutorialView calls.
 */
package app.tutorial.listeners;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.tutorial.TutorialFragment;
import app.tutorial.TutorialItem;

import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class TutorialPresenter {
	public TutorialView view;
	public final Context context;
	public List<TutorialItem> tutorialItems;

	public List<TutorialFragment> pageItems;

	public void loadItems(List<TutorialItem> tutorialItems) {
		pageItems = new ArrayList<>();
		this.tutorialItems = tutorialItems;

		for (int i = 0; i < tutorialItems.size(); i++) {
			TutorialItem item = tutorialItems.get(i);
			TutorialFragment fragment = new TutorialFragment();
			Bundle args = new Bundle();
			args.putParcelable("arg_tut_item", item);
			// The page index is stored beside the item under its own key.
			args.putInt("arg_page", i);
			fragment.setArguments(args);
			pageItems.add(fragment);
		}

		view.setPages(pageItems);
		// A single item is both the first and the last page, so done shows at once. Any other
		// count starts with next.
		if (tutorialItems.size() == 1) {
			view.showDoneButton();
		}
		else {
			view.showNextButton();
		}
	}

	/**
	 * Calculate the scroll of the view pager & determine what the expected color should be at that
	 * point, and change the background
	 * if needed.
	 */
	public void updateBackground(View itemView, float position) {
		// The page view's tag must hold an Integer page index. The cast unboxes it, so a null or
		// non-Integer tag throws.
		int pageCount = (int) itemView.getTag();
		// Pages at offset -1 or beyond, or 1 or beyond, are fully off screen and change nothing.
		if (position <= -1 || position >= 1) {
//			Ignore
		}
//		The page is fully in view
		else if (position == 0) {
			view
					.setBackgroundColor(ContextCompat.getColor(context, tutorialItems.get(pageCount).backgroundColor));
		}
//		moving to a page on the right of the current one
		else if (position < 0) {
			// A negative position means the page is sliding left, so its colour blends toward the
			// next page's. At -0.25 the fraction is 0.25, a quarter of the way from this colour to
			// the next.
			int currentPageColor = ContextCompat.getColor(context, tutorialItems.get(pageCount).backgroundColor);
			// The last page has no next colour, so its own colour is kept.
			if (pageCount + 1 == pageItems.size()) {
				view.setBackgroundColor(currentPageColor);
			}
			else {
				int nextPageColor = ContextCompat.getColor(context, tutorialItems.get(pageCount + 1).backgroundColor);
				ArgbEvaluator eval = new ArgbEvaluator();
				int gradient = (int) eval
						.evaluate(Math.abs(position), (Integer) currentPageColor,
								(Integer) nextPageColor);
				view.setBackgroundColor(gradient);
			}

		}
	}

	public TutorialPresenter(Context context, TutorialView view) {
		this.view = view;
		this.context = context;

	}
}

/*
 * Robolectric tests of the tutorial screen on a fixed 360x640dp screen. Each test starts
 * MaterialTutorialActivity with an Intent holding one TutorialItem per colour resource, then
 * drives it through the real buttons, a fake drag or a full save and restore. The checks cover
 * which button shows, which page is current, the root background colour and the indicator's page.
 */
package app.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import za.co.riggaroo.materialhelptutorial.tutorial.MaterialTutorialActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TutorialActivityTest {
	/**
	 * These are colour resource ids, not colour values; the colour test resolves them with
	 * getColor.
	 */
	private static final int RED = android.R.color.holo_red_dark;
	private static final int BLUE = android.R.color.holo_blue_dark;
	private static final int GREEN = android.R.color.holo_green_dark;

	private static Intent intent(int... colours) {
		ArrayList<TutorialItem> items = new ArrayList<>();
		for (int colour : colours) {
			// Title, text and picture are the same on every page, so pages differ only in
			// background colour.
			items.add(new TutorialItem("Title", "Text", colour, android.R.drawable.ic_dialog_info));
		}
		return new Intent(RuntimeEnvironment.getApplication(), MaterialTutorialActivity.class)
				.putParcelableArrayListExtra(MaterialTutorialActivity.MATERIAL_TUTORIAL_ARG_TUTORIAL_ITEMS, items);
	}

	private static MaterialTutorialActivity open(int... colours) {
		// setup() creates, starts, resumes and shows the activity; idling the main looper then
		// runs the work posted along the way.
		MaterialTutorialActivity activity = Robolectric.buildActivity(MaterialTutorialActivity.class, intent(colours)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void click(View button) {
		button.performClick();
		// Idling after each click lets posted page changes and listener callbacks run before the
		// test reads the state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void nextTwiceShowsDoneOnTheThirdPageAndPreviousGoesBack() {
		MaterialTutorialActivity activity = open(RED, BLUE, GREEN);
		assertEquals(View.VISIBLE, activity.nextButton.getVisibility());
		// Two taps from page 0 reach index 2, the last of three pages, where done replaces next;
		// previous then returns to index 1 and next comes back.
		click(activity.nextButton);
		click(activity.nextButton);
		assertEquals(2, activity.viewPager.getCurrentItem());
		assertEquals(View.VISIBLE, activity.doneButton.getVisibility());
		assertEquals(View.GONE, activity.nextButton.getVisibility());
		click(activity.findViewById(obverel.cinemagrapheffect.motionphoto.R.id.tutorial_previous));
		assertEquals(1, activity.viewPager.getCurrentItem());
		assertEquals(View.VISIBLE, activity.nextButton.getVisibility());
		assertEquals(View.GONE, activity.doneButton.getVisibility());
	}

	@Test
	public void doneClosesTheScreen() {
		MaterialTutorialActivity activity = open(RED, BLUE);
		click(activity.nextButton);
		click(activity.doneButton);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aSingleItemShowsDoneAtOnce() {
		// With one page the first page is also the last, so done shows without any navigation.
		MaterialTutorialActivity activity = open(RED);
		assertEquals(View.VISIBLE, activity.doneButton.getVisibility());
		assertEquals(View.GONE, activity.nextButton.getVisibility());
	}

	@Test
	public void halfWayBetweenTwoPagesTheBackgroundLiesBetweenTheirColours() {
		MaterialTutorialActivity activity = open(RED, BLUE, GREEN);
		int red = activity.getColor(RED);
		int blue = activity.getColor(BLUE);
		// Before any drag the background is the first page's colour.
		assertEquals(red, ((ColorDrawable) activity.root.getBackground()).getColor());
		activity.viewPager.beginFakeDrag();
		// Dragging left by half the pager width moves halfway toward page 1; a fake drag scrolls
		// without settling on a page, so the blend is caught midway.
		activity.viewPager.fakeDragBy(-activity.viewPager.getWidth() / 2f);
		int colour = ((ColorDrawable) activity.root.getBackground()).getColor();
		assertBetween(Color.red(red), Color.red(colour), Color.red(blue));
		assertBetween(Color.green(red), Color.green(colour), Color.green(blue));
		assertBetween(Color.blue(red), Color.blue(colour), Color.blue(blue));
	}

	private static void assertBetween(int a, int value, int b) {
		// Strict on both sides, so each channel must differ between the two colours, and a
		// background left at either end colour fails.
		assertTrue(value + " between " + a + " and " + b, Math.min(a, b) < value && value < Math.max(a, b));
	}

	@Test
	public void theIndicatorKeepsItsPageAcrossARecreation() {
		ActivityController<MaterialTutorialActivity> controller =
				Robolectric.buildActivity(MaterialTutorialActivity.class, intent(RED, BLUE, GREEN)).setup();
		click(controller.get().nextButton);
		click(controller.get().nextButton);
		assertEquals(2, controller.get().indicator.currentPage);
		Bundle saved = new Bundle();
		// State is saved between stop and destroy, in the order a recreation goes through.
		controller.pause().stop().saveInstanceState(saved).destroy();
		Parcel parcel = Parcel.obtain();
		// Round-tripping the Bundle through a Parcel makes the indicator's SavedState go through
		// writeToParcel and its CREATOR rather than being kept as the same object.
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
		MaterialTutorialActivity again =
				Robolectric.buildActivity(MaterialTutorialActivity.class, intent(RED, BLUE, GREEN)).setup(restored).get();
		// The new activity's indicator must be on page 2 again, and the done button for the last
		// page must show.
		assertEquals(2, again.indicator.currentPage);
		assertEquals(View.VISIBLE, again.doneButton.getVisibility());
	}
}

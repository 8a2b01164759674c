/*
 * Screen operations that the tutorial presenter and listeners call: page moves, button choice,
 * background colour and pages.
 */
package app.tutorial.listeners;

import app.tutorial.TutorialFragment;

import java.util.List;

public interface TutorialView {

	void showDoneButton();

	void showNextButton();

	void goToNextPage();

	void goToPreviousPage();

	void setBackgroundColor(int color);

	void setPages(List<TutorialFragment> items);
}

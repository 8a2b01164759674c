/*
 * Hosts the tutorial pager and implements the TutorialView callbacks that a TutorialPresenter
 * drives: switching between the next and done buttons, stepping pages, painting the root
 * background and installing the page fragments. onCreate wires views and listeners first and hands
 * the Intent's items to the presenter last. The static getters return the presenter and pager of a
 * given activity.
 */
package za.co.riggaroo.materialhelptutorial.tutorial;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.tutorial.TutorialFragment;
import app.tutorial.TutorialItem;
import app.tutorial.listeners.NextButtonListener;
import app.tutorial.listeners.PreviousButtonListener;
import app.tutorial.listeners.TutorialPageChangeListener;
import app.tutorial.listeners.TutorialPageListener;
import app.tutorial.listeners.TutorialPresenter;
import app.tutorial.listeners.TutorialView;
import app.tutorial.pager.TutorialPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import obverel.cinemagrapheffect.motionphoto.R;
import za.co.riggaroo.materialhelptutorial.view.CirclePageIndicator;

/**
 * Tutorial screen: one page per TutorialItem of the MATERIAL_TUTORIAL_ARG_TUTORIAL_ITEMS extra,
 * next and previous buttons, done on the last page, and a background that blends between the
 * pages' colours while the pager scrolls.
 */
public class MaterialTutorialActivity extends AppCompatActivity implements TutorialView {
	/**
	 * Extra key under which callers put an ArrayList of TutorialItem; the tests build their
	 * Intents with it.
	 */
	public static final String MATERIAL_TUTORIAL_ARG_TUTORIAL_ITEMS = "tutorial_items";

	public TutorialPresenter presenter;
	public ViewPager viewPager;
	public CirclePageIndicator indicator;
	public View root;
	public View nextButton;
	public View doneButton;

	public static TutorialPresenter getPresenter(MaterialTutorialActivity activity) {
		return activity.presenter;
	}

	public static ViewPager getPager(MaterialTutorialActivity activity) {
		return activity.viewPager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_tutorial);
		root = findViewById(R.id.tutorial_root);
		viewPager = findViewById(R.id.tutorial_pager);
		indicator = findViewById(R.id.tutorial_indicator);
		nextButton = findViewById(R.id.tutorial_next);
		doneButton = findViewById(R.id.tutorial_done);
		// Every view field is assigned above this point, because the presenter is given this
		// activity and the TutorialView methods below dereference those fields.
		presenter = new TutorialPresenter(this, this);
		nextButton.setOnClickListener(new NextButtonListener(this));
		findViewById(R.id.tutorial_previous).setOnClickListener(new PreviousButtonListener(this));
		doneButton.setOnClickListener(v -> finish());
		viewPager.addOnPageChangeListener(new TutorialPageChangeListener(this));
		// With reverse order false, pages draw in their normal order; the transformer is applied
		// to each visible page while the pager scrolls.
		viewPager.setPageTransformer(false, new TutorialPageListener(this));
		// Read last, after every listener is attached; if the extra is absent this is null and is
		// passed on unchanged.
		ArrayList<TutorialItem> items = getIntent().getParcelableArrayListExtra(MATERIAL_TUTORIAL_ARG_TUTORIAL_ITEMS);
		presenter.loadItems(items);
	}

	@Override
	public void showDoneButton() {
		doneButton.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.GONE);
	}

	@Override
	public void showNextButton() {
		doneButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void goToNextPage() {
		// ViewPager clamps the index to the adapter's range, so on the last page this stays put,
		// as goToPreviousPage does on the first.
		viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
	}

	@Override
	public void goToPreviousPage() {
		viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
	}

	@Override
	public void setBackgroundColor(int color) {
		root.setBackgroundColor(color);
	}

	@Override
	public void setPages(List<TutorialFragment> items) {
		// The adapter must be set before setViewPager, because the indicator's onDraw reads the
		// page count from the pager's adapter. Each call to this also attaches the indicator's
		// page listener once more.
		viewPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager(), items));
		indicator.setViewPager(viewPager);
	}
}

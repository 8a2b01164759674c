/*
 * Registers itself on a ViewPager to learn which page is selected, and draws one circle of 4dp
 * radius per adapter page in a centred row: the selected one filled white, the rest as white
 * outlines. The selected index survives view recreation through a SavedState stored in the view
 * hierarchy's state. Only the two-argument constructor exists, so the view is created from a
 * layout.
 */
package za.co.riggaroo.materialhelptutorial.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import app.tutorial.parcel.PageChangeCallback;
import app.tutorial.parcel.SavedStateCreator;

/**
 * A row of circles, one per pager page, the current one filled.
 */
public class CirclePageIndicator extends View implements PageChangeCallback {
	public ViewPager viewPager;
	public int currentPage;
	/**
	 * 4dp in pixels; the circle size and the spacing of three radii both derive from it.
	 */
	public final float radius;
	public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 4 * density;
		fillPaint.setColor(Color.WHITE);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStyle(Paint.Style.STROKE);
		// Outline width of 1dp.
		strokePaint.setStrokeWidth(density);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(this);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// setViewPager must have been called, with an adapter already set, before the first draw;
		// otherwise this line throws NullPointerException.
		int count = viewPager.getAdapter().getCount();
		float spacing = 3 * radius;
		// First centre, chosen so the row of centres is symmetric. Example: density 2 gives radius
		// 8 and spacing 24, so three pages in a 200 px wide view have centres at 76, 100 and 124.
		float x = (getWidth() - spacing * (count - 1)) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * spacing, getHeight() / 2f, radius, i == currentPage ? fillPaint : strokePaint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only selection moves the fill; the scroll callbacks below do nothing, so the fill jumps
		// rather than slides.
		currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.currentPage = currentPage;
		return state;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast expects the state this class saved; the framework hands it back under the same
		// view id.
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		currentPage = saved.currentPage;
		invalidate();
	}

	public static class SavedState extends View.BaseSavedState {
		public int currentPage;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		public SavedState(Parcel in) {
			// Reads in the order writeToParcel writes: the parent's state first, then currentPage.
			super(in);
			currentPage = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(currentPage);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
	}
}

package app.tutorial.parcel;

import android.support.v4.view.ViewPager;

/**
 * Declares nothing beyond ViewPager.OnPageChangeListener; it only gives the type a local name.
 */
public interface PageChangeCallback extends ViewPager.OnPageChangeListener {
}

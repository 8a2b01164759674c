/*
 * Pager adapter that serves a fixed list of ready-made fragments. instantiateItem and destroyItem
 * queue their adds and removes on one shared transaction, opening it if needed. finishUpdate
 * commits that transaction at once and clears it, so each pager update is one batch. primaryItem
 * tracks the page shown, so only that fragment has its menu and user-visible hint on. No page
 * state is saved or restored.
 */
package app.tutorial.pager;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import app.tutorial.TutorialFragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;

import java.util.List;

public class TutorialPagerAdapter extends PagerAdapter {
	public List<TutorialFragment> items;
	public final FragmentManager fragmentManager;

	/**
	 * Null when nothing is pending. Otherwise it holds the changes queued since the pager last
	 * called finishUpdate.
	 */
	public FragmentTransaction cachedTransaction = null;

	public Fragment primaryItem = null;

	public TutorialPagerAdapter(FragmentManager fm, List<TutorialFragment> items) {
		this.fragmentManager = fm;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (cachedTransaction == null) {
			cachedTransaction = fragmentManager.beginTransaction();
		}
		Fragment fragment = items.get(position);
		// The tag is built from the container id and the position. For example, container 7 and
		// position 2 give android:switcher:7:2.
		cachedTransaction.add(container.getId(), fragment, makeFragmentName(container.getId(), position));
		// A page that is not the current primary starts with menu and visibility hint off, so only
		// one fragment ever has them on.
		if (fragment != primaryItem) {
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (cachedTransaction == null) {
			cachedTransaction = fragmentManager.beginTransaction();
		}
		cachedTransaction.remove((Fragment) object);
	}


	/**
	 * Called when a page becomes active/visible
	 * <p>
	 * Set its fragment's user hint to visible, basically so we can get live updates on the page
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		// When the primary page changes, the old one is switched off before the new one is
		// switched on and recorded.
		if (fragment != primaryItem) {
			if (primaryItem != null) {
				primaryItem.setMenuVisibility(false);
				primaryItem.setUserVisibleHint(false);
			}
			fragment.setMenuVisibility(true);
			fragment.setUserVisibleHint(true);
			primaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (cachedTransaction != null) {
			// commitNow runs the queued adds and removes synchronously, so the fragment views
			// exist when the pager matches them in isViewFromObject. Allowing state loss lets it
			// run even after state has been saved.
			cachedTransaction.commitNowAllowingStateLoss();
			cachedTransaction = null;
		}
	}

	@Override
	public void startUpdate(ViewGroup container) {
		// Fragments are added by container id, so a pager without an id cannot host them.
		if (container.getId() == View.NO_ID) {
			throw new IllegalStateException("ViewPager with adapter " + this
					+ " requires a view id");
		}
	}


	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}


	public static String makeFragmentName(int viewId, long id) {
		return "android:switcher:" + viewId + ":" + id;
	}
}

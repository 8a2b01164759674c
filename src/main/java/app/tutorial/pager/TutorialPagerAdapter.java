package app.tutorial.pager;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import app.tutorial.TutorialFragment;

import compat.fragment.BaseFragment;
import compat.fragment.FragmentEdit;
import compat.fragment.FragmentRegistry;
import compat.fragment.FragmentStore;
import compat.fragment.TransactionRecord;
import compat.pager.BasePagerAdapter;

import java.util.List;

/**
 * Pager adapter for tutorial pages. Removals from destroyItem are batched into one transaction
 * that finishUpdate runs at once. saveState returns null, so no page state is kept across
 * recreation.
 */
public class TutorialPagerAdapter extends BasePagerAdapter {
	public List<TutorialFragment> items;
	public final FragmentRegistry fragmentManager;

	public FragmentEdit cachedTransaction = null;

	public BaseFragment primaryItem = null;

	public TutorialPagerAdapter(FragmentRegistry fm, List<TutorialFragment> items) {
		this.fragmentManager = fm;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The transaction is opened lazily, so every destroyItem in one update shares it until
		// finishUpdate runs it and clears the field.
		if (cachedTransaction == null) {
			cachedTransaction = fragmentManager.beginTransaction();
		}
		cachedTransaction.remove((BaseFragment) object);
	}


	/**
	 * Called when a page becomes active/visible
	 * <p>
	 * Set its fragment's user hint to visible, basically so we can get live updates on the page
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		BaseFragment fragment = (BaseFragment) object;
		// Menu and hint change only when the primary page actually changes, so repeated calls for
		// the same page do nothing.
		if (fragment != primaryItem) {
			if (primaryItem != null) {
				primaryItem.setMenuShown(false);
				primaryItem.setUserHintVisible(false);
			}
			fragment.setMenuShown(true);
			fragment.setUserHintVisible(true);
			primaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (cachedTransaction != null) {
			// Runs the pending transaction right away
			TransactionRecord record = (TransactionRecord) cachedTransaction;
			// A transaction already added to the back stack is refused rather than run here.
			if (record.addedToBackStack) {
				throw new IllegalStateException("This transaction is already being added to the back stack");
			}
			FragmentStore manager = record.manager;
			// With no host or a destroyed store the queued removals are dropped, but the field is
			// still cleared below.
			if (manager.host != null && !manager.destroyed) {
				manager.prepareExecution(true);
				if (record.collectOps(manager.pendingRecords, manager.pendingPopFlags)) {
					manager.executingActions = true;
					try {
						manager.executeOps(manager.pendingRecords, manager.pendingPopFlags);
					} finally {
						manager.cleanupExecution();
					}
				}
				manager.startDeferred();
				manager.compactActive();
			}
			cachedTransaction = null;
		}
	}

	@Override
	public void startUpdate(ViewGroup container) {
		// The container must have a view id; without one the update fails at once.
		if (container.getId() == View.NO_ID) {
			throw new IllegalStateException("ViewPager with adapter " + this
					+ " requires a view id");
		}
	}


	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((BaseFragment) object).rootView == view;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}


	/**
	 * Example: viewId 5 and id 2 give "android:switcher:5:2".
	 */
	public static String makeFragmentName(int viewId, long id) {
		return "android:switcher:" + viewId + ":" + id;
	}
}

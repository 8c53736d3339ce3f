/*
 * PagerAdapter that hosts one fragment per page and keeps two kinds of state for pages that leave
 * the pager: the FragmentManager's SavedState and a Bundle returned by the page's saveBundleState.
 * Both lists are indexed by position and padded with null; instantiateItem feeds them back, the
 * SavedState as initial state and the Bundle under the argument key "savedInstanceState". Adds and
 * removals gather in one transaction opened lazily and committed in finishUpdate. saveState turns
 * the bundles into strings inside the pager's saved state, and restoreState rebuilds the lists and
 * reattaches fragments by tag.
 */
package com.draritia.bildwoerterbuch.view;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.draritia.bildwoerterbuch.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import timber.log.Timber;

public abstract class FragmentPersistentStatePagerAdapter extends PagerAdapter {
    private static final String TAG = "F_P_StatePagerAdapter";
    private static final boolean DEBUG = true;

    private final FragmentManager mFragmentManager;
    /**
     * Transaction shared by instantiateItem and destroyItem; null between finishUpdate and the
     * next change.
     */
    private FragmentTransaction mCurTransaction = null;
    /**
     * Live fragment per position, null where a page is not currently instantiated.
     */
    private ArrayList<PersistentStateFragment> mFragments;
    /**
     * Bundle from saveBundleState per position, read back into the arguments when the page is
     * recreated.
     */
    private ArrayList<Bundle> mSavedBundleStates;
    private ArrayList<Fragment.SavedState> mSavedState;
    /**
     * Fragment currently marked visible; setPrimaryItem compares against it by identity.
     */
    private Fragment mCurrentPrimaryItem = null;

    public FragmentPersistentStatePagerAdapter(FragmentManager fm) {
        this.mSavedBundleStates = new ArrayList<>();
        this.mSavedState = new ArrayList<>();
        this.mFragments = new ArrayList<>();
        this.mFragmentManager = fm;
    }

    public abstract PersistentStateFragment getItem(int position);

    public void startUpdate(ViewGroup container) {
    }

    public Object instantiateItem(ViewGroup container, int position) {
        // A fragment already held for this position is returned as is, without touching the
        // transaction.
        if (this.mFragments.size() > position) {
            Fragment fragment = this.mFragments.get(position);
            if (fragment != null) {
                return fragment;
            }
        }
        if (this.mCurTransaction == null) {
            this.mCurTransaction = this.mFragmentManager.beginTransaction();
        }
        PersistentStateFragment fragment = this.getItem(position);
        if (fragment == null) {
            return null;
        } else {
            // Recreated if null, since restoreState assigns this list from the saved bundle.
            if (this.mSavedState == null) {
                this.mSavedState = new ArrayList<>();
            }

            if (this.mSavedState.size() > position) {
                Fragment.SavedState savedState = this.mSavedState.get(position);
                if (savedState != null) {
                    // Applied before the fragment is added, the only time the fragment manager
                    // accepts an initial saved state.
                    fragment.setInitialSavedState(savedState);
                }
            }

            if (mSavedBundleStates.size() > position) {
                Bundle bundle = mSavedBundleStates.get(position);
                if (bundle != null) {
                    Bundle b = fragment.getArguments();
                    if (b == null) {
                        b = new Bundle();
                        fragment.setArguments(b);
                    }
                    // Existing arguments are kept; the saved bundle is nested under this key,
                    // replacing any earlier entry with that key.
                    b.putBundle("savedInstanceState", bundle);
                }

            }

            // Pads with null so set(position) is valid. Example: size 1 and position 3 add three
            // nulls.
            while (this.mFragments.size() <= position) {
                this.mFragments.add(null);
            }

            // New pages start hidden; setPrimaryItem later marks the current one visible.
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
            this.mFragments.set(position, fragment);
            // The tag uses a fixed view id of 1 rather than the container id, so
            // findFragmentByPosition can rebuild it from the position alone.
            this.mCurTransaction.add(container.getId(),fragment, makeFragmentName(1, position));

            return fragment;
        }
    }

    /**
     * Method allows to grab the same fragment as instantiateItem() when
     * outside of a ViewPager. NOTE: Does not interfere with ViewPager operations
     * but when used in combination can lead in unexpected UI behavior with two
     * Fragment instances of the same type
     */
    public Fragment findFragmentByPosition(int position) {
        return mFragmentManager.findFragmentByTag(makeFragmentName(1, position));
    }
    /**
     * Example: index 3 gives "android:switcher:1:3".
     */
    private static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        PersistentStateFragment fragment = (PersistentStateFragment) object;
        if (this.mCurTransaction == null) {
            this.mCurTransaction = this.mFragmentManager.beginTransaction();
        }

        // Padded so the destroyed position has a slot, even past the current size.
        while (this.mSavedState.size() <= position) {
            this.mSavedState.add(null);
        }

        // Saved while the fragment is still added; the removal below takes effect only when the
        // transaction is committed.
        this.mSavedState.set(position, this.mFragmentManager.saveFragmentInstanceState(fragment));


        while (mSavedBundleStates.size() <= position) {
            mSavedBundleStates.add(null);
        }

        mSavedBundleStates.set(position, fragment.saveBundleState());

        // Clears the slot so the next instantiateItem for this position creates a new fragment
        // from the saved states.
        this.mFragments.set(position, null);
        this.mCurTransaction.remove(fragment);
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only on a change of page, so repeated calls for the same page do nothing.
        if (fragment != this.mCurrentPrimaryItem) {
            if (this.mCurrentPrimaryItem != null) {
                this.mCurrentPrimaryItem.setMenuVisibility(false);
                this.mCurrentPrimaryItem.setUserVisibleHint(false);
            }

            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }

            this.mCurrentPrimaryItem = fragment;
        }

    }

    public void finishUpdate(ViewGroup container) {
        if (this.mCurTransaction != null) {
            // commitAllowingStateLoss lets the commit go through even after the host has saved its
            // state, and executePendingTransactions applies the adds and removals at once so
            // isViewFromObject can match the new fragments' views.
            this.mCurTransaction.commitAllowingStateLoss();
            this.mCurTransaction = null;
            this.mFragmentManager.executePendingTransactions();
        }

    }

    public boolean isViewFromObject(View view, Object object) {
        // A page view belongs to the fragment whose root view it is.
        return ((Fragment) object).getView() == view;
    }

    public Bundle saveState() {
        Bundle bundle = null;

        // Both lists are padded to the fragment count so every live position has a slot.
        while (this.mSavedState.size() < this.mFragments.size()) {
            this.mSavedState.add(null);
        }

        while (mSavedBundleStates.size() < mFragments.size()) {
            mSavedBundleStates.add(null);
        }

        PersistentStateFragment fragment;

        // Live fragments overwrite older saved state for their position, so the lists cover both
        // live and destroyed pages.
        for (int i = 0; i < this.mFragments.size(); ++i) {
            fragment = this.mFragments.get(i);
            if (fragment != null) {
                this.mSavedState.set(i, this.mFragmentManager.saveFragmentInstanceState(fragment));
            }
        }


        for (int i = 0; i < mFragments.size(); ++i) {
            fragment = this.mFragments.get(i);
            if (fragment != null) {
                this.mSavedBundleStates.set(i, fragment.saveBundleState());
            }
        }

        bundle = new Bundle();
        if (this.mSavedState.size() > 0) {
            bundle.putParcelableArrayList("states", mSavedState);
        }

        if (mSavedBundleStates.size() > 0) {
            // Each bundle becomes a string through Utils.serializeBundle; null slots stay null so
            // positions line up on restore.
            ArrayList<String> asStrings = new ArrayList<>();
            for (Bundle b : mSavedBundleStates) {
                if (b == null) {
                    asStrings.add(null);
                } else
                    asStrings.add(Utils.serializeBundle(b));
            }
            bundle.putStringArrayList("bundlestates", asStrings);
        }

        for (int i = 0; i < this.mFragments.size(); ++i) {
            fragment = this.mFragments.get(i);
            if (fragment != null) {
                if (bundle == null) {
                    bundle = new Bundle();
                }

                // Keys "f" plus position record which pages were live, and restoreState finds
                // those fragments by tag. Example: "f2" for position 2.
                bundle.putString("f" + i, fragment.getClass().getName());
            }
        }

        return bundle;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            // The class loader is set before reading so the SavedState parcelables can be
            // unparceled.
            bundle.setClassLoader(loader);
            if (this.mSavedState == null) {
                this.mSavedState = new ArrayList<>();
            }
            this.mSavedState.clear();
            // No "states" were written when no page had been created: the list stays empty.
            if (bundle.containsKey("states")) {
                mSavedState = bundle.getParcelableArrayList("states");
            }

            this.mSavedBundleStates.clear();
            // Strings are turned back into bundles with Utils.deserializeBundle, keeping null
            // slots in place.
            ArrayList<String> bundles = bundle.getStringArrayList("bundlestates");
            if (bundles != null) {
                for (String b : bundles) {
                    if (b == null) {
                        mSavedBundleStates.add(null);
                    } else {

                        mSavedBundleStates.add(Utils.deserializeBundle(b));
                    }
                }
            }

            // The fragment list is emptied; the pages that the fragment manager restored are taken
            // back by their tags, and instantiateItem recreates the others from the restored states.
            this.mFragments.clear();
            Iterator<String> iterator = bundle.keySet().iterator();

            while (iterator.hasNext()) {
                String key = iterator.next();
                // Every key starting with "f" is read as a position; Integer.parseInt throws if
                // the rest is not a number.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = findFragmentByPosition(index);
                    if (f != null) {
                        while (this.mFragments.size() <= index) {
                            this.mFragments.add(null);
                        }
                        // Restored fragments start with their menus hidden until setPrimaryItem
                        // selects one.
                        f.setMenuVisibility(false);
                        this.mFragments.set(index, (PersistentStateFragment) f);
                    } else {
                        Timber.w("Bad fragment at key %s", key);
                    }
                }
            }
        }


    }

}

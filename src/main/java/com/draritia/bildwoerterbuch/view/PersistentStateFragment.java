package com.draritia.bildwoerterbuch.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A pager page whose state FragmentPersistentStatePagerAdapter keeps beyond the fragment's own
 * saved state. The Bundle from saveBundleState comes back in the recreated fragment's arguments
 * under "savedInstanceState".
 */
public class PersistentStateFragment extends Fragment {
    public static final String TAG = "PersistentStateFragment";

    /**
     * Null keeps nothing for this page.
     */
    public Bundle saveBundleState() {
        return null;
    }

    /**
     * The Bundle a former instance returned from saveBundleState, or null.
     */
    protected Bundle getSavedBundleState() {
        Bundle args = getArguments();
        return args == null ? null : args.getBundle("savedInstanceState");
    }
}

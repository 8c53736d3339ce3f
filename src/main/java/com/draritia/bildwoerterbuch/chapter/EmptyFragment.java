package com.draritia.bildwoerterbuch.chapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draritia.bildwoerterbuch.view.PersistentStateFragment;

/**
 * The blank trailing page of the learning pager; the congratulation view shows over it.
 */
public class EmptyFragment extends PersistentStateFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }
}

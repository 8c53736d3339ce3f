/*
 * Shows a chapter's cover page: its thumbnail, name and translation on the chapter's main colour.
 * newInstance stores the chapter as a serializable argument. onCreateView reads that argument back
 * only when the field is still empty, so a fragment recreated through the no-argument constructor
 * still gets its chapter.
 */
package com.draritia.bildwoerterbuch.chapter.learning;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.utils.ColorUtils;
import com.draritia.bildwoerterbuch.view.PersistentStateFragment;

public class ThumbFragment extends PersistentStateFragment {

    Chapter chapter;
    View rootView;
    public ThumbFragment() {
    }

    public static ThumbFragment newInstance(Chapter chapter) {
        ThumbFragment fragment = new ThumbFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreateView.
        args.putSerializable("chapter",chapter);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(chapter == null) {
            chapter = (Chapter)getArguments().getSerializable("chapter");
        }

        rootView = inflater.inflate(R.layout.fragment_learing_thumb, container, false);
        rootView.setBackgroundColor(chapter.mainColor);

        // A background 0.1 darker than the main colour, shared by both labels so they stand out
        // from the page.
        int darkerColor = ColorUtils.darker(chapter.mainColor,0.1d);

        ImageView imageView  = (ImageView) rootView.findViewById(R.id.image);
        // The image loader fetches the thumbnail from chapter.thumb asynchronously and fills the
        // view when it is ready.
        ImageLoader.getInstance().displayImage(chapter.thumb,imageView);
        TextView labelView  = (TextView) rootView.findViewById(R.id.name);
        labelView.setText(chapter.name);
        labelView.setBackgroundColor(darkerColor);


        TextView titleView  = (TextView) rootView.findViewById(R.id.translation);
        titleView.setText(chapter.translation);
        titleView.setBackgroundColor(darkerColor);

        return rootView;
    }
}

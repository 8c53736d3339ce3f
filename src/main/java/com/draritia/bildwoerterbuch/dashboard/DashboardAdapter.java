/*
 * Fills the dashboard grid with one tile per chapter of a DashboardChaptersModel. Each tile gets
 * colour, titles and thumbnail, and is greyed if the chapter is absent and locked if it is not
 * owned. The model comes from the constructor or changeModel, and with no model the grid is empty.
 * Ownership of unlock_all is cached so that notifyDataSetChangedWhenNeeded redraws only when it
 * changes.
 */
package com.draritia.bildwoerterbuch.dashboard;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.DashboardChaptersModel;
import com.draritia.bildwoerterbuch.model.properties.BillingPreferences;
import com.draritia.bildwoerterbuch.utils.ChapterUtils;
import com.draritia.bildwoerterbuch.view.AutoMeasureAdapter;

public class DashboardAdapter extends AutoMeasureAdapter {
    private static final String TAG = "DashboardAdapter";

    LayoutInflater mInflater;
    private DashboardChaptersModel mDashboardChaptersModel = null;
    private boolean isInGameMode = false;
    /**
     * Ownership of unlock_all as last seen, taken at construction and updated whenever a change is
     * detected.
     */
    private boolean hasBillingItems = false;

    DashboardActivity mContext;

    public DashboardAdapter(DashboardActivity context, DashboardChaptersModel model) {
        super(context);

        mContext = context;

        mInflater = LayoutInflater.from(context);

        mDashboardChaptersModel = model;

        hasBillingItems = BillingPreferences.hasItem("unlock_all");
    }

    public void setIsInGameMode(boolean isInGameMode) {
        this.isInGameMode = isInGameMode;
    }

    public void changeModel(DashboardChaptersModel model) {
        mDashboardChaptersModel = model;
        notifyDataSetChanged();
    }

    public DashboardChaptersModel getDashboardChaptersModel() {
        return mDashboardChaptersModel;
    }

    public int getCount() {
        if (mDashboardChaptersModel == null)
            return 0;

        return mDashboardChaptersModel.getCount();
    }

    public long getItemId(int position) {
        // Every item reports id 0; callers such as the activity's click handlers work by position
        // instead.
        return 0;
    }

    public DashboardChapter getItem(int position) {

        if (mDashboardChaptersModel == null)
            return null;

        return mDashboardChaptersModel.getChapterWithPosition(position);
    }

    public void notifyDataSetChangedWhenNeeded() {
        boolean hasUnlockAll = BillingPreferences.hasItem("unlock_all");
        if (hasBillingItems != hasUnlockAll) {
            hasBillingItems = hasUnlockAll;
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * A fresh tile is inflated on each call and convertView is not reused; a null chapter yields
     * an unfilled tile.
     */
    public View getViewNew(int position, View convertView) {
        DashboardChapter ch = getItem(position);

        View view = mInflater.inflate(R.layout.dashboard_kapitel, null, false);

        if (ch == null)
            return view;

        FrameLayout chapterBackground = (FrameLayout) view.findViewById(R.id.dashboard_chapter_background);
        chapterBackground.setBackgroundColor(ch.mainColor);

        ((TextView) view.findViewById(R.id.dashboard_chapter_title)).setText(ch.name);
        ((TextView) view.findViewById(R.id.dashboard_chapter_translation)).setText(ch.translation);

        ImageView chapterImage = (ImageView) view.findViewById(R.id.chapter_background);
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(ch.thumb, chapterImage, options);

        boolean chapterPresent = ChapterUtils.isChapterPresent(ch);
        // Absent chapters get a grey background and a greyscale thumbnail. Each colour channel
        // becomes 0.33 × (R + G + B), so a pixel (200, 100, 0) turns into about (99, 99, 99), with
        // alpha unchanged.
        if (!chapterPresent) {
            chapterBackground.setBackgroundColor(Color.parseColor("#5f5f5f"));

            float greyscale = 0.33f;
            ColorMatrix cm = new ColorMatrix(new float[]{
                    greyscale, greyscale, greyscale, 0, 0,
                    greyscale, greyscale, greyscale, 0, 0,
                    greyscale, greyscale, greyscale, 0, 0,
                    0, 0, 0, 1, 0
            });
            ColorFilter colorFilter = new ColorMatrixColorFilter(cm);
            chapterImage.setColorFilter(colorFilter);
        }

        // The lock follows ownership in the current mode, separately from presence, so an owned
        // but absent chapter shows grey without a lock.
        if (ChapterUtils.isChapterInOwnership(ch, isInGameMode)) {
            view.findViewById(R.id.lock).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.lock).setVisibility(View.VISIBLE);
        }

        return view;
    }

}

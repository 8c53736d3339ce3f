/*
 * Adapter base that, on the first getView after creation or after notifyDataSetChanged, builds
 * every row at once through getViewNew, measures each with unconstrained width and height, and
 * gives all rows the tallest height as their minimum height, so rows of one list share one height.
 * Later calls return the cached views and ignore convertView.
 */
package com.draritia.bildwoerterbuch.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class AutoMeasureAdapter extends BaseAdapter {
    boolean first = true;
    Context mContext;
    View[] views;

    public AutoMeasureAdapter(Context context) {
        mContext = context;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (first) {

            int hMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            views = new View[getCount()];

            int height = 0;
            for (int i = 0; i < getCount(); i++) {
                // The array is new here, so getViewNew always receives null as its convertView.
                views[i] = getViewNew(i, views[i]);

                // Width spec 0 is size 0 with mode UNSPECIFIED, so width is unconstrained like the
                // height.
                views[i].measure(0, hMeasureSpec);

                int h = views[i].getMeasuredHeight();
                if (h > height) {
                    height = h;
                }
            }


            for (int i = 0; i < getCount(); i++) {
                views[i].setMinimumHeight(height);
            }

            first = false;
        }
        return views[position];
    }

    public abstract View getViewNew(int position, View convertView);

    @Override
    public void notifyDataSetChanged() {
        // Resetting the flag makes the next getView rebuild and remeasure all rows for the new
        // data.
        first = true;
        super.notifyDataSetChanged();
    }
}

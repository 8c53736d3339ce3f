package com.draritia.bildwoerterbuch.utils;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.model.chapter.Word;

public class ViewUtils {

    /**
     * Centres child on the word's percent_x/percent_y point inside the image view, or inside the
     * frame itself when there is no R.id.image child. The position is set through top and left
     * margins.
     */
    public static void reAddChildrenToFrameLayoutUsingWord(FrameLayout frameLayout, View child, Word word, boolean addToTop) {
        if (frameLayout == null || child == null || word == null) return;

        View imageView = frameLayout.findViewById(R.id.image);
        if (imageView == null) imageView = frameLayout;
        int imageHeight = imageView.getHeight();
        int imageWidth = imageView.getWidth();
        int imageTop = imageView.getTop();
        int imageLeft = imageView.getLeft();

        // skip until the image has been laid out
        if (imageHeight <= 0 || imageWidth <= 0) {
            return;
        }

        // Removing first lets the same child be re-added with fresh params without a parent
        // conflict.
        frameLayout.removeView(child);

        double percentX = word.percent_x / 100.0;
        double percentY = word.percent_y / 100.0;

        child.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int measuredHeight = child.getMeasuredHeight();
        final int measuredWidth = child.getMeasuredWidth();

        // Example: image at top 0 with height 400, percent_y 25 and child height 40 gives 100 - 20
        // = 80.
        int childTop = imageTop + (int)(imageHeight * percentY - (measuredHeight / 2.));
        int childLeft = imageLeft + (int)(imageWidth * percentX - (measuredWidth / 2.));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(childLeft, childTop, 0, 0);

        if (addToTop) {
            frameLayout.addView(child, layoutParams);
        } else {
            // Index 1 puts the child right after the first child in drawing order, beneath any
            // later children; in an empty frame it is the only child.
            frameLayout.addView(child, Math.min(1, frameLayout.getChildCount()), layoutParams);
        }

        frameLayout.forceLayout();
    }

    public static GridLayout.LayoutParams addViewToGridLayout(GridLayout parent, View view, int span) {
        // Cells are square with side parent width / column count, spanning span cells.
        // Width 900, 3 columns and span 2 give 600x600. A parent not yet laid out gives 0.
        int horizontalConstraint = (parent.getWidth() / parent.getColumnCount());
        GridLayout.LayoutParams layoutParams =
                new GridLayout.LayoutParams();

        layoutParams.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, span, GridLayout.BASELINE);
        layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, span, GridLayout.BASELINE);
        layoutParams.width = horizontalConstraint * span;
        layoutParams.height = horizontalConstraint * span;
        parent.addView(view, layoutParams);
        return layoutParams;
    }
}

/*
 * Vertical progress indicator: a monospace label "part|count" above a thin horizontal bar split
 * into equal-weight segments separated by 1-pixel white dividers. setMainColor has to come before
 * setPartCount, which builds the segments in that color and sizes colorState. setProgress then
 * paints segments up to the current part in the main color and later ones half faded, and moves
 * the label over the current segment. Segment views carry ids 0 to count-1 so setColorState can
 * find them by index, while every divider carries id -1.
 */
package com.draritia.bildwoerterbuch.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.utils.ColorUtils;
import com.draritia.bildwoerterbuch.utils.Utils;

public class ChapterProgressView extends LinearLayout {

    LinearLayout bar;


    /**
     * Last color set per segment, indexed like the segment ids; recreated by every accepted
     * setPartCount.
     */
    int[] colorState;

    int partCount;
    int mainColor;
    TextView text;

    public ChapterProgressView(Context context) {
        super(context);
        init();
    }

    public ChapterProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChapterProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);

        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.setMargins(0, 0, 0, (int) Utils.dpToPx(5));
        text = new TextView(getContext());
        text.setText("00|00");
        text.setTextColor(Color.BLACK);

        text.setTypeface(Typeface.MONOSPACE);
        addView(text, lp);

        bar = new LinearLayout(getContext());
        bar.setOrientation(HORIZONTAL);
        bar.setBackgroundColor(Color.parseColor("#FFFFFF"));
        bar.setGravity(Gravity.CENTER);

        int height = (int) Utils.dpToPx(3);
        int margin = (int) Utils.dpToPx(20);
        LayoutParams lp2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp2.setMargins(margin, 0, margin, 0);
        addView(bar, lp2);
    }


    public void setMainColor(int color) {
        mainColor = color;
    }


    public int getPartCount() {
        return partCount;
    }

    public void setPartCount(int part_num) {
        // Counts below 1 are ignored, leaving the previous segments and colorState in place.
        if (part_num < 1)
            return;

        partCount = part_num;

       colorState=new int[partCount];
       for (int i = 0; i<colorState.length; i++){
           colorState[i]=mainColor;
       }

        bar.removeAllViews();
        int color = getDividerColor();
        for (int i = 0; i < partCount; i++) {
            View view = new View(getContext());
            // The id equals the segment index; setColorState finds segments through findViewById
            // with this value.
            view.setId(i);
            view.setBackgroundColor(mainColor);
            // Width 2 with weight 1 gives every segment an equal share of the width left after the
            // fixed 1-pixel dividers.
            LayoutParams lp2 = new LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT);
            lp2.weight = 1;
            bar.addView(view, lp2);
            if (i != partCount - 1) {
                View divider = new View(getContext());
                divider.setId(-1);
                divider.setBackgroundColor(color);
                LayoutParams lp = new LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                bar.addView(divider, lp);
            }
        }
    }

    private int getDividerColor() {
        return Color.parseColor("#FFFFFF");
    }


    public void setColorState(int index, int color) {

        // index must lie in 0 to partCount-1, the only ids given to segment views.
        bar.findViewById(index).setBackgroundColor(color);
        colorState[index] = color;

    }

    public void updateProgressText(int part) {
        updateProgressTextWithPercent(part, 0);
    }
    public void updateProgressTextWithPercent(int part, float percent) {
        // Shown numbers are one-based, and past the middle of a segment the next part is shown.
        // Example: part 2 with percent 0.7 shows 4.
        int shownPart = part + 1;
        if(percent>0.5f){
            shownPart++;
        }
        String s="";
        // With ten or more parts single digits get a leading zero, as in "04|12", so the label
        // keeps a fixed width in the monospace font.
        if(partCount>=10&&shownPart<10){
            s="0";
        }
        text.setText(s+shownPart+"|"+partCount);

        float centralCellWidth = bar.getWidth() / (getPartCount() * 1f);
        int barMarginLeft=((LayoutParams)bar.getLayoutParams()).leftMargin;
        text.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Centers the label on a point 0.6 cells into the current part plus the fractional
        // progress, counted from the bar's left margin. Example: a 300 px bar with 10 parts, part
        // 2, percent 0 gives a 30 px cell and x = margin + 78 minus half the label width.
        float x = barMarginLeft + centralCellWidth * (part + 0.6f + percent) - text.getMeasuredWidth() / 2f;
        text.setX(x);
    }

    public void setProgress(int part) {
        // Color from ColorUtils.fadeToWhite with 0.5, used for segments after the current part.
        int semi = ColorUtils.fadeToWhite(mainColor, 0.5);
        int i;
        // Segments 0 to part get the main color, so part must be below partCount.
        for (i = 0; i < part + 1; i++) {
            setColorState(i, mainColor);
        }
        for (i = part + 1; i < partCount; i++) {
            setColorState(i, semi);
        }
        updateProgressText(part);
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }


}

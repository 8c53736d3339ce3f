/*
 * After the normal TextView measurement, the width is replaced by the widest line of the resulting
 * layout plus horizontal padding, while the height computed by super is kept.
 */
package com.draritia.bildwoerterbuch.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view which sets its measured width from its laid-out lines,
 * leaving out the width of one "." on lines whose text is cut off.
 */
public class CroppedTextView extends TextView {

    public CroppedTextView(Context context) {
        super(context);
    }

    public CroppedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CroppedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    Rect bounds = new Rect();
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        TextPaint textPaint = getPaint();
        // Measures one "." with the current paint; bounds is a field so each measure pass reuses
        // it.
        textPaint.getTextBounds(".", 0, 1, bounds);

        int offsetHack = bounds.right - bounds.left;

        // The layout is produced by super.onMeasure, so this has to run after that call.
        Layout layout = getLayout();
        float realWidth = 0;

        for(int i = 0; i < layout.getLineCount(); ++i) {
            // A line whose end lies past its visible end had text hidden, and its width is reduced
            // by the dot width. Example: line width 180 and a 4 px dot give 176.
            if(layout.getLineEnd(i) > layout.getLineVisibleEnd(i)) {
                realWidth = Math.max(realWidth, layout.getLineWidth(i) - offsetHack);
            } else {
                realWidth = Math.max(realWidth, layout.getLineWidth(i));
            }
        }

        realWidth += this.getPaddingLeft() + this.getPaddingRight();

        // The float width is truncated to whole pixels, and the height from super stays even when
        // the width shrinks.
        setMeasuredDimension((int) realWidth, getMeasuredHeight());
    }
}

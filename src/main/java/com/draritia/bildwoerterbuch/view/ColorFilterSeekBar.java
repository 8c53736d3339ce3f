/*
 * SeekBar that applies one color filter to its background, indeterminate, progress and thumb
 * drawables in one call. It keeps its own reference to the drawable passed to setThumb, because
 * getThumb exists only from API 16 (Jelly Bean); below that level the stored reference is the only
 * way to reach the thumb.
 */
package com.draritia.bildwoerterbuch.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ColorFilterSeekBar extends SeekBar {
    Drawable mThumb;

    public ColorFilterSeekBar(Context context) {
        super(context);
    }

    public ColorFilterSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorFilterSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds a PorterDuff filter from color and mode, so with SRC_IN for example every drawable is
     * tinted with that color.
     */
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        setColorFilter(new PorterDuffColorFilter(color, mode));
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        // Kept for setColorFilter, which falls back to it when getThumb is unavailable or returns
        // null.
        mThumb = thumb;
    }

    public void setColorFilter(ColorFilter cf) {
        if (this.getBackground() != null) {
            this.getBackground().setColorFilter(cf);
        }
        if (this.getIndeterminateDrawable() != null) {
            this.getIndeterminateDrawable().setColorFilter(cf);
        }
        if (this.getProgressDrawable() != null) {
            this.getProgressDrawable().setColorFilter(cf);
        }
        // getThumb is only called on API 16 and later, where the method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (this.getThumb() != null) {
                this.getThumb().setColorFilter(cf);
                mThumb.setColorFilter(cf);
            } else if (mThumb != null) {
                mThumb.setColorFilter(cf);
            }
        } else if (mThumb != null) {
            mThumb.setColorFilter(cf);
        }

    }
}

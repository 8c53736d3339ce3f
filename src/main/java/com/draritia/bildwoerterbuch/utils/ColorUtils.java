/*
 * Colour adjustments on packed ARGB ints that leave alpha untouched. darker and lighter scale each
 * RGB channel by a factor and clamp it to 0..255, while fadeToWhite moves each channel part of the
 * way towards 255.
 */
package com.draritia.bildwoerterbuch.utils;

import android.graphics.Color;

public class ColorUtils {

    /**
     * @param darkenRatio 0 => same color, 1 => black
     */
    public static int darker(int color, double darkenRatio) {

        // Each channel is multiplied by 1 - ratio and rounded, so red 200 with ratio 0.25 becomes
        // 150.
        int r = (int)Math.round(Color.red(color) * (1 - darkenRatio));
        int g = (int)Math.round(Color.green(color) * (1 - darkenRatio));
        int b = (int)Math.round(Color.blue(color) * (1 - darkenRatio));

        // A ratio above 1 makes the factor negative and a ratio below 0 can push past 255, so each
        // channel is clamped.
        if (r < 0) {
            r = 0;
        } else if (r > 255) {
            r = 255;
        }

        if (g < 0) {
            g = 0;
        } else if (g > 255) {
            g = 255;
        }

        if (b < 0) {
            b = 0;
        } else if (b > 255) {
            b = 255;
        }

        return Color.argb(Color.alpha(color), r, g, b);
    }

    /**
     * @param brightenRatio 0 => same color, 1 => color channels doubled (capped at 255)
     */
    public static int lighter(int color, double brightenRatio) {

        // Factor is 1 + ratio; red 200 with ratio 0.5 gives 300, which the clamp below cuts to
        // 255.
        int r = (int)Math.round(Color.red(color) * (1 + brightenRatio));
        int g = (int)Math.round(Color.green(color) * (1 + brightenRatio));
        int b = (int)Math.round(Color.blue(color) * (1 + brightenRatio));

        if (r < 0) {
            r = 0;
        } else if (r > 255) {
            r = 255;
        }

        if (g < 0) {
            g = 0;
        } else if (g > 255) {
            g = 255;
        }

        if (b < 0) {
            b = 0;
        } else if (b > 255) {
            b = 255;
        }

        return Color.argb(Color.alpha(color), r, g, b);
    }

    /**
     * @param percent 0.0 => same color, 1.0 => white
     */
    public static int fadeToWhite(int color, double percent) {
        // Clamping percent keeps every result channel within 0..255, so no further clamp is
        // needed.
        if (percent < 0) percent = 0;
        if (percent > 1) percent = 1;

        final int r = Color.red(color);
        final int g = Color.green(color);
        final int b = Color.blue(color);

        // Each channel gains that share of its distance to 255; red 100 at 0.5 gives 100 +
        // round(77.5) = 178.
        return Color.argb(
                Color.alpha(color),
                r + (int)(Math.round(((255 - r) * percent))),
                g + (int)(Math.round(((255 - g) * percent))),
                b + (int)(Math.round(((255 - b) * percent))));
    }
}

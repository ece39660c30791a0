package com.renvalin.mall.utils;

/**
 * Sizes of the 640-wide design, scaled to the screen by the rate.
 */
public class AdapterUtils {

    public static float getImageWidth(float rate, int px) {
        return rate * px;
    }

    public static float getImageHeight(float rate, int px) {
        return rate * px;
    }
}

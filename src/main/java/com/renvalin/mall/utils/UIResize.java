/*
 * Scales a view's layout size by the stored width rate, with one helper serving both layout types.
 */
package com.renvalin.mall.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Sizes a view from the 640-wide design to the screen, in a LinearLayout or a RelativeLayout.
 */
public class UIResize {

    public static void setLinearResizeUINew3(View view, int width, int height) {
        // The view's parent must be a LinearLayout, or the cast throws ClassCastException.
        resize(view, (LinearLayout.LayoutParams) view.getLayoutParams(), width, height);
    }

    public static void setRelativeResizeUI(View view, int width, int height) {
        resize(view, (RelativeLayout.LayoutParams) view.getLayoutParams(), width, height);
    }

    private static void resize(View view, ViewGroup.LayoutParams params, int width, int height) {
        // The height also uses the width rate, and both sides truncate: rate 1.5 and 101 give 151.
        params.width = (int) AdapterUtils.getImageWidth(SPHelper.getScaleRate_W(), width);
        params.height = (int) AdapterUtils.getImageHeight(SPHelper.getScaleRate_W(), height);
        view.setLayoutParams(params);
    }
}

package com.renvalin.mall.utils;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Sizes a view from the 640-wide design to the screen, in a LinearLayout or a RelativeLayout.
 */
public class UIResize {

    public static void setLinearResizeUINew3(View view, int width, int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = (int) AdapterUtils.getImageWidth(SPHelper.getScaleRate_W(), width);
        params.height = (int) AdapterUtils.getImageHeight(SPHelper.getScaleRate_W(), height);
        view.setLayoutParams(params);
    }

    public static void setRelativeResizeUI(View view, int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = (int) AdapterUtils.getImageWidth(SPHelper.getScaleRate_W(), width);
        params.height = (int) AdapterUtils.getImageHeight(SPHelper.getScaleRate_W(), height);
        view.setLayoutParams(params);
    }
}

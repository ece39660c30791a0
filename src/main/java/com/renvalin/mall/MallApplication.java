package com.renvalin.mall;

import android.app.Application;

import com.renvalin.mall.utils.SPHelper;

/**
 * Gives the static helpers their context before any activity is built.
 */
public class MallApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SPHelper.init(this);
    }
}

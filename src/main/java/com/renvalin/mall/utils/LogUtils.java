/*
 * Wraps Log.e and Log.d so that messages are written only when ENABLE_DEBUG is set, turning a null
 * message into "null".
 */
package com.renvalin.mall.utils;

import android.util.Log;

import com.renvalin.mall.BuildConfig;

/**
 * Logs only in builds with ENABLE_DEBUG.
 */
public class LogUtils {

    public static void e(String tag, String msg) {
        if (BuildConfig.ENABLE_DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.ENABLE_DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}

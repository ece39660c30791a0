/*
 * Creates toasts without showing them; the two-argument form uses Toast.LENGTH_SHORT, and callers
 * must call show().
 */
package com.renvalin.mall.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static Toast makeText(Context context, String text) {
        return makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}

/*
 * Keeps the session strings and the screen scale in the private preferences file mall, through
 * static accessors. init must run before any other call, or the null field throws
 * NullPointerException. Setters use apply, so reads see a write at once while the disk write
 * happens in the background.
 */
package com.renvalin.mall.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's session and the screen's scale, kept in SharedPreferences.
 */
public class SPHelper {
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("mall", Context.MODE_PRIVATE);
    }

    public static String getAccess_token() {
        return sp.getString("access_token", "");
    }

    public static void setAccess_token(String access_token) {
        sp.edit().putString("access_token", access_token).apply();
    }

    public static String getUid() {
        return sp.getString("uid", "");
    }

    public static void setUid(String uid) {
        sp.edit().putString("uid", uid).apply();
    }

    public static String getUserTag() {
        return sp.getString("user_tag", "");
    }

    public static void setUserTag(String userTag) {
        sp.edit().putString("user_tag", userTag).apply();
    }

    public static void setIntValue(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static void setScaleRate(float scaleRate) {
        sp.edit().putFloat("scale_rate", scaleRate).apply();
    }

    public static void setScaleRate_W(float scaleRate_W) {
        sp.edit().putFloat("scale_rate_w", scaleRate_W).apply();
    }

    public static float getScaleRate_W() {
        // Defaults to 1, so design sizes pass through unscaled until a rate is stored.
        return sp.getFloat("scale_rate_w", 1);
    }
}

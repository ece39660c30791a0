/*
 * Removes spaces from text and reports the build's version code.
 */
package com.renvalin.mall.utils;

import com.renvalin.mall.BuildConfig;

public class ContentUtil {

    /**
     * The text with every space removed.
     */
    public static String deleteSpace(String text) {
        // Tabs and newlines are kept.
        return text.replace(" ", "");
    }

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }
}

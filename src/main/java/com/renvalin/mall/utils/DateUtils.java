/*
 * Formats epoch milliseconds as a 24-hour date-time string in the device's default time zone.
 */
package com.renvalin.mall.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String getDateDetail(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }
}

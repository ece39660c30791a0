package com.renvalin.mall.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Chat messages carry images as HTML img tags, with an http address or a base64 data URL.
 */
public class Util {

    public static boolean isHasImg(String msg) {
        return msg != null && msg.contains("<img");
    }

    public static String parseHttpMsg(String url) {
        return "<img src=\"" + url + "\">";
    }

    public static String parseImgMsg(String base64) {
        return parseHttpMsg("data:image/jpeg;base64," + base64);
    }

    public static boolean isBase64(String url) {
        return url != null && url.startsWith("data:");
    }

    public static Bitmap getBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The image as base64 JPEG, scaled down so that its longer side is at most maxSide.
     */
    public static String imgToBase64(Bitmap bitmap, int maxSide) {
        float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap decodeUriAsBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}

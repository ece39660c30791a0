/*
 * Helpers for the avatar flow: they start the gallery pick under PHOTO_PICKED_REQUEST_CODE, give
 * fixed or timestamped files in PHOTO_DIR, re-encode bitmaps and write them to disk.
 */
package com.renvalin.mall.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The avatar's pictures: picked from the album, cropped, compressed and saved under PHOTO_DIR.
 */
public class PictureUtil {
    /**
     * Resolved once, when the class loads, from the external storage root.
     */
    public static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory(), "mall/photo");
    /** The album pick; BaseJavascriptInterface.onActivityResult crops its answer. */
    public static final int PHOTO_PICKED_REQUEST_CODE = 169;

    public static Uri getImageUri() {
        // The name is fixed, so each use overwrites the last image; getImageCaiUri works the same
        // way.
        return Uri.fromFile(new File(PHOTO_DIR, "image.jpg"));
    }

    public static Uri getImageCaiUri() {
        return Uri.fromFile(new File(PHOTO_DIR, "image_crop.jpg"));
    }

    public static Bitmap comp(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A JPEG round trip at quality 80 keeps the pixel size but loses detail and any alpha.
        image.compress(Bitmap.CompressFormat.JPEG, 80, out);
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * A file name from the date and time, letters and digits only.
     */
    public static String getCharacterAndNumber() {
        // Names collide only within one millisecond, and Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    public static void saveMyBitmap(Bitmap bitmap, File file) {
        // Creates missing folders; a failed open or write is only logged.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtils.e("PictureUtil", e.toString());
        }
    }

    public static void doPickPhotoFromGallery(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The context must be an Activity, or the cast throws ClassCastException.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ((Activity) context).startActivityForResult(intent, PHOTO_PICKED_REQUEST_CODE);
    }
}

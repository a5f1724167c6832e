/*
 * Keeps photo JPEGs in the app's external pictures folder. setupPhotoFile makes a uniquely named
 * empty file, clearPhotoFiles empties the folder, and compressBitmap decodes a saved image scaled
 * toward an ImageView. The two file methods share getPhotoDir, so both throw IOException when
 * external storage is unavailable.
 */
package com.zenrorix.usavolt_driver.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * Photo files for the camera, the signature and the ID card upload. They are kept in the app's
 * external pictures folder until clearPhotoFiles.
 */
public class CameraImage {

    private static final String PHOTO_FILE_PREFIX = "photo_";
    private static final String PHOTO_FILE_SUFFIX = ".jpg";

    /**
     * Creates a new empty file, so exists() is true for the returned file.
     */
    public static File setupPhotoFile() throws IOException {
        File dir = getPhotoDir();
        // An existing folder short-circuits before mkdirs, which answers false for a folder that
        // already exists.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("could not create " + dir);
        }

        // createTempFile adds its own random part after the millisecond prefix, so two calls in
        // the same millisecond still get different names.
        return File.createTempFile(PHOTO_FILE_PREFIX + System.currentTimeMillis() + "_", PHOTO_FILE_SUFFIX, dir);
    }

    /**
     * Deletes every file setupPhotoFile made.
     */
    public static void clearPhotoFiles() throws IOException {
        File[] files = getPhotoDir().listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            // Subfolders are skipped. The first file that will not delete throws and leaves the
            // rest in place.
            if (file.isFile() && !file.delete()) {
                throw new IOException("could not delete " + file);
            }
        }
    }

    /**
     * Decodes the image at path, sampled down to about the view's size once the view is laid out.
     * Null when there is no path or the file cannot be decoded.
     */
    public static Bitmap compressBitmap(String path, ImageView view) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int targetWidth = view != null ? view.getWidth() : 0;
        int targetHeight = view != null ? view.getHeight() : 0;
        int sampleSize = 1;
        if (targetWidth > 0 && targetHeight > 0 && options.outWidth > 0 && options.outHeight > 0) {
            // The smaller ratio keeps both sides at least the view's size: a 4000x3000 photo for a
            // 1000x500 view gives min(4, 6) = 4 and decodes at 1000x750. A view not yet laid out,
            // or an unreadable file, keeps 1.
            sampleSize = Math.max(1, Math.min(options.outWidth / targetWidth, options.outHeight / targetHeight));
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    private static File getPhotoDir() throws IOException {
        File dir = GlobalData.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            throw new IOException("external storage is not available");
        }

        return dir;
    }
}

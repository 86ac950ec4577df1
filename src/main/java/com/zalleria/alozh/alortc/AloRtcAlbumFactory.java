/*
 * Creates image files inside a named folder under the external storage's dcim directory and tells
 * the media scanner about saved files. getAlbum finds or creates the folder. The create*TempFile
 * helpers pass an album name ("ALO" unless given), the "img_" prefix and an extension to
 * createTempFileByAlbum, which adds a timestamp to the name. Files are scanned either by a
 * broadcast per file or in a batch through MediaScannerConnection, and isIntentAvailable checks
 * whether any activity answers an action.
 */
package com.zalleria.alozh.alortc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AloRtcAlbumFactory {

    /**
     * Get the directory for the user's pictures directory.
     * It is not necessarily present on all devices.
     *
     */
    public static File getAlbum(String albumName) {
        File file = null;
        if (isExternalStorageWritable()) {
            file = new File(
                    Environment.getExternalStorageDirectory() + "/dcim/" +
                            albumName);
            // mkdirs returns false both on failure and when the folder already exists. The exists
            // check tells these apart, so an existing folder is kept and only a folder that cannot
            // be made gives null.
            if (null == file || (!file.mkdirs() && !file.exists())) {
                file = null;
            }
        }
        return file;
    }

    public static File createJpegTempFile() throws IOException {
        return createTempFileByAlbum("ALO", "img_", ".jpg");
    }

    public static File createJpegTempFileByAlbum(String albumName) throws IOException {
        return createTempFileByAlbum(albumName, "img_", ".jpg");
    }

    public static File createPngTempFile() throws IOException {
        return createTempFileByAlbum("ALO", "img_", ".png");
    }

    public static File createPngTempFileByAlbum(String albumName) throws IOException {
        return createTempFileByAlbum(albumName, "img_", ".png");
    }

    public static File createGifTempFile() throws IOException {
        return createTempFileByAlbum("ALO", "img_", ".gif");
    }

    public static File createGifTempFileByAlbum(String albumName) throws IOException {
        return createTempFileByAlbum(albumName, "img_", ".gif");
    }

    @SuppressLint("SimpleDateFormat")
    public static File createTempFileByAlbum(String albumName, String prefix, String suffix) throws IOException {

        File albumF = getAlbum(albumName);
        // The name is the prefix, a timestamp down to the second in yyyyMMdd_HHmmss form, and an
        // underscore.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = prefix + timeStamp + "_";
        // File.createTempFile adds random digits before the suffix, so two files made in the same
        // second still differ. A null album, when storage is unmounted, puts the file in the
        // system temp directory.
        return File.createTempFile(imageFileName, suffix, albumF);
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only a read-write mount counts; a read-only mount fails here but passes
        // isExternalStorageReadable.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Checks if external storage is available to at least read */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static void scanAlbumFile(Context context, String fullPath) {
        // One broadcast is sent for the single path, built as a file URI.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(fullPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    public static void scanAlbumFile(Context context, File f) {
        scanAlbumFile(context, f.getAbsolutePath());
    }

    public static void scanAlbumFiles(Context context, File[] fileArray) {
        String[] filePaths = new String[fileArray.length];
        for (int f = 0; f < fileArray.length; ++f) {
            filePaths[f] = fileArray[f].getAbsolutePath();
        }

        // The completion callback is empty, so the batch scan runs with no result reported back.
        MediaScannerConnection.scanFile(context, filePaths, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }

    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY counts only activities that accept implicit intents in the default
        // category.
        List list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
}

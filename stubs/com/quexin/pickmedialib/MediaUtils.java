package com.quexin.pickmedialib;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.util.Locale;

/** Stand-in for the media picker library (not served): time text and media indexing. */
public class MediaUtils {
    /** Milliseconds as HH:mm:ss. */
    public static String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Asks the media scanner to index the file, so that other apps see it. */
    public static void refreshMedia(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}

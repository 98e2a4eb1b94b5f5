package com.quexin.pickmedialib;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Stand-in for the media picker library (not served): file names and removal. */
public class FileUtils {
    /** A new name for each call, from the current time down to the millisecond. */
    public static String createFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}

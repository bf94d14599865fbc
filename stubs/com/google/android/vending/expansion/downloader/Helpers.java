/*
 * Stand-in for the APK expansion downloader library, which no package registry serves: written for
 * this project from its callers. Expansion file names and the download page's texts.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Helpers {
    private static final float BYTES_PER_MB = 1024f * 1024f;

    /** The name Google Play gives an expansion file, such as main.54.com.example.app.obb. */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** The folder Google Play puts this app's expansion files in. */
    static File getSaveFileDirectory(Context c) {
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName());
    }

    /** A speed given in bytes per millisecond, as kilobytes per second. */
    public static String getSpeedString(float bytesPerMillisecond) {
        return String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024);
    }

    /** For example "1.50MB / 3.00MB"; nothing while the total is unknown. */
    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        if (overallTotal == 0) {
            return "";
        }
        return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / BYTES_PER_MB, overallTotal / BYTES_PER_MB);
    }

    /** As hours, minutes and seconds, such as 1:05:09. */
    public static String getTimeRemaining(long durationInMilliseconds) {
        long seconds = durationInMilliseconds / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}

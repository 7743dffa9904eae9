package com.lordavia.p7zipapp.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Locale;

/**
 * Formats dates and sizes for display. Times are given in seconds, as file dates are stored.
 */
public class FileFormatUtils {

    private static final String[] SIZE_UNITS = {"KB", "MB", "GB", "TB"};

    /**
     * Day-granular label ("Today", "Yesterday", "3 days ago", then a date), so equal labels can
     * group items by day.
     */
    public static String formatRelativeDate(Context context, long seconds) {
        // Seconds to milliseconds, e.g. 90 s becomes 90,000 ms. The day resolution makes today's
        // times all read "Today".
        return DateUtils.getRelativeTimeSpanString(seconds * DateUtils.SECOND_IN_MILLIS, System.currentTimeMillis(),
                DateUtils.DAY_IN_MILLIS).toString();
    }

    /**
     * Date and time in the device's format.
     */
    public static String formatDateTime(Context context, long seconds) {
        return DateUtils.formatDateTime(context, seconds * DateUtils.SECOND_IN_MILLIS,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Human-readable size in steps of 1024: "512 B", "1.5 KB", "2.3 MB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        // Units start at KB, e.g. 1536 bytes gives 1.5 KB.
        double size = bytes / 1024.0;
        int unit = 0;
        // Stops at TB, so larger sizes show as many TB, e.g. 2048.0 TB.
        while (size >= 1024 && unit < SIZE_UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal separator in every locale.
        return String.format(Locale.US, "%.1f %s", size, SIZE_UNITS[unit]);
    }
}

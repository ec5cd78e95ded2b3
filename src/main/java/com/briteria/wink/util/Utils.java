package com.briteria.wink.util;

import java.util.Locale;

public final class Utils {

    private Utils() {
    }

    /**
     * A byte count for display, in 1024 steps with one decimal above bytes: "512 B", "1.2 MB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}

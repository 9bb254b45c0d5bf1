// Stand-in for the maker's utility library (not served by any registry): a byte count as short
// text, e.g. "512 B", "1.5 KB", "1.5 MB" (units of 1024).
package com.briritro.common.format;

import java.util.Locale;

public class SizeFormatter {

    private static final String[] UNITS = { "KB", "MB", "GB", "TB", "PB", "EB" };

    public static String format(long bytes) {
        if (bytes < 0) {
            return "-" + format(bytes == Long.MIN_VALUE ? Long.MAX_VALUE : -bytes);
        }
        if (bytes < 1024) {
            return bytes + " B";
        }
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }
}

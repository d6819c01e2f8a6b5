/*
 * Turns a byte count into text with one decimal place, using 1024-based units up to TB.
 */
package com.fenreria.sdk;

import java.util.Locale;

/**
 * A byte count as text: "512 B", "1.5 KB", "150.0 MB".
 */
public class SizeFormatter {
    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        // The loop runs at least once here. For example, 1536 divides once to 1.5 at unit 0,
        // giving "1.5 KB". Values past TB stay in TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}

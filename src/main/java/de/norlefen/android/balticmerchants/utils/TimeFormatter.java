package de.norlefen.android.balticmerchants.utils;

import java.util.Locale;

public class TimeFormatter {

    /**
     * "1:05:09" from an hour on, else "05:09"; a negative time shows as "00:00".
     */
    public static String getTimeFormatted(long seconds) {
        long s = Math.max(0, seconds);
        if (s >= 3600) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.ROOT, "%02d:%02d", s / 60, s % 60);
    }
}

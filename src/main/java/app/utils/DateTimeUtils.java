/*
 * Formats a millisecond timestamp as a short time of day in the default locale and time zone.
 */
package app.utils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Date and time helpers.
 */
public final class DateTimeUtils {
    /**
     * @return the time, in the locale's short form.
     */
    public static String formatTime(long time) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time));
    }
}// DateTimeUtils

/*
 * Formats the current local date and time as digit strings for callers that compare or store dates
 * as text.
 */
package app.client.push.library.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Local dates and times as compact digit strings, e.g. "20240514" and "20240514093015".
 */
public class DateTime {

    /**
     * Today moved by days (negative for the past), as yyyyMMdd, or in format when one is given.
     */
    public String dateAfterDays(int days, String format) {
        // Calendar.add rolls over month and year boundaries: one day after 31 December is 1
        // January of the next year.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // Only a null or empty format falls back to the default, so any other string is used as a
        // SimpleDateFormat pattern and a bad one throws.
        String pattern = (format == null || format.length() == 0) ? "yyyyMMdd" : format;
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }

    /**
     * Now as yyyyMMddHHmmss; callers take its first 8 characters as the date.
     */
    public String getCompactDateTime() {
        // Locale.US keeps the output in ASCII digits whatever the device language, so substring(0,
        // 8) is always the date part.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Calendar.getInstance().getTime());
    }
}

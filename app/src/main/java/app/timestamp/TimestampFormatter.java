/*
 * Turns the epoch-second fields startTime, updateTime and endTime into local date-time text of the
 * form yyyy-MM-dd HH:mm:ss, with one method per field. Each method builds a fresh Calendar in the
 * default time zone. The fields are public and must be set before a format call, and the remaining
 * fields are not read here.
 */
package app.timestamp;

import android.annotation.SuppressLint;

import java.util.Calendar;

public class TimestampFormatter {
    /**
     * String.format uses the default locale here, and the lint warning for that is suppressed.
     */
    @SuppressLint("DefaultLocale")
    public String formatStartTime() {
        Calendar cal = Calendar.getInstance();
        // The field holds seconds, and the 1000L literal makes the product long, so 1700000000
        // becomes 1700000000000 ms.
        cal.setTimeInMillis(startTime * 1000L);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        // Calendar months start at 0, so January (0) prints as 01, and each field is zero-padded
        // to a fixed width.
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month + 1, day, hour, minute, second);
    }

    @SuppressLint("DefaultLocale")
    public String formatUpdateTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(updateTime * 1000L);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month + 1, day, hour, minute, second);
    }

    @SuppressLint("DefaultLocale")
    public String formatEndTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(endTime * 1000L);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month + 1, day, hour, minute, second);
    }

    public long endTime;
    public long startTime;
    public long firstExtra;
    public long secondExtra;
    public long updateTime;
    public int firstNumber;
    public int secondNumber;
    public int thirdNumber;
    public int fourthNumber;
}

/*
 * Formats times in the device's default locale and time zone: clock times, a today, yesterday or
 * date label, and a duration in its largest unit. Each call builds its own SimpleDateFormat,
 * because one instance must not be shared between threads.
 */
package com.dalvonex.tbox.util;

import android.content.Context;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private DateUtils() {
    }

    public static String getHHmmTimeStr(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** A message date, in seconds as the messaging server sends it, as HH:mm in the local time zone. */
    public static String getHHmmTimeZoneStr(long dateSeconds) {
        // Seconds are scaled to milliseconds first, so 90 becomes 90000.
        return getHHmmTimeStr(dateSeconds * 1000L);
    }

    /** HH:mm for today, "Yesterday HH:mm", MM-dd HH:mm this year, else yyyy-MM-dd HH:mm. */
    public static String fromToday(long millis, Context context) {
        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // On the first day of a year, rolling back one day crosses into the previous year, and
        // sameDay's year check still matches it.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(millis);
        String time = getHHmmTimeStr(millis);
        if (sameDay(now, date)) {
            return time;
        }
        if (sameDay(yesterday, date)) {
            return context.getString(R.string.YesterdayAt, time);
        }
        // Any other date in this year, past or future, gets month and day. Dates in other years
        // also get the year.
        if (now.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date.getTime());
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date.getTime());
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Both the year and the day of year must match, since day numbers repeat every year.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** A duration in milliseconds in its largest whole unit: seconds, minutes, hours or days. */
    public static String formatHowLong(long durationMillis, Context context) {
        // Negative durations count as zero. Integer division drops the remainder, so 119999 ms is
        // 119 seconds and prints as 1 minute.
        long seconds = Math.max(0, durationMillis / 1000);
        if (seconds < 60) {
            return LocaleController.formatPluralString("Seconds", (int) seconds);
        }
        if (seconds < 3600) {
            return LocaleController.formatPluralString("Minutes", (int) (seconds / 60));
        }
        if (seconds < 86400) {
            return LocaleController.formatPluralString("Hours", (int) (seconds / 3600));
        }
        // Everything from 86400 seconds up is shown in days, so 90000000 ms is 90000 seconds, or 1
        // day.
        return LocaleController.formatPluralString("Days", (int) (seconds / 86400));
    }
}

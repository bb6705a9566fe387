/*
 * Formats message-style timestamps relative to the server clock and computes day boundaries.
 * formatTime tests same day, yesterday, the last six days and same year, in that order; the first
 * match picks the pattern, and otherwise the full date is printed. All comparisons use Calendars
 * in the device's default time zone.
 */
package com.allaren.dinosaur.common;

import android.support.annotation.NonNull;

import com.allaren.base.ServerTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils
{
    public static String formatTime(long timeMillis)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);

        Calendar now = Calendar.getInstance();
        // now comes from ServerTime rather than the device clock, so the labels follow the
        // server's idea of today.
        now.setTimeInMillis(ServerTime.getInstance().getCurrentTime());

        if (isSameDay(calendar, now))
            return formatWithPattern(timeMillis, "H:mm");
        else if (isYesterday(calendar, now))
            return formatWithPattern(timeMillis, "昨天 H:mm");
        else if (isWithinSixDays(calendar, now))
            return formatWithPattern(timeMillis, "E H:mm");
        else if (isSameYear(calendar, now))
            return formatWithPattern(timeMillis, "M月dd日 H:mm");

        return formatWithPattern(timeMillis, "yyyy年M月dd日 H:mm");
    }

    public static String formatWithPattern(long millis, String pattern)
    {
        // A new SimpleDateFormat is created on each call in the default locale, so the weekday
        // name from E follows that locale.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(millis));
    }

    static boolean isSameDay(Calendar day1, Calendar day2)
    {
        return day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR)
                && day1.get(Calendar.MONTH) == day2.get(Calendar.MONTH)
                && day1.get(Calendar.DAY_OF_MONTH) == day2.get(Calendar.DAY_OF_MONTH);
    }

    static boolean isSameYear(Calendar day1, Calendar day2)
    {
        return day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR);
    }

    /**
     * Adds one calendar day to a copy and compares the dates, so rollovers work: 31 December plus
     * one day is 1 January of the next year.
     */
    static boolean isYesterday(Calendar day, Calendar today)
    {
        Calendar nextDay = Calendar.getInstance();
        nextDay.setTimeInMillis(day.getTimeInMillis());
        nextDay.add(Calendar.DATE, 1);
        return isSameDay(nextDay, today);
    }

    /**
     * Only past times qualify. The reference is today's date combined with the time of day at
     * which getInstance ran, so a time counts when it lies less than 144 hours before that moment.
     */
    static boolean isWithinSixDays(Calendar baseDay, Calendar today)
    {
        if (baseDay.before(today))
        {
            Calendar beforeDay = Calendar.getInstance();
            beforeDay.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
            long diff = Math.abs(baseDay.getTimeInMillis() - beforeDay.getTimeInMillis());
            if (diff < 6 * 24 * 60 * 60 * 1000L)
                return true;
        }
        return false;
    }


    @NonNull
    private static Calendar startOfDay(long timeMillis)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Returns local midnight at the start of the day after timeMillis; any time on the 5th gives
     * 00:00:00.000 on the 6th.
     */
    public static Date getNextDayStart(long timeMillis)
    {
        Calendar calendar = startOfDay(timeMillis);
        calendar.add(Calendar.DATE, 1);

        return calendar.getTime();
    }
}

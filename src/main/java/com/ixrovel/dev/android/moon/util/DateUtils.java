package com.ixrovel.dev.android.moon.util;

import com.astro.engine.AstroDate;
import com.astro.engine.JulianDay;
import com.astro.engine.RiseSetTimes;
import com.ixrovel.dev.android.moon.model.RiseSet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Calendar helpers; every helper that returns a Calendar gives a clone and leaves its argument
 * unchanged.
 */
public class DateUtils {
    /**
     * Checks if two calendars represent the same day ignoring time.
     *
     * @param cal1 first calendar.
     * @param cal2 second calendar.
     * @return {@code true} if they represent the same day, {@code false} also if either is {@code null}.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        // Null calendars fail inside isSameMonth, so they give false here too.
        if (!isSameMonth(cal1, cal2)) {
            return false;
        }
        return cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Checks if two calendars represent the same month ignoring date and time parts.
     *
     * @param cal1 first calendar.
     * @param cal2 second calendar.
     * @return {@code true} if they represent the same month, {@code false} also if either is {@code null}.
     */
    public static boolean isSameMonth(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            return false;
        }
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get
                (Calendar.MONTH) == cal2.get(Calendar.MONTH));
    }

    public static String formatUtc(Calendar calendar) {
        // The offset is a literal, which is only correct because the zone is set to UTC below.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+00:00", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(calendar.getTime());
    }

    public static Calendar setTime(Calendar calendar, int hour, int minute, int seconds, int ms) {
        // Clone so the caller's calendar is not changed.
        Calendar result = (Calendar) calendar.clone();
        result.set(Calendar.HOUR_OF_DAY, hour);
        result.set(Calendar.MINUTE, minute);
        result.set(Calendar.SECOND, seconds);
        result.set(Calendar.MILLISECOND, ms);
        return result;
    }

    public static Calendar noon(Calendar calendar) {
        return setTime(calendar, 12, 0, 0, 0);
    }

    public static Calendar midnight(Calendar calendar) {
        return setTime(calendar, 0, 0, 0, 0);
    }

    /**
     * A time of 0 or less counts as no event, so that side of the RiseSet is null.
     */
    public static RiseSet riseAndSet(Calendar calendar, RiseSetTimes times) {
        Calendar rise = null;
        Calendar set = null;
        if (times.rise > 0) {
            rise = timeOfDay(calendar, times.rise);
        }
        if (times.set > 0) {
            set = timeOfDay(calendar, times.set);
        }
        return new RiseSet(rise, set);
    }

    /**
     * Returns a copy of the calendar with hour and minute taken from a fraction of a day.
     * <p>
     * 0 is midnight. 0.25 is 6:00. 0.5 is 12:00. 0.75 is 18:00.
     *
     * @param calendar calendar for which date time will be constructed
     * @param time     should be non-negative decimal number between 0 and 0.99
     * @return copy of the calendar with hour and minute set.
     */
    public static Calendar timeOfDay(Calendar calendar, double time) {
        if (time < 0) {
            throw new IllegalArgumentException("Time parameter should be greater or equal to " +
                    "zero");
        }
        // Rounds to the nearest minute: 0.5 gives 720 minutes, which is 12:00. A time of 1.0 gives
        // hour 24, which a lenient Calendar rolls over into the next day.
        int hours = (int) (((time) * 24 * 60) + 0.5) / 60;
        int minutes = (int) (((time) * 24 * 60) + 0.5) % 60;
        Calendar result = (Calendar) calendar.clone();
        result.set(Calendar.HOUR_OF_DAY, hours);
        result.set(Calendar.MINUTE, minutes);
        return result;
    }

    /**
     * If simple is false, the fields are copied out one by one, with the month converted from
     * Calendar's 0-based value to 1-based.
     */
    public static AstroDate toAstroDate(Calendar calendar, boolean simple) {
        if (simple) {
            return new AstroDate(JulianDay.fromCalendar(calendar));
        }
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        return new AstroDate(day, month, year, hour, min, sec);
    }

    /**
     * Julian centuries since J2000 for the given date.
     *
     * @param date astronomical date
     * @return Julian centuries
     */
    public static double julianCenturies(AstroDate date) {
        return julianCenturies(date.getJulianDay());
    }

    /**
     * Calculate Julian centuries since J2000.
     *
     * @param julianDay julian day
     * @return Julian centuries
     */
    public static double julianCenturies(double julianDay) {
        // 2451545 is the Julian day of J2000 and 36525 is the number of days in a Julian century;
        // for example JD 2488070 gives 1.0.
        return (julianDay - 2451545) / 36525;
    }
}

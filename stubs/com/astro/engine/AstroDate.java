// Stand-in for the non-public astronomy engine com.astro.engine: an instant held as a Julian Day (UT), computed from published low-precision formulas.
package com.astro.engine;

import java.util.Calendar;
import java.util.TimeZone;

public class AstroDate {
    private final double jd;

    public AstroDate(double julianDay) {
        jd = julianDay;
    }

    /** Fields are UT; month is 1..12. */
    public AstroDate(int day, int month, int year, int hour, int min, int sec) {
        jd = JulianDay.fromDate(day, month, year) - 0.5 + (hour * 3600 + min * 60 + sec) / 86400.0;
    }

    public double getJulianDay() {
        return jd;
    }

    /** A Calendar in time zone UTC at this instant. */
    public Calendar toCalendar() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(Math.round((jd - 2440587.5) * 86400000.0));
        return c;
    }
}

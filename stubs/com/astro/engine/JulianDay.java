// Stand-in for the non-public astronomy engine com.astro.engine: Julian Day conversions, computed from published low-precision formulas (Meeus ch. 7).
package com.astro.engine;

import java.util.Calendar;

public final class JulianDay {
    private JulianDay() {
    }

    /** Julian Day at 12:00 UT of the given Gregorian date. */
    public static double fromDate(int day, int month, int year) {
        if (month <= 2) {
            year--;
            month += 12;
        }
        int a = Math.floorDiv(year, 100);
        int b = 2 - a + Math.floorDiv(a, 4);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524;
    }

    /** Julian Day (UT) of the calendar's instant. */
    public static double fromCalendar(Calendar c) {
        return c.getTimeInMillis() / 86400000.0 + 2440587.5;
    }
}

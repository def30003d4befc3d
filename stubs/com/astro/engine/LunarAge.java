// Stand-in for the non-public astronomy engine com.astro.engine: moon age from the sun-moon elongation, computed from published low-precision formulas.
package com.astro.engine;

public final class LunarAge {
    private LunarAge() {
    }

    /** Age in days: elongation (0..360 deg) / 360 * synodic month; quarters fall exactly at 1/4 etc. */
    public static double days(double julianDay) {
        double t = MoonPosition.centuries(julianDay);
        double e = MoonPosition.norm(MoonPosition.moon(t)[0] - MoonPosition.sun(t)[0]);
        return e / 360.0 * 29.530588861;
    }
}

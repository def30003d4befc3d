// Stand-in for the non-public astronomy engine com.astro.engine: moon position, illumination and phase times, computed from published low-precision formulas (Meeus chs. 22, 25, 47, 48, 49).
package com.astro.engine;

import java.util.Calendar;

/**
 * Evaluates periodic series for the moon and the sun at a time t in Julian centuries, and keeps
 * the moon's longitude, its distance in km and the phase angle. Each getter returns a value other
 * than its name says: getAzimuth gives the lit fraction (1 + cos phase) / 2, getDeclination gives
 * the distance, and getAltitude gives the phase angle. getEclipticLongitude throws AstroException
 * only when the longitude is NaN or infinite. phaseTime starts at the lunation index one below the
 * start instant. It then raises that index by one until the phase time, less the fixed DT offset,
 * falls at or after the start.
 */
public class MoonPosition {
    static final double DT = 69.0 / 86400; // approximate Delta T (TD - UT) in days
    private static final double R = Math.PI / 180;

    // Meeus table 47.A: D, M, M', F, longitude (1e-6 deg), distance (1e-3 km)
    private static final int[] LR = {
        0, 0, 1, 0, 6288774, -20905355, 2, 0, -1, 0, 1274027, -3699111, 2, 0, 0, 0, 658314, -2955968,
        0, 0, 2, 0, 213618, -569925, 0, 1, 0, 0, -185116, 48888, 0, 0, 0, 2, -114332, -3149,
        2, 0, -2, 0, 58793, 246158, 2, -1, -1, 0, 57066, -152138, 2, 0, 1, 0, 53322, -170733,
        2, -1, 0, 0, 45758, -204586, 0, 1, -1, 0, -40923, -129620, 1, 0, 0, 0, -34720, 108743,
        0, 1, 1, 0, -30383, 104755, 2, 0, 0, -2, 15327, 10321, 0, 0, 1, 2, -12528, 0,
        0, 0, 1, -2, 10980, 79661, 4, 0, -1, 0, 10675, -34782, 0, 0, 3, 0, 10034, -23210,
        4, 0, -2, 0, 8548, -21636, 2, 1, -1, 0, -7888, 24208, 2, 1, 0, 0, -6766, 30824,
        1, 0, -1, 0, -5163, -8379, 1, 1, 0, 0, 4987, -16675, 2, -1, 1, 0, 4036, -12831,
        2, 0, 2, 0, 3994, -10445, 4, 0, 0, 0, 3861, -11650, 2, 0, -3, 0, 3665, 14403,
        0, 1, -2, 0, -2689, -7003, 2, 0, -1, 2, -2602, 0, 2, -1, -2, 0, 2390, 10056,
        1, 0, 1, 0, -2348, 6322, 2, -2, 0, 0, 2236, -9884, 0, 1, 2, 0, -2120, 5751,
        0, 2, 0, 0, -2069, 0, 2, -2, -1, 0, 2048, -4950, 2, 0, 1, -2, -1773, 4130,
        2, 0, 0, 2, -1595, 0, 4, -1, -1, 0, 1215, -3958, 0, 0, 2, 2, -1110, 0,
        3, 0, -1, 0, -892, 3258, 2, 1, 1, 0, -810, 2616, 4, -1, -2, 0, 759, -1897,
        0, 2, -1, 0, -713, -2117, 2, 2, -1, 0, -700, 2354, 2, 1, -2, 0, 691, 0,
        2, -1, 0, -2, 596, 0, 4, 0, 1, 0, 549, -1423, 0, 0, 4, 0, 537, -1117,
        4, -1, 0, 0, 520, -1571, 1, 0, -2, 0, -487, -1739, 2, 1, 0, -2, -399, 0,
        0, 0, 2, -2, -381, -4421, 1, 1, 1, 0, 351, 0, 3, 0, -2, 0, -340, 0,
        4, 0, -3, 0, 330, 0, 2, -1, 2, 0, 327, 0, 0, 2, 1, 0, -323, 1165,
        1, 1, -1, 0, 299, 0, 2, 0, 3, 0, 294, 0, 2, 0, -1, -2, 0, 8752};
    // Meeus table 47.B (main terms): D, M, M', F, latitude (1e-6 deg)
    private static final int[] B = {
        0, 0, 0, 1, 5128122, 0, 0, 1, 1, 280602, 0, 0, 1, -1, 277693, 2, 0, 0, -1, 173237,
        2, 0, -1, 1, 55413, 2, 0, -1, -1, 46271, 2, 0, 0, 1, 32573, 0, 0, 2, 1, 17198,
        2, 0, 1, -1, 9266, 0, 0, 2, -1, 8822, 2, -1, 0, -1, 8216, 2, 0, -2, -1, 4324,
        2, 0, 1, 1, 4200, 2, 1, 0, -1, -3359, 2, -1, -1, 1, 2463, 2, -1, 0, 1, 2211,
        2, -1, -1, -1, 2065, 0, 1, -1, -1, -1870, 4, 0, -1, -1, 1828, 0, 1, 0, 1, -1794,
        0, 0, 0, 3, -1749, 0, 1, -1, 1, -1565, 1, 0, 0, 1, -1491, 0, 1, 1, 1, -1475,
        0, 1, 1, -1, -1410, 0, 1, 0, -1, -1344, 1, 0, 0, -1, -1335, 0, 0, 3, 1, 1107,
        4, 0, 0, -1, 1021, 4, 0, -1, 1, 833, 0, 0, 1, -3, 777, 4, 0, -2, 1, 671,
        2, 0, 0, -3, 607, 2, 0, 2, -1, 596, 2, -1, 1, -1, 491, 2, 0, -2, 1, -451,
        0, 0, 3, -1, 439, 2, 0, 2, 1, 422, 2, 0, -3, -1, 421};
    // Meeus ch. 49: M, M', F, then new, full, quarter coefficients (1e-5 day); E^|M| applied
    private static final int[] PH = {
        0, 1, 0, -40720, -40614, -62801, 1, 0, 0, 17241, 17302, 17172, 0, 2, 0, 1608, 1614, 862,
        0, 0, 2, 1039, 1043, 804, -1, 1, 0, 739, 734, 454, 1, 1, 0, -514, -515, -1183,
        2, 0, 0, 208, 209, 204, 0, 1, -2, -111, -111, -180, 0, 1, 2, -57, -57, -70,
        1, 2, 0, 56, 56, 27, 0, 3, 0, -42, -42, -40, 1, 0, 2, 42, 42, 32,
        1, 0, -2, 38, 38, 32, -1, 2, 0, -24, -24, -34, 2, 1, 0, -7, -7, -28,
        0, 2, -2, 4, 4, 2, 3, 0, 0, 4, 4, 3, 1, 1, -2, 3, 3, 3, 0, 2, 2, 3, 3, 4,
        1, 1, 2, -3, -3, -4, -1, 1, 2, 3, 3, 2, -1, 1, -2, -2, -2, -5, 1, 3, 0, -2, -2, -2,
        0, 4, 0, 2, 2, 0, -2, 1, 0, 0, 0, 4};
    // Meeus ch. 49 planetary arguments: A1..A14 as base, rate per lunation k, coefficient (1e-6 day)
    private static final double[] PA = {
        299.77, 0.107408, 325, 251.88, 0.016321, 165, 251.83, 26.651886, 164, 349.42, 36.412478, 126,
        84.66, 18.206239, 110, 141.74, 53.303771, 62, 207.14, 2.453732, 60, 154.84, 7.306860, 56,
        34.52, 27.261239, 47, 207.19, 0.121824, 42, 291.34, 1.844379, 40, 161.72, 24.198154, 37,
        239.56, 25.513099, 35, 331.55, 3.592518, 23};

    private final double lon;
    private final double dist;
    private final double phase;

    /** @param t Julian centuries (TD) since J2000.0 */
    public MoonPosition(double t) {
        double[] m = moon(t);
        double[] s = sun(t);
        lon = m[0];
        dist = m[2];
        double cpsi = Math.cos(m[1] * R) * Math.cos((m[0] - s[0]) * R);
        double psi = Math.acos(cpsi);
        double rs = s[1] * 149597870.7;
        phase = Math.atan2(rs * Math.sin(psi), dist - rs * cpsi) / R;
    }

    /** Geocentric apparent ecliptic longitude in radians (0..2 pi). */
    public double getEclipticLongitude() throws AstroException {
        if (Double.isNaN(lon) || Double.isInfinite(lon)) {
            throw new AstroException("Invalid time");
        }
        return lon * R;
    }

    /** Illuminated fraction of the disc, 0..1. */
    public double getAzimuth() {
        return (1 + Math.cos(phase * R)) / 2;
    }

    /** Earth-Moon centre distance in km. */
    public double getDeclination() {
        return dist;
    }

    /** Phase angle in degrees. */
    public double getAltitude() {
        return phase;
    }

    /**
     * Julian Day (UT) of the first given phase (0 new, 1 first quarter, 2 full, 3 last quarter) at
     * or after the instant of day; k (truncated Julian day) is used only when day is null.
     */
    public static double phaseTime(long k, int phase, Calendar day) {
        double start = day != null ? JulianDay.fromCalendar(day) : k;
        double n = Math.floor((start - 2451550.09766) / 29.530588861) - 1 + phase / 4.0;
        double jd;
        while ((jd = phaseJde(n, phase) - DT) < start) {
            n++;
        }
        return jd;
    }

    private static double phaseJde(double k, int phase) {
        double t = k / 1236.85, t2 = t * t;
        double jde = 2451550.09766 + 29.530588861 * k + 0.00015437 * t2 - 1.5e-7 * t2 * t + 7.3e-10 * t2 * t2;
        double e = 1 - 0.002516 * t - 0.0000074 * t2;
        double m = (2.5534 + 29.10535670 * k - 0.0000014 * t2) * R;
        double mp = (201.5643 + 385.81693528 * k + 0.0107582 * t2 + 0.00001238 * t2 * t) * R;
        double f = (160.7108 + 390.67050284 * k - 0.0016118 * t2 - 0.00000227 * t2 * t) * R;
        double om = (124.7746 - 1.56375588 * k + 0.0020672 * t2) * R;
        int col = phase == 0 ? 3 : phase == 2 ? 4 : 5;
        double s = -17e-5 * Math.sin(om);
        for (int i = 0; i < PH.length; i += 6) {
            double c = PH[i + col] * 1e-5 * Math.pow(e, Math.abs(PH[i]));
            s += c * Math.sin(PH[i] * m + PH[i + 1] * mp + PH[i + 2] * f);
        }
        if (phase == 1 || phase == 3) {
            double w = 0.00306 - 0.00038 * e * Math.cos(m) + 0.00026 * Math.cos(mp) - 0.00002 * Math.cos(mp - m)
                + 0.00002 * Math.cos(mp + m) + 0.00002 * Math.cos(2 * f);
            s += phase == 1 ? w : -w;
        }
        for (int i = 0; i < PA.length; i += 3) {
            double a = PA[i] + PA[i + 1] * k - (i == 0 ? 0.009173 * t2 : 0);
            s += PA[i + 2] * 1e-6 * Math.sin(a * R);
        }
        return jde + s;
    }

    static double centuries(double jdUt) {
        return (jdUt + DT - 2451545) / 36525;
    }

    static double norm(double deg) {
        deg %= 360;
        return deg < 0 ? deg + 360 : deg;
    }

    /** Nutation in longitude (deg) and true obliquity (deg), Meeus ch. 22 low accuracy. */
    static double[] nutation(double t) {
        double om = (125.04452 - 1934.136261 * t) * R;
        double l = (280.4665 + 36000.7698 * t) * R, lp = (218.3165 + 481267.8813 * t) * R;
        double dpsi = (-17.20 * Math.sin(om) - 1.32 * Math.sin(2 * l) - 0.23 * Math.sin(2 * lp) + 0.21 * Math.sin(2 * om)) / 3600;
        double deps = (9.20 * Math.cos(om) + 0.57 * Math.cos(2 * l) + 0.10 * Math.cos(2 * lp) - 0.09 * Math.cos(2 * om)) / 3600;
        return new double[] {dpsi, 23.4392911 - 0.0130042 * t + deps};
    }

    /** Apparent longitude (deg) and distance (AU) of the sun, Meeus ch. 25 low accuracy. */
    static double[] sun(double t) {
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double m = (357.52911 + 35999.05029 * t - 0.0001537 * t * t) * R;
        double e = 0.016708634 - 0.000042037 * t;
        double c = (1.914602 - 0.004817 * t) * Math.sin(m) + (0.019993 - 0.000101 * t) * Math.sin(2 * m)
            + 0.000289 * Math.sin(3 * m);
        double r = 1.000001018 * (1 - e * e) / (1 + e * Math.cos(m + c * R));
        double om = (125.04 - 1934.136 * t) * R;
        return new double[] {norm(l0 + c - 0.00569 - 0.00478 * Math.sin(om)), r};
    }

    /** Apparent longitude (deg), latitude (deg) and distance (km) of the moon, Meeus ch. 47. */
    static double[] moon(double t) {
        double t2 = t * t, t3 = t2 * t, t4 = t3 * t;
        double lp = 218.3164477 + 481267.88123421 * t - 0.0015786 * t2 + t3 / 538841 - t4 / 65194000;
        double d = (297.8501921 + 445267.1114034 * t - 0.0018819 * t2 + t3 / 545868 - t4 / 113065000) * R;
        double m = (357.5291092 + 35999.0502909 * t - 0.0001536 * t2 + t3 / 24490000) * R;
        double mp = (134.9633964 + 477198.8675055 * t + 0.0087414 * t2 + t3 / 69699 - t4 / 14712000) * R;
        double f = (93.2720950 + 483202.0175233 * t - 0.0036539 * t2 - t3 / 3526000 + t4 / 863310000) * R;
        double a1 = (119.75 + 131.849 * t) * R, a2 = (53.09 + 479264.290 * t) * R, a3 = (313.45 + 481266.484 * t) * R;
        double e = 1 - 0.002516 * t - 0.0000074 * t2;
        double sl = 3958 * Math.sin(a1) + 1962 * Math.sin(lp * R - f) + 318 * Math.sin(a2), sr = 0;
        for (int i = 0; i < LR.length; i += 6) {
            double arg = LR[i] * d + LR[i + 1] * m + LR[i + 2] * mp + LR[i + 3] * f;
            double ef = Math.pow(e, Math.abs(LR[i + 1]));
            sl += LR[i + 4] * ef * Math.sin(arg);
            sr += LR[i + 5] * ef * Math.cos(arg);
        }
        double sb = -2235 * Math.sin(lp * R) + 382 * Math.sin(a3) + 175 * Math.sin(a1 - f) + 175 * Math.sin(a1 + f)
            + 127 * Math.sin(lp * R - mp) - 115 * Math.sin(lp * R + mp);
        for (int i = 0; i < B.length; i += 5) {
            sb += B[i + 4] * Math.pow(e, Math.abs(B[i + 1])) * Math.sin(B[i] * d + B[i + 1] * m + B[i + 2] * mp + B[i + 3] * f);
        }
        return new double[] {norm(lp + sl / 1e6 + nutation(t)[0]), sb / 1e6, 385000.56 + sr / 1000};
    }
}

// Stand-in for the non-public astronomy engine com.astro.engine: rise, set and twilight times of sun and moon, computed from published low-precision formulas (Meeus chs. 12, 13, 15; Montenbruck & Pfleger).
package com.astro.engine;

public final class RiseSetCalculator {
    private static final double R = Math.PI / 180;

    private RiseSetCalculator() {
    }

    /**
     * Rise and set for the 24 hours starting at julianDay (UT). Body codes: 0 sun, 1 moon, 2/3/4
     * civil/nautical/astronomical twilight. Times are fractions of a day; -1 means no event.
     */
    public static RiseSetTimes calculate(int bodyCode, double julianDay, GeoPosition position, HorizonParameters h0) {
        double lat = position.getLatitude().getDegrees(), lon = position.getLongitude().getDegrees();
        double h = h0.getAltitude(bodyCode);
        RiseSetTimes r = new RiseSetTimes();
        double ym = alt(bodyCode, julianDay, lat, lon, h);
        // Montenbruck & Pfleger: quadratic through hourly samples, then refined by Newton steps.
        for (int i = 1; i <= 23 && (r.rise < 0 || r.set < 0); i += 2) {
            double y0 = alt(bodyCode, julianDay + i / 24.0, lat, lon, h);
            double yp = alt(bodyCode, julianDay + (i + 1) / 24.0, lat, lon, h);
            double a = 0.5 * (yp + ym) - y0, b = 0.5 * (yp - ym), c = y0;
            double[] roots;
            if (Math.abs(a) < 1e-12) {
                roots = b == 0 ? new double[0] : new double[] {-c / b};
            } else {
                double dis = b * b - 4 * a * c;
                if (dis < 0) {
                    roots = new double[0];
                } else {
                    double xe = -b / (2 * a), dx = Math.sqrt(dis) / (2 * Math.abs(a));
                    roots = new double[] {xe - dx, xe + dx};
                }
            }
            for (double x : roots) {
                if (x < -1 || x > 1) {
                    continue;
                }
                boolean rising = 2 * a * x + b > 0;
                double t = refine(bodyCode, julianDay, (i + x) / 24.0, lat, lon, h);
                if (t <= 0 || t >= 1) {
                    continue;
                }
                if (rising && r.rise < 0) {
                    r.rise = t;
                } else if (!rising && r.set < 0) {
                    r.set = t;
                }
            }
            ym = yp;
        }
        return r;
    }

    private static double refine(int code, double jd, double t, double lat, double lon, double h) {
        double step = 1.0 / 1440;
        for (int n = 0; n < 3; n++) {
            double y = alt(code, jd + t, lat, lon, h);
            double d = (alt(code, jd + t + step, lat, lon, h) - y) / step;
            if (d == 0) {
                break;
            }
            double nt = t - y / d;
            if (Math.abs(nt - t) > 1.0 / 24) {
                break; // keep the interpolated value if Newton wanders off
            }
            t = nt;
        }
        return t;
    }

    /** Geocentric altitude minus standard altitude (deg) at jd (UT). */
    private static double alt(int code, double jd, double lat, double lon, double h0) {
        double t = MoonPosition.centuries(jd);
        double[] nut = MoonPosition.nutation(t);
        double eps = nut[1] * R, lam, beta = 0;
        if (code == 1) {
            double[] m = MoonPosition.moon(t);
            lam = m[0] * R;
            beta = m[1] * R;
            double par = Math.asin(6378.14 / m[2]) / R;
            h0 += 0.7275 * (par - 0.950745);
        } else {
            lam = MoonPosition.sun(t)[0] * R;
        }
        double ra = Math.atan2(Math.sin(lam) * Math.cos(eps) - Math.tan(beta) * Math.sin(eps), Math.cos(lam));
        double dec = Math.asin(Math.sin(beta) * Math.cos(eps) + Math.cos(beta) * Math.sin(eps) * Math.sin(lam));
        double tu = (jd - 2451545) / 36525;
        double gst = 280.46061837 + 360.98564736629 * (jd - 2451545) + 0.000387933 * tu * tu
            + nut[0] * Math.cos(eps);
        double ha = (gst + lon) * R - ra;
        double sinh = Math.sin(lat * R) * Math.sin(dec) + Math.cos(lat * R) * Math.cos(dec) * Math.cos(ha);
        return Math.asin(sinh) / R - h0;
    }
}

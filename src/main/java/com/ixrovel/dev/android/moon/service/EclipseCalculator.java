/*
 * Converts an eclipse phase fraction into the side and the covered percentage that MoonDrawer
 * draws.
 */
package com.ixrovel.dev.android.moon.service;

public class EclipseCalculator {

    public MoonDrawer.EclipseSide getEclipseSide(double eclipsePhase) {
        return eclipsePhase > 0.5 ? MoonDrawer.EclipseSide.Right : MoonDrawer.EclipseSide.Left;
    }

    public float getEclipsePercentage(double eclipsePhase) {
        // For example, phase 0.25 gives 75 and phase 0 gives 100. A phase of exactly 0.5 counts as
        // Left.
        return 100 - (float) eclipsePhase * 100;
    }

}

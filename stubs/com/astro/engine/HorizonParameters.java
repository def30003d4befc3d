// Stand-in for the non-public astronomy engine com.astro.engine: standard horizon altitudes per body, computed from published low-precision formulas (Meeus ch. 15).
package com.astro.engine;

public class HorizonParameters {
    /** 0 sun, 1 moon at mean distance (0.7275 * 0.9507 - 0.5667), 2/3/4 civil/nautical/astronomical. */
    private final double[] h0 = {-0.8333, 0.7275 * 0.950745 - 0.5667, -6, -12, -18};

    public HorizonParameters() {
    }

    /**
     * Standard altitude in degrees for a body code. For the moon (1) this is the value at mean
     * distance; the calculator adds 0.7275 * (parallax - 0.950745) from the actual distance.
     */
    public double getAltitude(int bodyCode) {
        return h0[bodyCode];
    }
}

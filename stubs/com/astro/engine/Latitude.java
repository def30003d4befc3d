// Stand-in for the non-public astronomy engine com.astro.engine: geographic latitude in degrees (north positive), computed from published low-precision formulas.
package com.astro.engine;

public class Latitude {
    private final double degrees;

    public Latitude(double degrees) {
        this.degrees = degrees;
    }

    public double getDegrees() {
        return degrees;
    }
}

// Stand-in for the non-public astronomy engine com.astro.engine: geographic longitude in degrees (east positive), computed from published low-precision formulas.
package com.astro.engine;

public class Longitude {
    private final double degrees;

    public Longitude(double degrees) {
        this.degrees = degrees;
    }

    public double getDegrees() {
        return degrees;
    }
}

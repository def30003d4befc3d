// Stand-in for the non-public astronomy engine com.astro.engine: rise and set result holder, computed from published low-precision formulas.
package com.astro.engine;

/** Fractions of a day after the start Julian Day; a value <= 0 means no such event. */
public class RiseSetTimes {
    public double rise = -1;
    public double set = -1;
}

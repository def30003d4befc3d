/*
 * Lists the moon phases with 1-based values in order, starting at waxing crescent and ending at
 * new moon. fromValue maps a value back to its constant by position.
 */
package com.ixrovel.dev.android.moon.astronomy;

public enum MoonPhase {
    WaxingCrescent(1),
    FirstQuarter(2),
    WaxingGibbous(3),
    FullMoon(4),
    WaningGibbous(5),
    LastQuarter(6),
    WaningCrescent(7),
    NewMoon(8);

    final int value;

    MoonPhase(int value) {
        this.value = value;
    }

    /**
     * Returns the phase for a 1-based value.
     *
     * @param i value
     * @return MoonPhase
     */
    public static MoonPhase fromValue(int i) {
        MoonPhase[] phases = MoonPhase.values();
        // Values outside 1..8 throw. For example, fromValue(4) reads phases[3], which is FullMoon.
        if (i <= 0 || i > phases.length) {
            throw new IllegalArgumentException();
        }
        // The lookup uses array position, not the value field, so the two must stay in step.
        return phases[i - 1];
    }
}

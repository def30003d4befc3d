/*
 * Gives each sky body or twilight band a fixed integer code that differs from its declaration
 * order.
 */
package com.ixrovel.dev.android.moon.astronomy;

public enum EventBody {
    MOON(1),
    SUN(0),
    CIVIL_TWI(2),
    NAUTICAL_TWI(3),
    ASTRONOMICAL_TWI(4);

    public static final EventBody[] ALL = EventBody.values();
    public final int code;

    EventBody(int code) {
        this.code = code;
    }
}

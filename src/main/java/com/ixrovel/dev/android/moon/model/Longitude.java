/*
 * Marks a coordinate as longitude, so Coordinate.format passes this type to the formatter.
 */
package com.ixrovel.dev.android.moon.model;

import com.ixrovel.dev.android.moon.service.Formatter;

/**
 * Координата, задающая долготу точки на поверхности Земли.
 */
public class Longitude extends Coordinate {
    /**
     * Leaves the value at 0 and the sign at 1.
     */
    public Longitude() {
    }

    /**
     * Coordinate validates the value and throws for NaN or anything outside -180..180.
     */
    public Longitude(double coordinate) {
        super(coordinate);
    }

    @Override
    protected Formatter.CoordinateType getType() {
        return Formatter.CoordinateType.Longitude;
    }
}

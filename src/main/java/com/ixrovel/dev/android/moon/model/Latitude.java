/*
 * Marks a coordinate as latitude; Coordinate.format passes this type to the formatter.
 */
package com.ixrovel.dev.android.moon.model;

import com.ixrovel.dev.android.moon.service.Formatter;

/**
 * Координата, задающая широту точки на поверхности Земли.
 */
public class Latitude extends Coordinate {

    /**
     * Leaves the value at 0 and the sign at 1.
     */
    public Latitude() {
    }

    /**
     * Coordinate validates the value and throws for NaN or anything outside -180..180.
     */
    public Latitude(double coordinate) {
        super(coordinate);
    }

    @Override
    protected Formatter.CoordinateType getType() {
        return Formatter.CoordinateType.Latitude;
    }
}

package com.ixrovel.dev.android.moon.model;

import com.ixrovel.dev.android.moon.service.DateFormatter;
import com.ixrovel.dev.android.moon.service.Formatter;

/**
 * A coordinate in degrees, also split into degrees, minutes and seconds for DMS display.
 */
public abstract class Coordinate {

    /**
     * Значение координаты в градусах.
     */
    private double value;

    private int degrees;
    private int minutes;
    private int seconds;

    private int sign = 1;

    private static Formatter formatter = new DateFormatter();

    public Coordinate() {
    }

    public Coordinate(double coordinate) {
        setValue(coordinate);
    }

    /**
     * Устанавливает значение координаты в удобной форме для DMS.
     * @param coordinate значение координаты.
     */
    protected final void setValue(double coordinate) {
        // Accepts values from -180 to 180 inclusive and rejects NaN. This one range is used for
        // both latitude and longitude.
        if(coordinate < -180 || coordinate > 180 || Double.isNaN(coordinate))
            throw new IllegalArgumentException("coordinate=" + coordinate);

        this.value = coordinate;
        if(coordinate <0)
            sign = -1;

        // The parts are split from the absolute value, the sign is kept apart. For -33.5 this
        // gives degrees 33, leftover 30, minutes 30 and seconds 0. For 12.51 it gives 12, then
        // 30.6, minutes 30 and seconds 36.
        int degrees = (int) Math.floor(Math.abs(coordinate));

        double leftover = (Math.abs(coordinate) - degrees) * 60;

        int minutes = (int) Math.floor(leftover);

        int seconds = (int) Math.floor((leftover - minutes) * 60);

        this.degrees = degrees;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    public String format() {
        return formatter.formatCoordinate(getValue(), getType());
    }

    protected abstract Formatter.CoordinateType getType();

    public double getValue() { return value; }


    @Override
    public String toString() {
        return "Coordinate{" +
                "coordinate=" + value +
                ", degrees=" + degrees +
                ", minutes=" + minutes +
                ", seconds=" + seconds +
                ", sign=" + sign +
                '}';
    }
}

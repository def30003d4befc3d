/*
 * Holds a sky position computed for a moment: azimuth, altitude, elevation and distance, plus the
 * moon phase and the calendar it belongs to. All fields are final.
 */
package com.ixrovel.dev.android.moon.model;

import com.ixrovel.dev.android.moon.astronomy.MoonPhase;

import java.util.Calendar;

/**
 * Координаты, привязанные ко времени.
 */
public class TimedCoordinate {
    private final double azimuth;
    private final double altitude;
    private final double elevation;
    private final double distance;
    private final MoonPhase type;
    private final Calendar time;

    /**
     * Callers must note the parameter order: distance comes before elevation, the reverse of the
     * field order.
     */
    public TimedCoordinate(double azimuth, double altitude, double distance, double elevation, MoonPhase type, Calendar time) {
        this.azimuth = azimuth;
        this.altitude = altitude;
        this.elevation = elevation;
        this.distance = distance;
        this.type = type;
        this.time = time;
    }

    public double getAzimuth() {
        return azimuth;
    }

    public double getAltitude() {
        return altitude;
    }


    public MoonPhase getType() {
        return type;
    }

    public double getElevation() {
        return elevation;
    }
}

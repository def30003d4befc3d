// Stand-in for the non-public astronomy engine com.astro.engine: observer position on the Earth, computed from published low-precision formulas.
package com.astro.engine;

public class GeoPosition {
    private final Latitude latitude;
    private final Longitude longitude;

    public GeoPosition(Latitude latitude, Longitude longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Latitude getLatitude() {
        return latitude;
    }

    public Longitude getLongitude() {
        return longitude;
    }
}

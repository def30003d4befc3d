/*
 * Lists the sky events the app handles and links each rise, set or twilight event to the EventBody
 * it belongs to. The eight moon phase events carry no body.
 */
package com.ixrovel.dev.android.moon.astronomy;

public enum SkyEvent {
    moon_new(null),
    moon_waxing_crescent(null),
    moon_first_quarter(null),
    moon_waxing_gibbous(null),
    moon_full(null),
    moon_waning_gibbous(null),
    moon_third_quarter(null),
    moon_waning_crescent(null),
    moon_rise(EventBody.MOON),
    moon_set(EventBody.MOON),
    sun_twilight_astronomical_morning(EventBody.ASTRONOMICAL_TWI),
    sun_twilight_nautical_morning(EventBody.NAUTICAL_TWI),
    sun_twilight_civil_morning(EventBody.CIVIL_TWI),
    sun_rise(EventBody.SUN),
    sun_set(EventBody.SUN),
    sun_twilight_civil_evening(EventBody.CIVIL_TWI),
    sun_twilight_nautical_evening(EventBody.NAUTICAL_TWI),
    sun_twilight_astronomical_evening(EventBody.ASTRONOMICAL_TWI);

    /**
     * This is null for the eight moon phase events, so callers of getBody must handle null.
     */
    final EventBody body;

    SkyEvent(EventBody body) {
        this.body = body;
    }

    public EventBody getBody() {
        return body;
    }
}

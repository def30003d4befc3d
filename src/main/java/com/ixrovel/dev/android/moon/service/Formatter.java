package com.ixrovel.dev.android.moon.service;

import java.util.Calendar;

/**
 * Contains the definition of the various text formatters.
 *
 * @see DefaultFormatter
 */

public interface Formatter {
    String formatCoordinate(final double value, final CoordinateType coordinateType);

    String formatLength(final double value, final LengthUnit lengthUnit);

    String formatDuration(long fromMs, long toMs);

    String formatTime(final Calendar calendar);

    String formatDate(final Calendar calendar);

    String formatCalendar(Calendar calendar, String format);

    /**
     * Used to format date in a short format.
     *
     * @param calendar The calendar instance.
     * @return The formatted date.
     */
    String formatShortDate(Calendar calendar);

    /**
     * Used to choose the coordinate format.
     */
    enum CoordinateType {
        /**
         * Format the coordinate as latitude.
         */
        Latitude,
        /**
         * Format the coordinate as longitude.
         */
        Longitude,
        /**
         * Use the standard decimal format.
         */
        Raw,
    }

    /**
     * Each factor is the number of that unit in one kilometre, e.g. 2 km is shown as 2 * 3281 =
     * 6562 Feet.
     */
    enum LengthUnit {
        Kilometre(1),
        Metre(1000f),
        Feet(3281f),
        Yard(1094f),
        Mile(0.621f),
        NauticalMile(0.54f);

        private final float factor;

        LengthUnit(float factor) {
            this.factor = factor;
        }

        public float getFactor() {
            return factor;
        }
    }
}

package com.ixrovel.dev.android.moon.service;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;

public class DefaultFormatter extends DateFormatter {
    // |----------------------------------------------------------------|
    // | Fields
    // |----------------------------------------------------------------|
    private final LocalizedText textResolver;
    private final AppSettings settings;

    // |----------------------------------------------------------------|
    // | Constructor (s)
    // |----------------------------------------------------------------|

    public DefaultFormatter(LocalizedText textResolver, AppSettings settings) {
        this.textResolver = textResolver;
        this.settings = settings;
    }

    // |----------------------------------------------------------------|
    // | Custom
    // |----------------------------------------------------------------|

    /**
     * Describes the distance using the language constraints.
     * It takes the measurement format provided as argument
     * and adds the name of that measurement unit.
     *
     * @param value      The value to be formatted.
     * @param lengthUnit The unit to be used during the view.
     * @return A formatted string representation of the provided distance together
     * with the measurement unit string.
     */
    @Override
    public String formatLength(final double value, final Formatter.LengthUnit lengthUnit) {
        // The value is expected in kilometres and is scaled by the factor of the lengthUnit
        // argument, whose name is the suffix below.
        final double finalValue = lengthUnit.getFactor() * value;

        // Grouping and decimal separators follow the resolver's locale.
        final NumberFormat numberFormat = DecimalFormat.getNumberInstance(textResolver.getLocale());
        final String s = numberFormat.format(finalValue);

        return textResolver.formatString("%s %s",
                s, textResolver.getString(textResolver.getUnitOfLengthResId(lengthUnit)));
    }

    // |----------------------------------------------------------------|
    // | Build
    // |----------------------------------------------------------------|

    @Override
    public String formatTime(final Calendar calendar) {
        return formatDate(calendar, settings.getTimeFormatPattern());
    }

    @Override
    public String formatDate(final Calendar calendar) {
        return formatDate(calendar, settings.getDateFormatPattern());
    }
}

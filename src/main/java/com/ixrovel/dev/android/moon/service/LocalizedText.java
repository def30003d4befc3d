/*
 * Abstracts turning resource ids, enum values and format strings into user-visible text, so code
 * that needs labels depends on this interface rather than on Android resources.
 */
package com.ixrovel.dev.android.moon.service;

import com.ixrovel.dev.android.moon.astronomy.MoonPhase;
import com.ixrovel.dev.android.moon.astronomy.SkyEvent;
import com.ixrovel.dev.android.moon.astronomy.ZodiacSign;

import java.util.Locale;

/**
 * Abstracts text resolution that has to be localize
 */
public interface LocalizedText {

    String getString(int resourceId);

    /**
     * ResourceLocalizedText formats with the locale taken from settings.
     */
    String formatString(String format, Object... args);

    int getUnitOfLengthResId(Formatter.LengthUnit unit);

    int getMoonPhaseResId(MoonPhase moonPhase);

    int getZodiacResId(ZodiacSign zodiacSign);

    Locale getLocale();

    int getLocalEventTypeResId(SkyEvent localEventType);

}

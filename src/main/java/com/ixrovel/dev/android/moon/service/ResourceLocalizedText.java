/*
 * Resolves text through Android resources for the enum-to-label mappings the app needs. Each
 * mapping is a switch from an enum constant to a string resource id, and callers turn the id into
 * text with getString. Formatting uses the locale stored in settings, while resource lookups
 * follow the Resources configuration, so the two can differ.
 */
package com.ixrovel.dev.android.moon.service;

import android.content.Context;
import android.content.res.Resources;

import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.astronomy.MoonPhase;
import com.ixrovel.dev.android.moon.astronomy.SkyEvent;
import com.ixrovel.dev.android.moon.astronomy.ZodiacSign;

import java.util.Locale;

public class ResourceLocalizedText implements LocalizedText {

    private final AppSettings settings;
    private final Resources resources;

    public ResourceLocalizedText(Context context, AppSettings settings) {
        this.settings = settings;
        this.resources = context.getResources();
    }

    @Override
    public String getString(int resourceId) {
        // Resolves the string in the locale of the Resources configuration, not the one returned
        // by getLocale.
        return this.resources.getString(resourceId);
    }

    @Override
    public String formatString(String format, Object... args) {
        // Passes the settings locale, so numbers follow the user's chosen locale rather than the
        // device default. For example, a decimal shows a comma separator under a locale that uses
        // one.
        return String.format(this.getLocale(), format, args);
    }

    @Override
    public int getUnitOfLengthResId(Formatter.LengthUnit unitOfLength) {
        int resId;
        // A null unit throws NullPointerException at the switch. A constant without a case throws
        // RuntimeException, so every new unit needs a case here.
        switch (unitOfLength) {
            case Metre:
                resId = R.string.unit_of_length_metre;
                break;

            case Kilometre:
                resId = R.string.unit_of_length_kilometre;
                break;

            case Yard:
                resId = R.string.unit_of_length_yard;
                break;

            case Mile:
                resId = R.string.unit_of_length_mile;
                break;

            case NauticalMile:
                resId = R.string.unit_of_length_nautical_mile;
                break;

            case Feet:
                resId = R.string.unit_of_length_feet;
                break;

            default:
                throw new RuntimeException("Unsupported UnitsOfLength - " + unitOfLength);
        }

        return resId;
    }

    public int getMoonPhaseResId(MoonPhase moonPhase) {
        int resId;
        // The same rule as the unit switch applies: every phase needs a case, or the lookup fails
        // at runtime.
        switch (moonPhase) {
            case NewMoon:
                resId = R.string.phase_new_moon;
                break;

            case WaxingCrescent:
                resId = R.string.phase_waxing_crescent;
                break;

            case FirstQuarter:
                resId = R.string.phase_first_quarter;
                break;

            case WaxingGibbous:
                resId = R.string.phase_waxing_gibbous;
                break;

            case FullMoon:
                resId = R.string.phase_full_moon;
                break;

            case WaningGibbous:
                resId = R.string.phase_waning_gibbous;
                break;

            case LastQuarter:
                // LastQuarter maps to the third-quarter string resource.
                resId = R.string.phase_third_quarter;
                break;

            case WaningCrescent:
                resId = R.string.phase_waning_crescent;
                break;

            default:
                throw new RuntimeException("Unsupported MoonPhaseType - " + moonPhase);
        }

        return resId;
    }

    public int getZodiacResId(ZodiacSign zodiacSign) {
        int resId;
        // Covers all twelve signs; any other value throws.
        switch (zodiacSign) {
            case ARIES:
                resId = R.string.zodiac_aries;
                break;

            case TAURUS:
                resId = R.string.zodiac_taurus;
                break;

            case GEMINI:
                resId = R.string.zodiac_gemini;
                break;

            case CANCER:
                resId = R.string.zodiac_cancer;
                break;

            case LEO:
                resId = R.string.zodiac_leo;
                break;

            case VIRGO:
                resId = R.string.zodiac_virgo;
                break;

            case LIBRA:
                resId = R.string.zodiac_libra;
                break;

            case SCORPIO:
                resId = R.string.zodiac_scorpio;
                break;

            case SAGITTARIUS:
                resId = R.string.zodiac_sagittarius;
                break;

            case CAPRICORN:
                resId = R.string.zodiac_capricorn;
                break;

            case AQUARIUS:
                resId = R.string.zodiac_aquarius;

                break;
            case PISCES:
                resId = R.string.zodiac_pisces;
                break;

            default:
                throw new RuntimeException("Unsupported ZodiacSign - " + zodiacSign);
        }

        return resId;
    }

    @Override
    public Locale getLocale() {
        // Reads from settings on every call, so a locale change takes effect without rebuilding
        // this object.
        return this.settings.getLocale();
    }

    @Override
    public int getLocalEventTypeResId(SkyEvent localEventType) {
        int resId;
        // Maps each of the eight moon phases, moon rise and set, sun rise and set, and the three
        // twilight stages for both morning and evening to a label. Any other event type throws.
        switch (localEventType) {
            case moon_new:
                resId = R.string.moon_new;
                break;
            case moon_waxing_crescent:
                resId = R.string.moon_waxing_crescent;
                break;
            case moon_first_quarter:
                resId = R.string.moon_first_quarter;
                break;
            case moon_waxing_gibbous:
                resId = R.string.moon_waxing_gibbous;
                break;
            case moon_full:
                resId = R.string.moon_full;
                break;
            case moon_waning_gibbous:
                resId = R.string.moon_waning_gibbous;
                break;
            case moon_third_quarter:
                resId = R.string.moon_third_quarter;
                break;
            case moon_waning_crescent:
                resId = R.string.moon_waning_crescent;
                break;
            case moon_rise:
                resId = R.string.moon_rise;
                break;
            case moon_set:
                resId = R.string.moon_set;
                break;
            case sun_twilight_astronomical_morning:
                resId = R.string.sun_twilight_astronomical_morning;
                break;
            case sun_twilight_nautical_morning:
                resId = R.string.sun_twilight_nautical_morning;
                break;
            case sun_twilight_civil_morning:
                resId = R.string.sun_twilight_civil_morning;
                break;
            case sun_rise:
                resId = R.string.sun_rise;
                break;
            case sun_set:
                resId = R.string.sun_set;
                break;
            case sun_twilight_civil_evening:
                resId = R.string.sun_twilight_civil_evening;
                break;
            case sun_twilight_nautical_evening:
                resId = R.string.sun_twilight_nautical_evening;
                break;
            case sun_twilight_astronomical_evening:
                resId = R.string.sun_twilight_astronomical_evening;
                break;
            default:
                throw new RuntimeException("Unsupported local event type - " + localEventType);
        }

        return resId;
    }
}

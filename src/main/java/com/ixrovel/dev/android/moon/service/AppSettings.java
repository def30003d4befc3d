/*
 * Besides typed getters and setters for location, units, locale and formats, it exposes keyed
 * storage for strings, booleans and long arrays, which other services use under their own keys.
 */
package com.ixrovel.dev.android.moon.service;

import com.ixrovel.dev.android.moon.astronomy.LoginProvider;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Access to the user's stored preferences and location; locale and units drive formatting
 * elsewhere.
 */
public interface AppSettings {

    boolean isLocationAutoDetect();

    void setSyncInterval(long intervalMillis);

    Locale getLocale();

    Formatter.LengthUnit getUnitsOfLength();

    String getTimeFormatPattern();

    String getDateFormatPattern();

    TimeZone getTimeZone();

    LoginProvider getAdsProvider();

    long getLocationTime(long defaultMillis);

    /**
     * Takes primitive longs, but getLongArray returns boxed Longs, which EventFilterSettings hands
     * straight to Arrays.asList. EventFilterSettings also treats a null result as nothing stored.
     */
    void putLongArray(String key, long[] array);

    void putString(String key, String value);

    String getString(String key, String defValue);

    void putBoolean(String key, boolean value);

    boolean getBoolean(String key, boolean defValue);

    Long[] getLongArray(String key);

    float getLatitude();

    float getLongitude();

    void setLocationTime(long timeMillis);

    void setAdsProvider(LoginProvider provider);

    void setLocation(float latitude, float longitude);

}

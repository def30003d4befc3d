/*
 * Stores and reads app settings in the default SharedPreferences of the application context, with
 * typed getters that fall back to defaults for location, units, date and time patterns, time zone
 * and ads provider. Writes go through an editor and apply, so memory updates at once while the
 * disk write happens asynchronously. A long array is spread over one size key plus one key per
 * index.
 */
package com.ixrovel.dev.android.moon.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixrovel.dev.android.moon.astronomy.LoginProvider;
import com.ixrovel.dev.android.moon.core.Defaults;
import com.ixrovel.dev.android.moon.util.ErrorReporter;

import java.util.Locale;
import java.util.TimeZone;

public class PreferenceSettings implements AppSettings {

    // ----------------------------------------------------------------
    // Fields
    // ----------------------------------------------------------------
    private final Context context;
    private final SharedPreferences preferences;

    // ----------------------------------------------------------------
    // Constructor (s)
    // ----------------------------------------------------------------

    private PreferenceSettings(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized AppSettings create(Context context) {
        // Each call builds a new instance over the application context rather than the given one.
        // getDefaultSharedPreferences hands every instance the same preferences, and synchronized
        // only serializes construction.
        return new PreferenceSettings(context.getApplicationContext());
    }

    // ----------------------------------------------------------------
    // Public implementation
    // ----------------------------------------------------------------
    @Override
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    @Override
    public void setLocation(final float latitude, final float longitude) {
        // Both coordinates go into one editor, so they are applied together and a reader never
        // sees a new latitude with an old longitude.
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("preference-latitude", latitude);
        editor.putFloat("preference-longitude", longitude);
        editor.apply();
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public Long[] getLongArray(String key) {
        // A missing size key yields 0 and so an empty array, and a missing index key reads as 0.
        // For key "t" with "t_size" equal to 2, the values come from "t_0" and "t_1".
        final int size = preferences.getInt(key + "_size" , 0);
        final Long[] values = new Long[size];
        for (int i = 0; i < size; i++) {
            values[i] = preferences.getLong(key + "_" + i, 0);
        }
        return values;
    }

    @Override
    public void putLongArray(String key, long[] values) {
        final SharedPreferences.Editor editor = preferences.edit();
        // Keys at indexes at or beyond the new length are not removed, but getLongArray reads only
        // up to the stored size, so they are ignored.
        editor.putInt(key + "_size", values.length);
        for (int i = 0; i < values.length; i++) {
            editor.putLong(key + "_" + i, values[i]);
        }
        editor.apply();
    }

    // ----------------------------------------------------------------
    // Implementation
    // ----------------------------------------------------------------

    @Override
    public float getLatitude() {
        return getFloat("preference-latitude", 42.135406f);
    }

    @Override
    public long getLocationTime(long defaultMillis) {
        return getLong("location_last_updated_time", defaultMillis);
    }

    @Override
    public void setLocationTime(final long timeMillis) {
        setLong("location_last_updated_time", timeMillis);
    }

    @Override
    public boolean isLocationAutoDetect() {
        return getBoolean("location_auto_detect", true);
    }

    @Override
    public float getLongitude() {
        return getFloat("preference-longitude", 24.74529f);
    }

    @Override
    public Locale getLocale() {
        return Locale.ENGLISH;
    }

    @Override
    public Formatter.LengthUnit getUnitsOfLength() {
        // valueOf throws IllegalArgumentException if the stored text is not the exact name of a
        // LengthUnit constant, such as "Kilometre".
        return Formatter.LengthUnit.valueOf(getString("preference-unit-of-length", Defaults.distanceUnit));
    }

    @Override
    public String getTimeFormatPattern() {
        return getString("time-format-pattern", "h:mm a");
    }

    @Override
    public String getDateFormatPattern() {
        return getString("date-format-pattern", "MMM d, y");
    }

    @Override
    public TimeZone getTimeZone() {
        TimeZone timeZone;
        // The system zone is used unless "date-timezone-use-system" is false and a zone id is
        // stored; TimeZone.getTimeZone returns GMT for an id it does not recognize.
        if (getBoolean("date-timezone-use-system", true)) {
            timeZone = TimeZone.getDefault();
        } else {
            final String id = getString("date-timezone-id", null);
            if (id == null) {
                timeZone = TimeZone.getDefault();
            } else {
                timeZone = TimeZone.getTimeZone(id);
            }
        }
        return timeZone;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    @Override
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public void setAdsProvider(LoginProvider provider) {
        putString("app-ads-provider", provider.name());
    }

    @Override
    public LoginProvider getAdsProvider() {
        LoginProvider provider;
        try {
            // A stored name that matches no LoginProvider constant makes valueOf throw; the error
            // is reported and the default provider is returned, so callers get a provider instead
            // of an exception.
            provider = LoginProvider.valueOf(getString("app-ads-provider", Defaults.adsProvider.name()));
        } catch (Exception ex) {
            ErrorReporter.report(ex);
            provider = Defaults.adsProvider;
        }
        return provider;
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public void setSyncInterval(long intervalMillis) {
        // Stores the given interval under "app-sync-interval-ms".
        setLong("app-sync-interval-ms", intervalMillis);
    }

}

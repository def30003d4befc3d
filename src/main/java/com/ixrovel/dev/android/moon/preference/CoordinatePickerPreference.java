package com.ixrovel.dev.android.moon.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.model.Coordinate;
import com.ixrovel.dev.android.moon.model.Latitude;
import com.ixrovel.dev.android.moon.model.Longitude;

/**
 * Preference for latitude/longitude coordinates picked in a dialog.
 */
public class CoordinatePickerPreference extends EditTextPreference implements PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback {

    /**
     * The dialog fragment tag.
     */
    private static final String DIALOG_TAG = CoordinatePickerPreference.class.getName() + "" +
            ".DIALOG";
    /**
     * The summary template. "{{latitude}}" and "{{longitude}}" are replaced
     * by the coordinates when displaying the summary in the preference list.
     */
    private String template;
    /**
     * Resource id passed to the picker dialog.
     */
    private int markerDrawableId;
    /**
     * Latitude and Longitude key.
     */
    private String latitudeKey, longitudeKey;
    /**
     * The selected coordinates.
     */
    private float longitude, latitude;

    public CoordinatePickerPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CoordinatePickerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CoordinatePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoordinatePickerPreference);
        try {
            this.template = a.getString(R.styleable.CoordinatePickerPreference_summaryTemplate);
            this.latitudeKey = a.getString(R.styleable.CoordinatePickerPreference_latitudeKey);
            this.longitudeKey = a.getString(R.styleable.CoordinatePickerPreference_longitudeKey);
            this.longitude = a.getFloat(R.styleable.CoordinatePickerPreference_longitude, 0.0f);
            this.latitude = a.getFloat(R.styleable.CoordinatePickerPreference_latitude, 0.0f);
            this.markerDrawableId = a.getResourceId(R.styleable.CoordinatePickerPreference_markerDrawable, 0);
        } finally {
            a.recycle();
        }
    }

    public CoordinatePickerPreference(Context context) {
        super(context);
    }

    /**
     * @return The instance state of the superclass, ready to be saved.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return super.onGetDefaultValue(a, index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When there is no persisted value, the text default is used and the coordinate summary is
        // not updated.
        if (!restorePersistedValue) {
            super.onSetInitialValue(restorePersistedValue, defaultValue);
        } else {
            // Load the persisted coordinates and show them.
            loadFromKeys();
            updateSummary(new Latitude(latitude), new Longitude(longitude));
        }
    }

    /**
     * Load values from persisted keys.
     */
    protected void loadFromKeys() {
        // latitude
        if (!TextUtils.isEmpty(latitudeKey)) {
            // Without a key, or with nothing stored, the field keeps the value from XML, or 0.
            latitude = readFloat(latitudeKey, latitude);
        }
        // longitude
        if (!TextUtils.isEmpty(longitudeKey)) {
            longitude = readFloat(longitudeKey, longitude);
        }
    }

    @SuppressWarnings("unused")
    @Override
    public boolean onPreferenceDisplayDialog(PreferenceFragmentCompat hostFragment, Preference pref) {
        // Reload first so the dialog opens on the current stored values.
        loadFromKeys();
        DialogFragment dialogFragment = CoordinatePickerDialog
                .newInstance(pref.getKey(), markerDrawableId, latitude, longitude);
        dialogFragment.setTargetFragment(hostFragment, 0);
        dialogFragment.show(hostFragment.getFragmentManager(), DIALOG_TAG);
        return true;
    }

    /**
     * Configures the preference with the given position.
     *
     * @param position The object containing the position.
     */
    public void setCoordinates(org.osmdroid.api.IGeoPoint position) {
        // Cast from double to float, so some precision is lost.
        this.latitude = (float) position.getLatitude();
        this.longitude = (float) position.getLongitude();

        Latitude lat = new Latitude(latitude);
        Longitude lon = new Longitude(longitude);

        persistCoordinates(lat, lon);
        updateSummary(lat, lon);
    }

    /**
     * Updates the summary with the given coordinates. If either one is null,
     * its placeholder is left in the summary.
     *
     * @param lat The latitude or null to keep as is.
     * @param lon the longitude or null to keep as is.
     */
    protected void updateSummary(Latitude lat, Longitude lon) {
        // Without a template the summary is left untouched.
        if (!TextUtils.isEmpty(template)) {
            String result = template;
            if (lat != null) {
                result = result.replace("{{latitude}}", lat.format());
            }
            if (lon != null) {
                result = result.replace("{{longitude}}", lon.format());
            }
            setSummary(result);
        }
    }

    /**
     * Reads the persisted float stored under the given key by temporarily
     * switching this preference's key.
     *
     * @param key          The key to use.
     * @param defaultValue The default value.
     * @return The value or default.
     */
    protected float readFloat(String key, float defaultValue) {
        // The original key is restored in finally, even if the read throws.
        String originalKey = getKey();
        try {
            setKey(key);
            return getPersistedFloat(defaultValue);
        } finally {
            setKey(originalKey);
        }
    }

    /**
     * Write the given latitude/longitude to shared preferences.
     */
    protected void persistCoordinates(Latitude lat, Longitude lon) {
        boolean anyPersisted = false;
        if (!TextUtils.isEmpty(latitudeKey)) {
            anyPersisted = true;
            applyToKey(latitudeKey, lat);
        }
        if (!TextUtils.isEmpty(longitudeKey)) {
            anyPersisted = true;
            applyToKey(longitudeKey, lon);
        }
        if (anyPersisted) {
            // These run only if something was written; each call swaps the key, so the
            // preference's own key is not written.
            notifyHierarchyChanged();
            notifyChanged();
        }
    }

    @Override
    public boolean callChangeListener(Object newValue) {
        boolean ret;
        // A Latitude or Longitude that reaches this method comes from applyToKey on another
        // preference, so it is applied directly and always accepted.
        if (newValue instanceof Latitude) {
            this.latitude = (float) ((Latitude) newValue).getValue();
            updateSummary((Latitude) newValue, null);
            ret = true;
        } else if (newValue instanceof Longitude) {
            this.longitude = (float) ((Longitude) newValue).getValue();
            updateSummary(null, (Longitude) newValue);
            ret = true;
        } else {
            ret = super.callChangeListener(newValue);
        }

        return ret;
    }

    /**
     * Persist the latitude/longitude under the specified key and pass it
     * to the other preference that uses that key, if there is one.
     *
     * @param key The key to replicate the geo data to.
     * @param pos The Latitude or Longitude object to apply.
     */
    protected void applyToKey(String key, Coordinate pos) {
        // Persist the value under the given key.
        String originalKey = getKey();
        try {
            setKey(key);
            this.persistFloat((float) pos.getValue());
        } finally {
            setKey(originalKey);
        }
        // Notify the preference that owns the key, if any.
        Preference otherPref = getPreferenceManager().findPreference(key);
        // Skips self to avoid notifying itself in a loop.
        if (!equals(otherPref) && otherPref != null) {
            otherPref.callChangeListener(pos);
        }
    }

}

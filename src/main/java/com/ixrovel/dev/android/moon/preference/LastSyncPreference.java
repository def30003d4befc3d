/*
 * Shows as its summary a formatted span between a persisted long timestamp and the current time in
 * milliseconds. The summary is rebuilt when the initial value is set and whenever the preference
 * reports a change. The formatter is created on first use and then reused.
 */
package com.ixrovel.dev.android.moon.preference;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import com.ixrovel.dev.android.moon.service.DateFormatter;
import com.ixrovel.dev.android.moon.service.Formatter;

public class LastSyncPreference extends Preference {

    private Formatter timeFormatter;

    public LastSyncPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public LastSyncPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LastSyncPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LastSyncPreference(Context context) {
        super(context);
    }

    protected void updateSummary() {
        try {
            // Defaults to 0 when nothing is stored under the key.
            long lastTime = getPersistedLong(0L);
            if (timeFormatter == null) {
                timeFormatter = new DateFormatter();
            }
            this.setSummary(timeFormatter.formatDuration(lastTime, System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Ignores both the restore flag and the default value, so the summary always comes from
        // whatever is persisted.
        updateSummary();
    }

    @Override
    protected void notifyChanged() {
        super.notifyChanged();
        // Runs after super so that each change notification also refreshes the summary from the
        // persisted value.
        updateSummary();
    }

}

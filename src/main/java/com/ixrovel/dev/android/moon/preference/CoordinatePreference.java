/*
 * An edit-text preference whose dialog callback reports the dialog as handled without showing one.
 * Each time it binds to a view, it replaces the preference manager's dialog listener with one that
 * only reads the preference title. Because the listener is set on the manager, it affects every
 * preference under that manager, not just this one.
 */
package com.ixrovel.dev.android.moon.preference;

import android.content.Context;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

/**
 * Its dialog callback shows nothing; on bind it swaps the manager's dialog listener for one that
 * calls getTitle() on the preference.
 */
public class CoordinatePreference extends EditTextPreference implements PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback {

    public CoordinatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoordinatePreference(Context context) {
        super(context);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Replace the manager's dialog listener.
        getPreferenceManager().setOnDisplayPreferenceDialogListener(new PreferenceManager.OnDisplayPreferenceDialogListener() {
            @Override
            public void onDisplayPreferenceDialog(Preference preference) {
                preference.getTitle();
            }
        });
    }

    @SuppressWarnings("unused")
    @Override
    public boolean onPreferenceDisplayDialog(PreferenceFragmentCompat hostFragment, Preference pref) {
        // Returning true tells the host fragment the request was handled, so no default dialog is
        // opened.
        return true;
    }
}

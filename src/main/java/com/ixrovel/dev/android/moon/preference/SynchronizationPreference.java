/*
 * A preference that, when clicked, opens a synchronization dialog and starts a manual sync instead
 * of editing text. onClick requests the sync 800 ms later through a Handler. Meanwhile,
 * onPreferenceDisplayDialog shows SyncDialogFragment and disables this preference once the sync
 * reports completion or an error. updateSummary turns a stored millisecond timestamp into a
 * summary built from the agoTemplate attribute.
 */
package com.ixrovel.dev.android.moon.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.service.DateFormatter;
import com.ixrovel.dev.android.moon.service.Formatter;
import com.ixrovel.dev.android.moon.sync.AccountHelper;
import com.ixrovel.dev.android.moon.sync.SyncRunner;
import com.ixrovel.dev.android.moon.sync.SyncStep;
import com.ixrovel.dev.android.moon.ui.SyncDialogFragment;

/**
 * Synchronization preference
 */
public class SynchronizationPreference extends EditTextPreference implements PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback
{
    /**
     * Created lazily on the first summary update that has something to show.
     */
    private Formatter timeFormatter;
    private String lastSyncText;
    private String agoTemplate;
    /**
     * Bound to the thread that constructs the preference, so the delayed sync request runs on that
     * thread's looper.
     */
    private Handler handler = new Handler();

    @SuppressWarnings("WeakerAccess")
    public SynchronizationPreference(Context context)
    {
        super(context);
    }

    @SuppressWarnings("WeakerAccess")
    public SynchronizationPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SynchronizationPreference);
        try
        {
            // The other constructors leave both strings null, so no "ago" summary is shown.
            lastSyncText = attributes.getString(R.styleable.SynchronizationPreference_lastSyncText);
            agoTemplate = attributes.getString(R.styleable.SynchronizationPreference_agoTemplate);
        }
        finally
        {
            attributes.recycle();
        }
    }

    @SuppressWarnings("unused")
    public SynchronizationPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public SynchronizationPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
    {
        // Without a saved value, the default goes to EditTextPreference. With one, only the
        // summary is refreshed, and any failure while doing so is swallowed, leaving the summary
        // as it was.
        if (!restorePersistedValue)
        {
            super.onSetInitialValue(false, defaultValue);
        }
        else
        {
            try
            {
                updateSummary();
            }
            catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Shows how long ago the persisted time was, using the "ago" template.
     */
    protected void updateSummary()
    {
        long lastSyncTime = getPersistedLong(0);

        // A time of 0 means no sync has been recorded. In that case, or when there is no template,
        // the summary is left as it is.
        if (lastSyncTime != 0 && !TextUtils.isEmpty(agoTemplate))
        {
            if (timeFormatter == null)
            {
                timeFormatter = new DateFormatter();
            }

            // The persisted value is a time in milliseconds, compared against
            // System.currentTimeMillis().
            String ago = timeFormatter.formatDuration(lastSyncTime, System.currentTimeMillis());

            // Every "{{ago}}" in the template is replaced; for example, with the template "Synced
            // {{ago}}" and a formatted duration D, the summary becomes "Synced D".
            setSummary(agoTemplate.replace("{{ago}}", ago));
        }
    }

    @Override
    protected boolean shouldPersist()
    {
        return false;
    }

    @Override
    public boolean onPreferenceDisplayDialog(PreferenceFragmentCompat caller, Preference preference)
    {
        // Replaces EditTextPreference's text dialog with the sync dialog, which is shown with the
        // calling fragment as its target.
        final SyncDialogFragment newFragment = new SyncDialogFragment();
        newFragment.setTargetFragment(caller, 0);
        newFragment.show(caller.getFragmentManager(), "sync");

        newFragment.setListener(new SyncDialogFragment.StatusListener()
        {
            @Override
            public void onStatusChanged(SyncStep status)
            {
                // Whether the sync ends in success or error, the preference is disabled.
                if (SyncStep.COMPLETED.equals(status) || SyncStep.ERROR.equals(status))
                {
                    setEnabled(false);
                }
            }
        });

        // Returning true tells PreferenceFragmentCompat the dialog has been handled, so it shows
        // none of its own.
        return true;
    }

    @Override
    protected void onClick()
    {
        super.onClick();

        // The manual sync is requested 800 ms after super.onClick has run, not at once.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                SyncRunner.requestManualSync(AccountHelper.getAccount(getContext()), false);
            }
        }, 800);
    }
}

/*
 * Runs one synchronization pass and tells the app about its progress. performSync picks the steps
 * from the request extras and runs them in a fixed order, broadcasting a SyncStep before each one.
 * It turns step failures into ERROR broadcasts and I/O error counts, and stores the finish time.
 * The configuration step also writes the settings and reschedules periodic sync through the static
 * helpers, which requestManualSync and other callers use to queue runs with the framework.
 */
package com.ixrovel.dev.android.moon.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ixrovel.dev.android.moon.rest.EventRepository;
import com.ixrovel.dev.android.moon.rest.ConfigurationRepository;
import com.ixrovel.dev.android.moon.rest.dto.RemoteConfiguration;
import com.ixrovel.dev.android.moon.service.AppSettings;
import com.ixrovel.dev.android.moon.service.EventTypeRepository;
import com.ixrovel.dev.android.moon.service.startup.TaskChain;
import com.ixrovel.dev.android.moon.service.startup.task.EventFilterTask;
import com.ixrovel.dev.android.moon.service.startup.task.SubscriptionTask;
import com.ixrovel.dev.android.moon.util.LogUtils;

public class SyncRunner {

    private static final String TAG = LogUtils.tagFor(SyncRunner.class);
    private ConfigurationRepository configurationSource;



    /**
     * When this extra is true in the sync request, performSync runs only the configuration step.
     */
    public static final String EXTRA_SYNC_CONFIG_DATA_ONLY =
            "com.ixrovel.dev.android.moon.sync.EXTRA_SYNC_CONFIG_DATA_ONLY";

    /**
     * performSync never reads this extra. In the shown code only TriggerSyncReceiver reads it from
     * its broadcast intent, and then it asks for a configuration-only manual sync.
     */
    public static final String EXTRA_USER_DATA_SYNC_ONLY =
            "com.ixrovel.dev.android.moon.sync.EXTRA_USER_DATA_SYNC_ONLY";

    private Context context;

    private AppSettings settings;
    private EventRepository eventSyncer;
    private EventTypeRepository eventTypeSyncer;

    public SyncRunner(Context context,
                      AppSettings settings,
                      ConfigurationRepository configurationSource,
                      EventRepository eventSyncer,
                      EventTypeRepository eventTypeSyncer) {

        this.context = context;
        this.configurationSource = configurationSource;
        this.settings = settings;

        this.eventSyncer = eventSyncer;
        this.eventTypeSyncer = eventTypeSyncer;
    }

    /**
     * The step enum travels as a serializable extra on an app-specific broadcast, so listeners
     * receive PREPARING, each step, any ERROR and COMPLETED in the order they are sent.
     */
    protected void publishProgress(SyncStep step) {
        Intent intent = new Intent("com.ixrovel.dev.android.moon.synchronization");
        intent.putExtra("com.ixrovel.dev.android.moon.synchronization-progress", step);
        context.sendBroadcast(intent);
    }

    /**
     * Stores wall-clock milliseconds in the default shared preferences; apply() writes to disk in
     * the background.
     */
    protected void saveSyncTime() {
        PreferenceManager.getDefaultSharedPreferences(context).
                edit().putLong("synchronization_last_time", System.currentTimeMillis()).apply();
    }

    public boolean performSync(
            SyncResult syncResult,
            Account account,
            Bundle extras
    ) {
        LogUtils.debug(TAG, "Performing sync for account: " + account);

        // Only the configuration step can set this to true. A run where that step throws, or a
        // data-only run that skips it, returns false even if the other steps worked.
        boolean result = false;
        boolean  configDataOnly = extras.getBoolean(EXTRA_SYNC_CONFIG_DATA_ONLY, false);
        long syncStart = System.currentTimeMillis();

        // A full sync refreshes event types first, then events, then configuration. A
        // configuration-only request runs just the last step.
        SyncStep[] steps = configDataOnly ?
                new SyncStep[] {
                        SyncStep.OP_REMOTE_CONFIGURATION_SYNC
                }
                : new SyncStep[] {
                        SyncStep.OP_REMOTE_EVENT_TYPE_SYNC,
                        SyncStep.OP_REMOTE_EVENT_SYNC,
                        SyncStep.OP_REMOTE_CONFIGURATION_SYNC
                };

        publishProgress(SyncStep.PREPARING);

        // Each step is wrapped on its own, so one failure does not stop the rest. For example, if
        // the event step throws, listeners see PREPARING, EVENT_TYPE, EVENT, ERROR, CONFIGURATION,
        // COMPLETED, and numIoExceptions grows by one.
        for(SyncStep step: steps) {
            publishProgress(step);
            try {
                switch (step) {
                    case OP_REMOTE_EVENT_TYPE_SYNC:
                        syncEventTypes();
                        break;

                    case OP_REMOTE_EVENT_SYNC:
                        syncEvents();
                        break;

                    case OP_REMOTE_CONFIGURATION_SYNC:
                        result |= syncConfiguration();
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                publishProgress(SyncStep.ERROR);
                syncResult.stats.numIoExceptions++;
            }
        }

        // COMPLETED is sent even when steps failed; the ERROR broadcasts are the only failure
        // signal listeners get.
        publishProgress(SyncStep.COMPLETED);


        // The sync time is saved after failed runs too. Any error while saving is swallowed so the
        // result is still returned.
        try {
            saveSyncTime();
        }catch(Exception ignore) {
        }

        return result;
    }

    /**
     * Runs SubscriptionTask and then EventFilterTask on the sync thread, only after the event
     * types have been refreshed.
     */
    private void syncEventTypes() {
        eventTypeSyncer.syncEventTypes();
        new TaskChain()
            .addTask(new SubscriptionTask())
            .addTask(new EventFilterTask())
            .runTasks(context);
    }

    private void syncEvents() {
        eventSyncer.refresh();
    }

    /**
     * The interval is in milliseconds; setupPeriodicSync converts it to seconds. The periodic
     * schedule is registered for the fixed app account, not for the account passed to performSync.
     * Returns true whenever no exception was thrown.
     */
    private boolean syncConfiguration() {
        RemoteConfiguration configuration = configurationSource.getConfiguration();

        settings.setAdsProvider(configuration.getAdsProvider());
        settings.setSyncInterval(configuration.getSyncInterval());

        setupPeriodicSync(configuration.getSyncInterval(), AccountHelper.getAccount(context));

        return true;
    }

	/**
	 * A null account only logs. The manual and expedited flags ask the framework to run this sync
	 * at once. Auto-sync and syncable are switched on before the request, and any pending or
	 * running sync for the authority is cancelled first, so this request with its extras is the
	 * one that runs.
	 */
	public static void requestManualSync(Account account, boolean remoteConfigSyncOnly) {
		if (account != null) {
			LogUtils.debug(TAG, "Requesting manual sync for account " + account.name +
                    " remoteConfigSyncOnly=" + remoteConfigSyncOnly);

			Bundle extras = new Bundle();
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

            if (remoteConfigSyncOnly) {
                extras.putBoolean(SyncRunner.EXTRA_SYNC_CONFIG_DATA_ONLY, true);
            }
			
			LogUtils.debug(TAG, "CONTENT_AUTHORITY : com.ixrovel.dev.android.moon.moon");
			
			ContentResolver.setSyncAutomatically(account, "com.ixrovel.dev.android.moon.moon", true);
			ContentResolver.setIsSyncable(account, "com.ixrovel.dev.android.moon.moon", 1);
			
			boolean isPending = ContentResolver.isSyncPending(account, "com.ixrovel.dev.android.moon.moon");
			if (isPending)
				LogUtils.debug(TAG, "Warning: sync is PENDING. Will cancel.");
			
			boolean isActive = ContentResolver.isSyncActive(account, "com.ixrovel.dev.android.moon.moon");
			if (isActive)
				LogUtils.debug(TAG, "Warning: sync is ACTIVE. Will cancel.");
			
			if (isPending || isActive) {
				LogUtils.debug(TAG, "Cancelling previously pending/active sync.");
				ContentResolver.cancelSync(account, "com.ixrovel.dev.android.moon.moon");
			}
			
			LogUtils.debug(TAG, "Requesting sync now.");
			ContentResolver.requestSync(account, "com.ixrovel.dev.android.moon.moon", extras);
		} else {
			LogUtils.debug(TAG, "Can't request manual sync -- no chosen account.");
		}
	}
	
	/**
	 * Worked example: 3 600 000 ms becomes a 3600-second period, and integer division turns 500 ms
	 * into 0 seconds. A zero or negative interval removes the periodic sync registered with empty
	 * extras. Adding again with the same account, authority and extras only updates the period.
	 */
	public static void setupPeriodicSync(long syncInterval, Account account) {
		LogUtils.debug(TAG, "Checking sync interval for " + account);
	
		LogUtils.debug(TAG, "Setting up sync for account " + account + ", interval " + syncInterval + "ms");

		ContentResolver.setIsSyncable(account, "com.ixrovel.dev.android.moon.moon", 1);
		ContentResolver.setSyncAutomatically(account, "com.ixrovel.dev.android.moon.moon", true);

		if (syncInterval <= 0) {
			ContentResolver.removePeriodicSync(account, "com.ixrovel.dev.android.moon.moon", new Bundle());
		} else {
			ContentResolver.addPeriodicSync(account, "com.ixrovel.dev.android.moon.moon", new Bundle(), (syncInterval / 1000));
		}
	}
}

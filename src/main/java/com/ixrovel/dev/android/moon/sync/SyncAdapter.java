/*
 * Entry point the sync framework calls on its own worker thread. For each sync it masks the
 * account name for the log and builds a fresh SyncRunner from repository singletons and new
 * preference settings, then hands the SyncResult to it. At construction it also chains a
 * process-wide handler for uncaught exceptions.
 */
package com.ixrovel.dev.android.moon.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.ixrovel.dev.android.moon.rest.EventRepositoryProvider;
import com.ixrovel.dev.android.moon.rest.ConfigurationRepositoryProvider;
import com.ixrovel.dev.android.moon.service.AppEventTypeRepository;
import com.ixrovel.dev.android.moon.service.PreferenceSettings;
import com.ixrovel.dev.android.moon.util.ErrorReporter;
import com.ixrovel.dev.android.moon.util.LogUtils;

import java.util.regex.Pattern;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
	
	private static final String TAG = LogUtils.tagFor(SyncAdapter.class);
	/**
	 * The lazy middle keeps only the first character and the character just before '@'. A name
	 * xyz@host logs as x...z@host, a@host logs as a...@host, and a name without '@' is not matched
	 * and is logged unchanged.
	 */
	private static final Pattern EMAIL_PATTERN = Pattern.compile("(.).*?(.?)@");

    private Context context;

	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);

        this.context = context;

		// Set a default exception handler so any exceptions thrown get reported and logged,
		// then handed on to the handler that was set before.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler is global to the process and each construction wraps the one before
		// it, so SyncService builds only one adapter. Keeping the previous handler means the
		// platform's normal crash handling still runs after reporting.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				ErrorReporter.report(throwable);
				LogUtils.error(TAG, "Uncaught sync exception.", throwable);
				if (previous != null) {
					previous.uncaughtException(thread, throwable);
				}
			}
		});
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {

		// Mask the account name before logging it
		String acctLog = EMAIL_PATTERN.matcher(account.name).replaceAll("$1...$2@");

		LogUtils.debug(TAG, "Beginning sync for account " + acctLog);
		
		SyncRunner runner = new SyncRunner(context,
                PreferenceSettings.create(context),
                ConfigurationRepositoryProvider.getInstance(context),
                EventRepositoryProvider.getInstance(context),
                AppEventTypeRepository.getInstance(context));

		// The boolean result is not used here; failed steps are reported through the counters in
		// syncResult.
		runner.performSync(syncResult, account, extras);
    }
}

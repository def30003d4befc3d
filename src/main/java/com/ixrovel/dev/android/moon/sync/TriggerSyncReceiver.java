/*
 * Starts a sync when its broadcast arrives. With EXTRA_USER_DATA_SYNC_ONLY set it asks SyncRunner
 * for an expedited configuration-only manual sync. Otherwise it requests a plain sync with empty
 * extras, which runs every step.
 */
package com.ixrovel.dev.android.moon.sync;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class TriggerSyncReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Account account = AccountHelper.getAccount(context);

		if (account != null) {
			if (intent.getBooleanExtra(SyncRunner.EXTRA_USER_DATA_SYNC_ONLY, false)) {
                SyncRunner.requestManualSync(account, true);
			} else {
				// Unlike requestManualSync, this does not cancel pending syncs or change the sync
				// settings.
				ContentResolver.requestSync(account, "com.ixrovel.dev.android.moon.moon", new Bundle());
			}
		}
	}
}

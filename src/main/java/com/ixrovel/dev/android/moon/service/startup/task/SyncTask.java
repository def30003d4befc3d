package com.ixrovel.dev.android.moon.service.startup.task;

import android.content.Context;

import com.ixrovel.dev.android.moon.service.startup.TaskChain;
import com.ixrovel.dev.android.moon.sync.AccountHelper;
import com.ixrovel.dev.android.moon.sync.SyncRunner;

/**
 * Adds the sync account and requests a sync of event types, events and configuration.
 */
public class SyncTask implements TaskChain.Task {

    @Override
    public void run(Context context) {
        AccountHelper.addAccount(context);
        SyncRunner.requestManualSync(AccountHelper.getAccount(context), false);
    }
}

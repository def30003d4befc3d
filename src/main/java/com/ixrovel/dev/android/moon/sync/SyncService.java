/*
 * Hosts the sync adapter for the framework. One adapter is stored in a static field and shared by
 * every service instance in the process. The lock makes sure two overlapping onCreate calls cannot
 * build two adapters, each of which would chain another global exception handler. onBind relies on
 * onCreate having run first.
 */
package com.ixrovel.dev.android.moon.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixrovel.dev.android.moon.util.LogUtils;

public class SyncService extends Service {

    private static final String TAG = LogUtils.tagFor(SyncService.class);

    private static final Object LOCK = new Object();
    private static SyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        LogUtils.debug(TAG, ":onCreate");
        synchronized (LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), false);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.debug(TAG, ":onBind");
        return syncAdapter.getSyncAdapterBinder();
    }
}

package com.ixrovel.dev.android.moon;

import android.accounts.Account;
import android.content.ContentResolver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's answer that Robolectric leaves out: ContentResolver.isSyncPending, taken from the
 * sync requests that ShadowContentResolver records.
 */
@Implements(ContentResolver.class)
public class SyncPendingShadow extends ShadowContentResolver {

    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        Status status = getStatus(account, authority);
        return status != null && status.syncRequests > 0;
    }
}

/*
 * Hosts an AccountAuthenticator for the account framework. It is created in onCreate, which
 * Android runs before onBind, so the binder handed out is never taken from an unset field.
 */
package com.ixrovel.dev.android.moon.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {

    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        this.authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return this.authenticator.getIBinder();
    }


}

/*
 * A start-up task that initializes the Facebook SDK with the application context rather than the
 * context it is given.
 */
package com.ixrovel.dev.android.moon.service.startup.task;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.ixrovel.dev.android.moon.service.startup.TaskChain;

/**
 * Initializes the Facebook SDK.
 */
public class FacebookInitTask implements TaskChain.Task {

    @Override
    public void run(Context context) {
        // The application context keeps the SDK independent of any activity's lifetime.
        FacebookSdk.sdkInitialize(context.getApplicationContext());
    }
}

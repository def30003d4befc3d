/*
 * A concrete IntentFactory built on the context the caller passes. Each create call returns a new
 * instance.
 */
package com.ixrovel.dev.android.moon.service;

import android.content.Context;

public final class AppIntentFactory extends IntentFactory {

    private Context appContext;

    private AppIntentFactory(final Context context) {
        this.appContext = context;
        this.initContext();
    }

    public static AppIntentFactory create(Context context) {
        return new AppIntentFactory(context);
    }

    private void initContext() {
        // Fills the inherited context field that every intent builder reads, so it has to run in
        // the constructor.
        this.context = this.appContext;
    }

}

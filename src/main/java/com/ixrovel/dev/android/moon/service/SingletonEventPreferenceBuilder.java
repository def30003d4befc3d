/*
 * Supplies one shared EventPreferenceBuilder, created on the first request and bound to the
 * application context and the shared event type repository.
 */
package com.ixrovel.dev.android.moon.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SingletonEventPreferenceBuilder extends EventPreferenceBuilder {

    private static SingletonEventPreferenceBuilder instance;
    private Context appContext;

    private SingletonEventPreferenceBuilder(final Context context) {
        this.appContext = context;
    }

    public static SingletonEventPreferenceBuilder getInstance(Context context) {
        if (instance == null) {
            // Detaches any active AndroidAnnotations view notifier while building and restores it
            // afterwards. Later calls return the same instance and ignore their context.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);

            instance = new SingletonEventPreferenceBuilder(context.getApplicationContext());
            instance.initialize();

            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void initialize() {
        // Fills the protected fields that EventPreferenceBuilder reads. The repository singleton
        // is created here if it does not exist yet.
        this.repository = AppEventTypeRepository.getInstance(this.appContext);
        this.context = this.appContext;
    }

}

/*
 * Supplies a single process-wide event type repository, created lazily on the application context.
 * Creation wires the local database and the REST client that the base class uses for queries and
 * syncing.
 */
package com.ixrovel.dev.android.moon.service;

import android.content.Context;

import com.ixrovel.dev.android.moon.rest.EventTypesRestClient;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppEventTypeRepository extends EventTypeRepository {

    private static AppEventTypeRepository instance;
    private Context context;

    private AppEventTypeRepository(final Context context) {
        this.context = context;
    }

    public static AppEventTypeRepository getInstance(Context context) {
        // Only the first call builds the instance; later calls return it and ignore their context
        // argument.
        if (instance == null) {
            // Detaches any active AndroidAnnotations view notifier while building, and restores
            // the previous one afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);

            instance = new AppEventTypeRepository(context.getApplicationContext());
            instance.initDependencies();

            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void initDependencies() {
        this.setupDatabase(this.context);
        this.apiClient = new EventTypesRestClient(this.context);
    }

}

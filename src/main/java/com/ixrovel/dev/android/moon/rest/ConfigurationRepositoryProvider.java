/*
 * Lazily creates one shared ConfigurationRepository backed by a REST client, holding only the
 * application context. On the first call, getInstance clears the annotation framework's
 * view-change notifier, builds and initializes the instance, then restores that notifier. Later
 * calls return the same instance and ignore their argument.
 */
package com.ixrovel.dev.android.moon.rest;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConfigurationRepositoryProvider extends ConfigurationRepository
{
    private Context context;

    private static ConfigurationRepositoryProvider instance;

    private ConfigurationRepositoryProvider(Context context)
    {
        this.context = context;
    }

    public static ConfigurationRepositoryProvider getInstance(Context context)
    {
        if (instance == null)
        {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new ConfigurationRepositoryProvider(context.getApplicationContext());
            instance.initialize();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }

        return instance;
    }

    private void initialize()
    {
        setContext(this.context);

        this.api = new ConfigurationRestClient(this.context);
    }
}

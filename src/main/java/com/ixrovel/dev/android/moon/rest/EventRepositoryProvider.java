package com.ixrovel.dev.android.moon.rest;

import android.content.Context;

import com.ixrovel.dev.android.moon.service.AppEventTypeRepository;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton access to the event repository.
 */
public final class EventRepositoryProvider extends EventRepository
{
    private Context appContext;

    private static EventRepositoryProvider instance;

    private EventRepositoryProvider(Context appContext)
    {
        this.appContext = appContext;
    }

    /**
     * Not synchronized: two threads calling first at the same time could each build an instance.
     */
    public static EventRepositoryProvider getInstance(Context context)
    {
        if (instance == null)
        {
            // The current view notifier is removed while building the instance and put back
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context, so a short-lived activity or view does not stay in
            // memory.
            instance = new EventRepositoryProvider(context.getApplicationContext());
            instance.initialize();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }

        return instance;
    }

    private void initialize()
    {
        // The event type repository is set before init, and both finish before eventsApi exists,
        // so refresh must wait until initialize returns.
        this.eventTypeRepository = AppEventTypeRepository.getInstance(appContext);
        init(appContext);

        this.eventsApi = new EventsRestClient(appContext);
    }
}

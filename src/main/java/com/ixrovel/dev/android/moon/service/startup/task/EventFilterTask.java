package com.ixrovel.dev.android.moon.service.startup.task;

import android.content.Context;

import com.ixrovel.dev.android.moon.service.AppEventTypeRepository;
import com.ixrovel.dev.android.moon.service.EventFilterSettings;
import com.ixrovel.dev.android.moon.service.PreferenceSettings;
import com.ixrovel.dev.android.moon.service.startup.TaskChain;

/**
 * Keeps the calendar's event filter in step with the stored types: ids of types that no longer
 * exist are dropped from the ignored list.
 */
public class EventFilterTask implements TaskChain.Task {

    @Override
    public void run(Context context) {
        EventFilterSettings filter = new EventFilterSettings(AppEventTypeRepository.getInstance(context),
                PreferenceSettings.create(context));
        filter.setIgnoredEventTypes(filter.getIgnoredEventTypes());
    }
}

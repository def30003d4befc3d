/*
 * A start-up task that starts the notification executor service on every run. It then schedules
 * upcoming events only when at least one notification type is saved.
 */
package com.ixrovel.dev.android.moon.service.startup.task;

import android.content.Context;

import com.ixrovel.dev.android.moon.service.notification.NotificationExecutorIntentService;
import com.ixrovel.dev.android.moon.service.notification.NotificationTypePreferences;
import com.ixrovel.dev.android.moon.service.startup.TaskChain;

/**
 * Starts the daily notification loop and, when any type is enabled, schedules the coming events.
 */
public class NotificationServiceTask implements TaskChain.Task {

    @Override
    public void run(Context context) {
        // The service is started even when no type is enabled.
        context.startService(NotificationExecutorIntentService.createStartIntent(context));
        NotificationTypePreferences preferences = new NotificationTypePreferences(context);
        // With no saved types there is nothing to schedule, so this step is skipped.
        if (!preferences.hasNoTypes()) {
            preferences.scheduleEvents();
        }
    }
}

/*
 * A start-up task that acts only while no notification types are saved. It builds one schedule per
 * event type the repository reports as subscribed, pairing the type's id with its subscription
 * offset, and saves them as the notification settings.
 */
package com.ixrovel.dev.android.moon.service.startup.task;

import android.content.Context;

import com.ixrovel.dev.android.moon.rest.dto.EventType;
import com.ixrovel.dev.android.moon.service.AppEventTypeRepository;
import com.ixrovel.dev.android.moon.service.notification.NotificationTypePreferences;
import com.ixrovel.dev.android.moon.service.notification.NotificationTypeSchedule;
import com.ixrovel.dev.android.moon.service.startup.TaskChain;

import java.util.List;

/**
 * While the user has no notification enabled, takes the server's default subscriptions (types
 * with a subscription offset of 0 or more) as the notification settings.
 */
public class SubscriptionTask implements TaskChain.Task {

    @Override
    public void run(Context context) {
        NotificationTypePreferences preferences = new NotificationTypePreferences(context);
        // Once types are saved, the user's choice is kept and the repository is not queried.
        if (preferences.hasNoTypes()) {
            List<EventType> subscribed = AppEventTypeRepository.getInstance(context).getSubscribedEventTypes();
            // The array is sized to the list, so an empty list saves an empty array.
            NotificationTypeSchedule[] types = new NotificationTypeSchedule[subscribed.size()];
            for (int i = 0; i < types.length; i++) {
                // For example, type 5 with offset 3600000 becomes NotificationTypeSchedule(5,
                // 3600000), so its notification comes one hour after the event's time.
                types[i] = new NotificationTypeSchedule(subscribed.get(i).getId(), subscribed.get(i).getSubscriptionOffset());
            }
            preferences.saveTypes(types);
        }
    }
}

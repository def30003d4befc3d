/*
 * Fetches events from the repository, either by the event id in a MetaNotification or by type id
 * and a moment in time. Each event found has its Calendar switched to the user's preferred time
 * zone before it is returned, and a null from the repository is passed straight through.
 */
package com.ixrovel.dev.android.moon.service.notification;

import android.content.Context;

import com.ixrovel.dev.android.moon.rest.EventRepository;
import com.ixrovel.dev.android.moon.rest.EventRepositoryProvider;
import com.ixrovel.dev.android.moon.rest.dto.Event;
import com.ixrovel.dev.android.moon.service.AppSettings;
import com.ixrovel.dev.android.moon.service.PreferenceSettings;

import java.util.Calendar;

public class EventLoader {

  private EventRepository cachedRepository;
  private final Context context;
  private AppSettings userSettings;

  public EventLoader(Context context) {
    super();
    this.context = context;
    this.userSettings = PreferenceSettings.create(context);
  }

  /**
   * Synchronized so concurrent first calls share one repository lookup, cached for the life of
   * this loader.
   */
  private synchronized EventRepository getRepository() {
    if (cachedRepository == null) {
      cachedRepository = EventRepositoryProvider.getInstance(context);
    }

    return cachedRepository;
  }

  public Event getEvent(MetaNotification meta) {
    Event event = getRepository().findEventById(meta.getEventId());

    if (event == null) {
      return null;
    } else {
      // setTimeZone keeps the instant and changes only the zone fields, so later formatting of
      // getWhen() shows the user's local time.
      event.getWhen().setTimeZone(userSettings.getTimeZone());
    }

    return event;
  }

  public Event getEventAt(long typeId, Calendar at) {
    Event event = getRepository().findEvent(typeId, at);

    if (event == null) {
      return null;
    } else {
      event.getWhen().setTimeZone(userSettings.getTimeZone());
    }

    return event;
  }
}

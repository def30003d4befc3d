/*
 * Handles the tap on an event notification. It reads the event id and the Calendar date extras and
 * opens the sky events screen for that date with the same two extras, in a fresh task that
 * replaces any existing one.
 */
package com.ixrovel.dev.android.moon.service.notification;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.ixrovel.dev.android.moon.service.AppIntentFactory;
import com.ixrovel.dev.android.moon.util.LogUtils;

import java.util.Calendar;

public class NotificationClickProxyService extends IntentService {

  private static final String logTag = LogUtils.tagFor(NotificationClickProxyService.class);

  public NotificationClickProxyService() {
    super(NotificationClickProxyService.class.getName());
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    long eventId;
    Calendar date;

    Bundle extras = intent.getExtras();

    // Bundle.getLong gives 0 when the extra is missing, and getSerializable gives null, which then
    // goes to skyEventsIntent unchanged.
    eventId = extras.getLong("EXTRA_EVENT_ID_PARAMETER");
    date = (Calendar) extras.getSerializable("EXTRA_DATE_PARAMETER");

    LogUtils.debug(logTag, "> onReceive(%s)", intent);
    LogUtils.debug(logTag, ">> EXTRA_EVENT_ID_PARAMETER ~> %s ", eventId);
    LogUtils.debug(logTag, ">> EXTRA_DATE_PARAMETER ~> %s ", date);

    Intent activityIntent = AppIntentFactory.create(this).skyEventsIntent(date);

    Bundle bundle = new Bundle();
    bundle.putLong("EXTRA_EVENT_ID_PARAMETER", eventId);
    bundle.putSerializable("EXTRA_DATE_PARAMETER", date);
    activityIntent.putExtras(bundle);

    // A service context needs NEW_TASK to start an activity, and CLEAR_TASK drops the existing
    // task so back does not return to older screens.
    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(activityIntent);
  }
}

/*
 * Drives event notifications from one intent service whose work is chosen by an Action name in the
 * "parameter-action" extra. LoopStart arms an inexact daily alarm that fires Loop, and LoopStop
 * cancels it. Loop and ScheduleEvents both take every enabled type in NotificationTypePreferences,
 * look up the event EventLoader finds at the current UTC time, and set an alarm at that event's
 * time plus the type's offset. That alarm delivers ShowEvent with both ids, and a notification is
 * posted only if the type is still enabled; tapping it goes through NotificationClickProxyService.
 */
package com.ixrovel.dev.android.moon.service.notification;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.astronomy.SkyEvent;
import com.ixrovel.dev.android.moon.rest.dto.Event;
import com.ixrovel.dev.android.moon.rest.dto.EventType;
import com.ixrovel.dev.android.moon.service.AppSettings;
import com.ixrovel.dev.android.moon.service.DefaultFormatter;
import com.ixrovel.dev.android.moon.service.Formatter;
import com.ixrovel.dev.android.moon.service.LocalizedText;
import com.ixrovel.dev.android.moon.service.PreferenceSettings;
import com.ixrovel.dev.android.moon.service.ResourceLocalizedText;
import com.ixrovel.dev.android.moon.util.LogUtils;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class NotificationExecutorIntentService extends IntentService {

  /**
   * The code is the request code for pending intents, so Loop's value must stay fixed for
   * stopAlarmLoop to match startAlarmLoop.
   */
  public enum Action {
    LoopStart(1),
    LoopStop(2),
    Loop(3),
    ScheduleEvents(4),
    ShowEvent(5);

    /**
     * Used as the pending intent request code for Loop, and as the expected request code when
     * cancelling.
     */
    final int code;

    Action(int code) {
      this.code = code;
    }
  }

  private static final String logTag = LogUtils.tagFor(NotificationExecutorIntentService.class);

  public NotificationExecutorIntentService() {
    super("NotificationExecutorIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // A missing or empty extra makes the whole intent a no-op.
    String actionName = intent.getStringExtra("parameter-action");
    LogUtils.debug(logTag, "> onHandleIntent(%s)", actionName);

    Action action;

    if (!TextUtils.isEmpty(actionName)) {
      LogUtils.debug(logTag, "Action > %s", actionName);

      // valueOf throws IllegalArgumentException for a name matching no constant, so the extra must
      // come from createIntent.
      action = Action.valueOf(actionName);

      switch (action) {
        case LoopStart:
          startAlarmLoop();
          break;

        case LoopStop:
          stopAlarmLoop();
          break;

        // The daily alarm and an explicit schedule request do exactly the same work.
        case Loop:
        case ScheduleEvents:
          scheduleEvents();
          break;

        case ShowEvent:
          long eventId = intent.getLongExtra("parameter-meta-event-id", 0l);
          long typeId = intent.getLongExtra("parameter-meta-type-id", 0l);

          // Zero is the default for a missing extra, so a missing or zero id on either side skips
          // the notification.
          if (eventId != 0l && typeId != 0) {
            doShowEvent(new MetaNotification(eventId, typeId));
          }

          break;
      }
    }
  }

  /**
   * The action travels as its enum name, which onHandleIntent turns back with Action.valueOf, so
   * the two must stay in step.
   */
  private static Intent createIntent(Context context, Action action) {
    Intent intent = new Intent(context, NotificationExecutorIntentService.class);
    intent.putExtra("parameter-action", action.name());

    return intent;
  }

  public static Intent createStartIntent(Context context) {
    return createIntent(context, Action.LoopStart);
  }

  public static Intent createScheduleIntent(Context context) {
    return createIntent(context, Action.ScheduleEvents);
  }

  private void startAlarmLoop() {
    LogUtils.debug(logTag, "> startAlarmLoop()");

    Action action = Action.Loop;
    Intent intent = createIntent(this, action);
    PendingIntent pendingIntent = PendingIntent.getService(
        this,
        action.code,
        intent,
        0);

    AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);

    // First firing is one day from now, then roughly daily; the elapsed-realtime wakeup clock
    // fires during sleep and ignores wall-clock changes, and inexact timing lets the system batch
    // it.
    alarmService.setInexactRepeating(
        AlarmManager.ELAPSED_REALTIME_WAKEUP,
        SystemClock.elapsedRealtime() + DateUtils.DAY_IN_MILLIS,
        DateUtils.DAY_IN_MILLIS,
        pendingIntent
    );
  }

  private void stopAlarmLoop() {
    LogUtils.debug(logTag, "> stopAlarmLoop()");

    Intent intent = createIntent(this, Action.LoopStop);
    // Pending intent matching ignores extras, so this intent matches the one from startAlarmLoop:
    // the same component, no action, and Loop's request code. The LoopStop extra therefore does
    // not prevent the cancel.
    PendingIntent pendingIntent = PendingIntent.getService(
        this,
        Action.Loop.code,
        intent,
        0);

    AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
    alarmService.cancel(pendingIntent);
  }

  private void doShowEvent(MetaNotification meta) {
    LogUtils.debug(logTag, "> doShowEvent(%s)", meta);

    NotificationTypePreferences notificationTypes = new NotificationTypePreferences(this);

    // The type is checked again at show time so that a type disabled after scheduling posts
    // nothing.
    if (!notificationTypes.isEnabled(meta.getEventTypeId())) {
      LogUtils.debug(logTag, " Notifications for type %s are not enabled", meta.getEventTypeId());
    } else {
      Event event = new EventLoader(this).getEvent(meta);
      LogUtils.debug(logTag, " Event: %s", event);

      if (event != null) {
        showNotification(event);
      }
    }
  }

  protected void showNotification(Event event) {
    int notificationId = (int) event.getId();

    AppSettings userSettings = PreferenceSettings.create(this);

    LocalizedText localizedText = new ResourceLocalizedText(this, userSettings);
    Formatter formatter = new DefaultFormatter(localizedText, userSettings);

    EventType eventType = event.getEventType();

    // name of the notification: shown on the left hand top corner
    String title = eventType.getTitle();

    // text shown in the middle insert of the notification bar which has not special name
    String text;
    {
      SkyEvent skyEvent = eventType.getLocalType();

      // Localized text for a known SkyEvent is used only when the type has no description; a
      // non-empty description always wins.
      if (skyEvent != null && TextUtils.isEmpty(eventType.getDescription())) {
        text = localizedText.getString(localizedText.getLocalEventTypeResId(skyEvent));
      } else {
        text = eventType.getDescription();
      }

      if (!TextUtils.isEmpty(event.getExtra())) {
        text += (" " + event.getExtra()); // append extra description to the generic type description
      }
    }

    // text shown on the right hand side bottom corner of the notification
    String subText = getString(R.string.notification_sub_text_format,
        formatter.formatDate(event.getWhen()),
        formatter.formatTime(event.getWhen()));

    // intent launched upon tapping the notification
    Intent notificationIntent = new Intent(this, NotificationClickProxyService.class);
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Calendar is Serializable, which is how the proxy reads it back with getSerializable under
    // the same key.
    notificationIntent.putExtra("EXTRA_DATE_PARAMETER", event.getWhen());
    notificationIntent.putExtra("EXTRA_EVENT_ID_PARAMETER", event.getId());
    // The request code keeps tap intents for different events apart, since only their extras
    // differ; FLAG_ONE_SHOT lets each one fire once.
    PendingIntent contentIntent = PendingIntent.getService(this, notificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

    // notification icon
    int iconResId = (eventType.getIconType() != null)
        ? eventType.getIconType().getIconRes()
        : R.drawable.ic_meteor_white_24;


    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
        .setContentIntent(contentIntent)
        .setSmallIcon(iconResId)
        .setContentTitle(title)
        .setContentText(text)
        .setSubText(subText)
        .setWhen(event.getWhen().getTimeInMillis())
        .setAutoCancel(true);

    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    LogUtils.debug(logTag, " >>> [%s] %s", notificationId, event.getWhen());
    // The tag (the event's toString) and the id together identify the notification, so posting the
    // same event again replaces it instead of adding another.
    notificationManager.notify(event.toString(), notificationId, builder.build());
  }

  protected void scheduleEvents() {
    LogUtils.debug(logTag, "> doScheduledEvents()");

    NotificationTypePreferences notificationTypes = new NotificationTypePreferences(this);
    List<NotificationTypeSchedule> types = notificationTypes.getTypes();

    if (!types.isEmpty()) {
      AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
      EventLoader eventLoader = new EventLoader(this);

      // Which event the repository returns for this UTC moment is decided by findEvent.
      Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

      for (NotificationTypeSchedule type : types) {
        LogUtils.debug(logTag, " Preparing scheduled notification for %s", type);

        Event event = eventLoader.getEventAt(type.getTypeId(), now);

        if (event != null) {
          PendingIntent pendingIntent = createShowEventIntent(event.getId(), type.getTypeId());
          // Offsets are never negative because loadTypes drops those, so each alarm lands at or
          // after the event; e.g. offset 900000 fires 15 minutes after it. RTC is not a wakeup
          // clock, so a sleeping device gets the alarm on its next wake.
          alarmManager.set(AlarmManager.RTC, event.getWhen().getTimeInMillis() + type.getOffset(), pendingIntent);
        }
      }
    }
  }

  private PendingIntent createShowEventIntent(long eventId, long typeId) {
    Intent intent = createIntent(this, Action.ShowEvent);
    intent.putExtra("parameter-meta-event-id", eventId);
    intent.putExtra("parameter-meta-type-id", typeId);
    // Extras don't tell pending intents apart: an action of its own keeps an event whose id is
    // Action.Loop.code from taking the loop's alarm.
    intent.setAction(Action.ShowEvent.name());

    // The request code is the event id narrowed to int. Rescheduling the same event with flags 0
    // returns the existing pending intent, so set replaces that event's earlier alarm instead of
    // adding a second one.
    return PendingIntent.getService(this, (int) eventId, intent, 0);
  }
}

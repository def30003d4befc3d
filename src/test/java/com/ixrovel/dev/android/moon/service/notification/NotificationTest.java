/*
 * Exercises the notification pipeline from settings to screen. Per-type offset preferences decide
 * which stored events get an alarm. Running a fired alarm's intent through the executor service
 * posts the notification, and its tap goes through the click proxy to the calendar at the event's
 * date. A daily loop alarm, started at app start-up or after a reboot, reschedules event alarms
 * until a stop action removes it. Tests drive the services by hand through run() and read back
 * alarms and notifications from the shadow system services. All event times are whole-hour offsets
 * from a minute-aligned now.
 */
package com.ixrovel.dev.android.moon.service.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.ixrovel.dev.android.moon.Host;
import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.activity.SkyEventsActivity_;
import com.ixrovel.dev.android.moon.astronomy.SkyIcon;
import com.ixrovel.dev.android.moon.events.CalendarListFragment;
import com.ixrovel.dev.android.moon.rest.EventRepositoryProvider;
import com.ixrovel.dev.android.moon.rest.LenientJsonMapper;
import com.ixrovel.dev.android.moon.rest.dto.Event;
import com.ixrovel.dev.android.moon.rest.dto.EventType;
import com.ixrovel.dev.android.moon.service.AppEventTypeRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * One hour in milliseconds. Event times below are multiples of it added to now.
     */
    private static final long HOUR = 3600000L;
    /**
     * Truncated to the whole minute, for example 12:34:56.789 becomes 12:34:00.000, so expected
     * trigger times and the (trigger - now) / 60000 minute counts come out exact.
     */
    private final long now = System.currentTimeMillis() / 60000 * 60000;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The app's start-up task starts the daily loop: let it, then begin with no started service.
        Host.until(() -> shadowOf(app).peekNextStartedService() != null);
        shadowOf(app).clearStartedServices();
        // The zone is pinned instead of following the system, so the subtext pattern below can be
        // built for the same zone.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("date-timezone-use-system", false)
                .putString("date-timezone-id", "Europe/Sofia").commit();
        // Events saved later carry only a type id, so the notification title and description must
        // come from these stored types.
        AppEventTypeRepository.getInstance(app).saveEventTypes(Arrays.asList(
                type(20, "Solar Eclipse", "The Moon passes in front of the Sun."), type(21, "Lunar Eclipse", "In the shadow."),
                type(22, "Supermoon", "Close."), type(23, "Opposition", "Opposite.")));
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void enabledTypesNextEventIsNotifiedAtItsOffsetAndTheTapOpensTheCalendarAtItsDate() {
        // Type 20 notifies 900000 ms, which is 15 minutes, after the event time.
        offsets("20", "900000");
        // The past event gets nothing, and only the nearest upcoming event of the type is
        // scheduled, not the one at +90 hours.
        save(event(1001, 20, now - 24 * HOUR), event(1002, 20, now + 50 * HOUR), event(1003, 20, now + 90 * HOUR));

        // Leaving the notifications settings asks the service to schedule.
        new NotificationTypePreferences(app).scheduleEvents();
        // scheduleEvents only starts the service; running the started intent is what schedules the
        // alarms.
        run(shadowOf(app).getNextStartedService());

        List<ScheduledAlarm> alarms = alarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.RTC, alarms.get(0).getType());
        // The trigger is event time plus offset, now + 50 h + 15 min, on the non-wakeup RTC clock.
        assertEquals(now + 50 * HOUR + 900000, alarms.get(0).getTriggerAtMs());

        // Firing the alarm is simulated by running the intent it carries.
        run(shadowOf(alarms.get(0).operation).getSavedIntent());

        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        SimpleDateFormat format = new SimpleDateFormat("MMM d, y h:mm a", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("Europe/Sofia"));
        assertEquals("Solar Eclipse", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The Moon passes in front of the Sun.", notification.extras.getString(Notification.EXTRA_TEXT));
        // The subtext is the event time in the pinned zone, in the pattern built above.
        assertEquals(format.format(now + 50 * HOUR), notification.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals(R.drawable.ic_eclipse_white_24, notification.getSmallIcon().getResId());

        // The tap first goes through the proxy service, which then starts the calendar activity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildIntentService(NotificationClickProxyService.class, tap).create().get().onHandleIntent(tap);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SkyEventsActivity_.class.getName(), opened.getComponent().getClassName());
        SkyEventsActivity_ calendar = Host.launch(opened);
        CalendarListFragment month = (CalendarListFragment) calendar.getSupportFragmentManager().findFragmentByTag("calendar_event_fragment");
        // The calendar fragment's date equals the event instant, so it opens at the event.
        assertEquals(now + 50 * HOUR, month.getDate().getTimeInMillis());
    }

    @Test
    public void offsetsOfZeroOrMoreScheduleEachTypeAtItsEventPlusOffsetAndOthersNothing() {
        // Offset 0 notifies at the event time and 3600000 one hour later. Neither -1 nor a
        // non-numeric value schedules anything.
        offsets("20", "0", "21", "3600000", "22", "-1", "23", "soon");
        save(event(1001, 20, now + 5 * HOUR), event(1002, 21, now + 6 * HOUR),
                event(1003, 22, now + 7 * HOUR), event(1004, 23, now + 8 * HOUR));

        run(NotificationExecutorIntentService.createScheduleIntent(app));

        List<String> scheduled = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) {
            Intent show = shadowOf(alarm.operation).getSavedIntent();
            // Each entry reads eventId/typeId@minutesFromNow. Sorting makes the comparison
            // independent of alarm order.
            scheduled.add(show.getLongExtra("parameter-meta-event-id", 0) + "/" + show.getLongExtra("parameter-meta-type-id", 0)
                    + "@" + (alarm.getTriggerAtMs() - now) / 60000);
        }
        scheduled.sort(null);
        // Event 1001 at 5 h gives 300 minutes; event 1002 at 6 h plus the 60-minute offset gives
        // 420.
        assertEquals(Arrays.asList("1001/20@300", "1002/21@420"), scheduled);
    }

    @Test
    public void aTypeDisabledMeanwhileOrAnEventNoLongerStoredShowsNothing() {
        offsets("20", "0");
        save(event(1001, 20, now + 5 * HOUR));
        run(NotificationExecutorIntentService.createScheduleIntent(app));
        // Keeps the single alarm's show intent so it can be replayed under changed conditions.
        Intent show = shadowOf(alarms().get(0).operation).getSavedIntent();

        // The type is disabled after scheduling, so the show step must recheck the offset before
        // posting.
        offsets("20", "-1");
        run(show);
        assertTrue(notifications().isEmpty());

        offsets("20", "0");
        // The same intent with an event id that was never stored also posts nothing.
        run(new Intent(show).putExtra("parameter-meta-event-id", 999L));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void textIsTheDescriptionOrElseTheLocalEventsNameFollowedByTheExtra() throws Exception {
        // Calls showNotification directly with deserialized events, bypassing storage and alarms.
        NotificationExecutorIntentService service = Robolectric.buildIntentService(NotificationExecutorIntentService.class).create().get();
        // Events as the server sends them: EventMapper does not read `extra` back from the store yet.
        service.showNotification(json("{'id': 2001, 'when': " + now + ", 'extra': 'Annular', 'event_type': "
                + "{'id': 20, 'title': 'Solar Eclipse', 'description': 'The Moon passes in front of the Sun.', 'type': 'eclipse'}}"));
        // This type has no description but has a local_type, so the text falls back to the
        // localized event name.
        service.showNotification(json("{'id': 2002, 'when': " + now + ", 'extra': 'Closest of the year', 'event_type': "
                + "{'id': 5, 'title': 'Full Moon', 'local_type': 'moon_full', 'type': 'full_moon'}}"));

        List<String> texts = new ArrayList<>();
        for (Notification notification : notifications()) {
            texts.add(notification.extras.getString(Notification.EXTRA_TEXT));
        }
        texts.sort(null);
        // The text is the description or the local name, then a space, then the extra.
        assertEquals(Arrays.asList("Full moon Closest of the year", "The Moon passes in front of the Sun. Annular"), texts);
    }

    @Test
    public void afterARebootTheDailyLoopReschedulesUntilStopped() {
        offsets("21", "0");
        save(event(1004, 21, now + 2 * HOUR));

        // The boot broadcast starts the service; settling lets that start happen before the
        // started intent is run.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.settle(100);
        run(shadowOf(app).getNextStartedService());
        List<ScheduledAlarm> alarms = alarms();
        assertEquals(1, alarms.size());
        ScheduledAlarm loop = alarms.get(0);
        // Until the loop runs, its alarm is the only one. It wakes the device on elapsed time and
        // repeats daily.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, loop.getType());
        assertEquals(DateUtils.DAY_IN_MILLIS, loop.getIntervalMs());

        run(shadowOf(loop.operation).getSavedIntent());
        // Running the loop's intent adds the event alarm alongside the loop.
        assertEquals(2, alarms().size());

        // LoopStop cancels only the loop; the event alarm at now + 2 h stays.
        run(new Intent(app, NotificationExecutorIntentService.class).putExtra("parameter-action", "LoopStop"));
        alarms = alarms();
        assertEquals(1, alarms.size());
        assertEquals(now + 2 * HOUR, alarms.get(0).getTriggerAtMs());
    }

    @Test
    public void anEventWhoseIdIsTheLoopsCodeKeepsTheLoopAndIsShown() {
        offsets("20", "0", "21", "0");
        save(event(3, 20, now + 2 * HOUR), event(8, 21, now + 3 * HOUR));
        // The loop is registered first, so the event alarms are scheduled while it already exists.
        run(NotificationExecutorIntentService.createStartIntent(app));
        run(NotificationExecutorIntentService.createScheduleIntent(app));

        List<String> scheduled = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            scheduled.add(intent.getStringExtra("parameter-action") + " " + intent.getLongExtra("parameter-meta-event-id", 0)
                    + " every " + alarm.getIntervalMs());
        }
        scheduled.sort(null);
        // Three separate alarms remain: the loop carries no event id and a daily interval, and
        // each event alarm is one-shot.
        assertEquals(Arrays.asList("Loop 0 every " + DateUtils.DAY_IN_MILLIS, "ShowEvent 3 every 0", "ShowEvent 8 every 0"), scheduled);

        for (ScheduledAlarm alarm : alarms()) {
            // Fires only event 3's alarm, whose type is 20.
            if (alarm.getTriggerAtMs() == now + 2 * HOUR) {
                run(shadowOf(alarm.operation).getSavedIntent());
            }
        }
        // The posted notification belongs to event 3, so its alarm was not overwritten by the
        // loop.
        assertEquals("Solar Eclipse", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * Builds a fresh service for each intent and calls onHandleIntent on this thread, so results
     * are visible on return.
     */
    private void run(Intent intent) {
        Robolectric.buildIntentService(NotificationExecutorIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Takes pairs of type id and offset string, stored as notification_type_id_<type>. It expects
     * an even number of arguments.
     */
    private void offsets(String... typesAndOffsets) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (int i = 0; i < typesAndOffsets.length; i += 2) {
            editor.putString("notification_type_id_" + typesAndOffsets[i], typesAndOffsets[i + 1]);
        }
        editor.commit();
    }

    private void save(Event... events) {
        EventRepositoryProvider.getInstance(app).saveEvents(Arrays.asList(events));
    }

    private static Event json(String json) throws Exception {
        // Lets tests write JSON with single quotes; each is turned into a double quote before
        // parsing.
        return new LenientJsonMapper().getObjectMapper().readValue(json.replace('\'', '"'), Event.class);
    }

    /**
     * Every type gets the eclipse icon, which the small-icon assertion relies on.
     */
    private static EventType type(long id, String title, String description) {
        EventType type = new EventType();
        type.setId(id);
        type.setTitle(title);
        type.setDescription(description);
        type.setIconType(SkyIcon.eclipse);
        return type;
    }

    private static Event event(long id, long typeId, long when) {
        Event event = new Event();
        event.setId(id);
        // The time is set from epoch milliseconds, so the instant is the same whatever zone later
        // displays it.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(when);
        event.setWhen(calendar);
        event.setEventType(type(typeId, null, null));
        return event;
    }
}

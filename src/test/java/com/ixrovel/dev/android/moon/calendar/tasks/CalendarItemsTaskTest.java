/*
 * Runs CalendarItemsTask synchronously for single days of December 2026 in a fixed Sofia zone and
 * checks each day's items as "day HH:mm description" strings. store puts server events and their
 * types into the repositories. day builds the task from the app's settings, event repository,
 * lunar calculator, labels and formatter, runs it, and formats its items in Sofia time. The
 * requested types decide which kinds appear: the two with a local sky event yield moonrise and
 * moonset, and the one without yields stored events of that type.
 */
package com.ixrovel.dev.android.moon.calendar.tasks;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixrovel.dev.android.moon.Host;
import com.ixrovel.dev.android.moon.astronomy.SkyEvent;
import com.ixrovel.dev.android.moon.astronomy.SkyIcon;
import com.ixrovel.dev.android.moon.calendar.items.AbstractCalendarItem;
import com.ixrovel.dev.android.moon.calendar.items.CalendarItemComparator;
import com.ixrovel.dev.android.moon.rest.EventRepository;
import com.ixrovel.dev.android.moon.rest.EventRepositoryProvider;
import com.ixrovel.dev.android.moon.rest.dto.Event;
import com.ixrovel.dev.android.moon.rest.dto.EventType;
import com.ixrovel.dev.android.moon.service.AppEventTypeRepository;
import com.ixrovel.dev.android.moon.service.AppSettings;
import com.ixrovel.dev.android.moon.service.DefaultFormatter;
import com.ixrovel.dev.android.moon.service.DefaultLunarCalculator;
import com.ixrovel.dev.android.moon.service.LocalizedText;
import com.ixrovel.dev.android.moon.service.PreferenceSettings;
import com.ixrovel.dev.android.moon.service.ResourceLocalizedText;
import com.ixrovel.dev.android.moon.util.DateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalendarItemsTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void aDayShowsTheGivenTypesOnlyWithTheEventsOfItsDayInTheSettingsZone() {
        store();
        List<EventType> types = Arrays.asList(type(9, SkyEvent.moon_rise), type(10, SkyEvent.moon_set), type(19, null));
        // Event 1 at Dec 23 23:30 UTC is 01:30 on Dec 24 in Sofia, which is UTC+2 in December, so
        // it shows. Event 3 at 22:30 UTC falls on Dec 25 at 00:30 and is left out. The type 22
        // event lies on the day, but 22 is not among the requested types. The expected lists run
        // in time order.
        assertEquals(Arrays.asList("24 01:30 type 19", "24 08:23 Moonset", "24 17:12 Moonrise"), day(24, types));
        // the moon does not set on Dec 17 in Sofia, nor rise on Dec 30
        assertEquals(Arrays.asList("17 12:18 Moonrise"), day(17, types));
        assertEquals(Arrays.asList("30 11:37 Moonset"), day(30, types));
    }

    /**
     * Meteor showers (type 19) just inside and just outside Dec 24 in Sofia, and a supermoon (type 22) on it.
     */
    private void store() {
        AppEventTypeRepository.getInstance(context).saveEventTypes(Arrays.asList(type(19, null), type(22, null)));
        EventRepositoryProvider.getInstance(context).saveEvents(Arrays.asList(event(1, 23, 23, 30, 19),
                event(2, 24, 1, 28, 22), event(3, 24, 22, 30, 19)));
    }

    private static Event event(long id, int dayOfMonth, int hour, int minute, long type) {
        Calendar when = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear zeroes seconds and milliseconds, so each event sits on the exact UTC minute from
        // which the Sofia times above are traced.
        when.clear();
        when.set(2026, Calendar.DECEMBER, dayOfMonth, hour, minute);
        Event event = new Event();
        event.setId(id);
        event.setWhen(when);
        event.setEventType(type(type, null));
        return event;
    }

    private List<String> day(int dayOfMonth, List<EventType> types) {
        Host.settings()
                .putBoolean("date-timezone-use-system", false).putString("date-timezone-id", "Europe/Sofia").commit();
        AppSettings settings = PreferenceSettings.create(context);
        EventRepository events = EventRepositoryProvider.getInstance(context);
        LocalizedText labels = new ResourceLocalizedText(context, settings);
        Calendar day = Calendar.getInstance(settings.getTimeZone());
        // set keeps the time of day that getInstance took from now, and the task is given
        // DateUtils.midnight of this day.
        day.set(2026, Calendar.DECEMBER, dayOfMonth);
        CalendarItemsTask task = new CalendarItemsTask("day", new CalendarItemComparator(), DateUtils.midnight(day), types,
                settings.getTimeZone(), settings.getLatitude(), settings.getLongitude(), events,
                new DefaultLunarCalculator(settings, events), labels, new DefaultFormatter(labels, settings)) {
            // deliver is left empty because the test reads getItems directly after the synchronous
            // run.
            @Override
            public void deliver(List<AbstractCalendarItem> result) {
            }
        };
        task.run();
        SimpleDateFormat format = new SimpleDateFormat("d HH:mm");
        // The formatter's zone must match the settings zone, otherwise the hours, and near
        // midnight the day of month, would differ from the expected lists.
        format.setTimeZone(TimeZone.getTimeZone("Europe/Sofia"));
        List<String> items = new ArrayList<>();
        for (AbstractCalendarItem item : task.getItems()) {
            items.add(format.format(item.getCalendar().getTime()) + " " + item.getDescription());
        }
        return items;
    }

    /**
     * Each type's description is "type " plus its id, which is the text a stored event of type 19
     * shows. A local sky event, when one is given, makes the task produce items of that kind.
     */
    private static EventType type(long id, SkyEvent local) {
        EventType type = new EventType();
        type.setId(id);
        type.setDescription("type " + id);
        type.setLocalType(local);
        type.setIconType(SkyIcon.night);
        return type;
    }
}

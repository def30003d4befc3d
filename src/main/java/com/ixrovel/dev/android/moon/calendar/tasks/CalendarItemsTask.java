/*
 * Builds the sorted list of rows for one day from a mix of repository events and locally computed
 * sun and moon times. run walks the requested event types. A type without a local counterpart
 * triggers one repository fetch for the day, filtered to the requested types, while local types
 * are answered from a rise/set index computed at most once per run. The items are then sorted with
 * the supplied comparator and kept in a field that compute and getItems return, so they stay null
 * until run has finished. Subclasses supply deliver, and CalendarTaskExecutor calls run before
 * compute.
 */
package com.ixrovel.dev.android.moon.calendar.tasks;

import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.astronomy.EventBody;
import com.ixrovel.dev.android.moon.astronomy.SkyEvent;
import com.ixrovel.dev.android.moon.astronomy.SkyIcon;
import com.ixrovel.dev.android.moon.calendar.items.AbstractCalendarItem;
import com.ixrovel.dev.android.moon.calendar.items.CalendarItemComparator;
import com.ixrovel.dev.android.moon.calendar.items.EventCalendarItem;
import com.ixrovel.dev.android.moon.model.RiseSet;
import com.ixrovel.dev.android.moon.model.RiseSetIndex;
import com.ixrovel.dev.android.moon.rest.EventRepository;
import com.ixrovel.dev.android.moon.rest.dto.Event;
import com.ixrovel.dev.android.moon.rest.dto.EventType;
import com.ixrovel.dev.android.moon.service.Formatter;
import com.ixrovel.dev.android.moon.service.LocalizedText;
import com.ixrovel.dev.android.moon.service.LunarCalculator;
import com.ixrovel.dev.android.moon.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public abstract class CalendarItemsTask implements Task<List<AbstractCalendarItem>>, Runnable {
    private final String name;
    private final CalendarItemComparator comparator;
    private final Calendar date;
    private final List<EventType> eventTypes;
    private final float latitude;
    private final float longitude;
    private final LocalizedText labels;
    private final Formatter formatter;
    private final EventRepository eventRepository;
    private final TimeZone timeZone;
    private final LunarCalculator lunarCalculator;
    /**
     * Replaced with a new list each time run starts; callers that read it before the first run get
     * null.
     */
    private List<AbstractCalendarItem> items;

    public CalendarItemsTask(String name,
                             CalendarItemComparator comparator,
                             Calendar date,
                             List<EventType> eventTypes,
                             TimeZone tz,
                             float latitude, float longitude,
                             EventRepository repository,
                             LunarCalculator calculator,
                             LocalizedText labels, Formatter formatter) {

        this.name = name;
        this.comparator = comparator;
        this.date = date;
        this.eventTypes = eventTypes;
        this.timeZone = tz;
        this.latitude = latitude;
        this.longitude = longitude;
        this.eventRepository = repository;
        this.lunarCalculator = calculator;
        this.labels = labels;
        this.formatter = formatter;
    }

    public String getName() {
        return name;
    }


    @Override
    public void run() {
        items = new ArrayList<AbstractCalendarItem>();
        boolean eventsAdded = false;
        RiseSetIndex index = null;
        // The query window runs from midnight of date to the next midnight; adding a calendar day
        // rather than a fixed millisecond count keeps the end at midnight in the calendar's own
        // zone even across a daylight-saving shift.
        Calendar startCal = DateUtils.midnight(date);
        Calendar endCal = (Calendar)startCal.clone();
        endCal.add(Calendar.DAY_OF_MONTH, 1);
        for(EventType eventType : eventTypes) {
            SkyIcon icon = eventType.getIconType();
            SkyEvent localEvent = eventType.getLocalType();
            // A null local type means the event comes from the repository instead of being
            // computed on the device.
            if (localEvent == null) {
                //api sky event
                if (!eventsAdded) {
                    List<Event> events = eventRepository.getEventsInZone(startCal, endCal, timeZone);
                    for (Event event : events) {
                        EventType et = event.getEventType();
                        // events of the ignored types are left out
                        if (!eventTypes.contains(et)) {
                            continue;
                        }
                        SkyIcon eventIcon = et.getIconType();
                        AbstractCalendarItem item =
                                new EventCalendarItem(event.getWhen(),
                                        formatter.formatTime(event.getWhen()),
                                        et.getDescription(),
                                        event.getExtra(),
                                        eventIcon == null ? 0 : eventIcon.getIconRes());
                        items.add(item);
                    }
                    eventsAdded = true;
                }
            } else {
                switch (localEvent) {
                    case sun_twilight_astronomical_evening:
                    case sun_twilight_nautical_evening:
                    case sun_twilight_civil_evening:
                    case sun_set:
                    case sun_rise:
                    case sun_twilight_civil_morning:
                    case sun_twilight_nautical_morning:
                    case sun_twilight_astronomical_morning:
                        // The index holds times for every body, so the first local type computes
                        // it and the rest reuse it; days with only repository events never compute
                        // it.
                        if (index == null) {
                            index = lunarCalculator.getBodyTimes(date, EventBody.ALL, latitude, longitude);
                        }
                        // The event names its body, and that body's rise/set pair is looked up in
                        // the index.
                        RiseSet rset = index.getRiseSet(localEvent.getBody());
                        // Morning twilights and sunrise take the rise time, while the evening
                        // twilights and sunset take the set time; for example,
                        // sun_twilight_civil_morning uses rset.getRise().
                        Calendar cal = localEvent.equals(SkyEvent.sun_twilight_astronomical_morning) ||
                                localEvent.equals(SkyEvent.sun_twilight_nautical_morning) ||
                                localEvent.equals(SkyEvent.sun_twilight_civil_morning) ||
                                localEvent.equals(SkyEvent.sun_rise) ?
                                rset.getRise() : rset.getSet();
                        String description = labels.getString(labels.getLocalEventTypeResId(localEvent));
                        // Local events carry no extra text, so the summary shows the localized
                        // description alone.
                        EventCalendarItem item = new EventCalendarItem(cal,
                                formatter.formatTime(cal),
                                description,
                                null,
                                icon == null ? 0 : icon.getIconRes());
                        items.add(item);
                        break;
                    case moon_rise:
                    case moon_set:
                        if (index == null) {
                            index = lunarCalculator.getBodyTimes(date, EventBody.ALL, latitude, longitude);
                        }
                        RiseSet moonRiseSet = index.getRiseSet(EventBody.MOON);
                        // createLabeledItem returns null when the index has no rise or set time
                        // for the moon, and the check below drops that case.
                        item = createLabeledItem(formatter, labels,
                                SkyEvent.moon_rise.equals(localEvent) ? moonRiseSet.getRise() : moonRiseSet.getSet(),
                                SkyEvent.moon_rise.equals(localEvent) ? R.string.moon_rise : R.string.moon_set,
                                null,
                                icon);
                        if(item != null) {
                            items.add(item);
                        }
                        break;
                    // Any other local type produces no row.
                    default:
                }
            }
        }
        // Sorting after both sources are merged interleaves repository events and computed times
        // by instant.
        Collections.sort(items, comparator);
    }

    /**
     * Shared builder for computed rows: formats the time into the date text and maps a missing
     * icon to resource 0.
     */
    private EventCalendarItem createItem(Formatter formatter,
                                         Calendar calendar,
                                         String description,
                                         String info,
                                         SkyIcon icon) {
        return new EventCalendarItem(calendar, formatter.formatTime(calendar),
                description, info, icon == null ? 0 : icon.getIconRes());
    }

    private EventCalendarItem createLabeledItem(Formatter formatter,
                                                LocalizedText labels,
                                                Calendar calendar,
                                                int labelResId,
                                                String info,
                                                SkyIcon icon) {
        return calendar == null ? null :
                createItem(formatter, calendar, labels.getString(labelResId), info, icon);
    }

    @Override
    public List<AbstractCalendarItem> compute() {
        return getItems();
    }

    public List<AbstractCalendarItem> getItems() {
        return items;
    }
}

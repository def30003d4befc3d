/*
 * Keeps events in a local database table and fills it from a paged REST endpoint. init builds the
 * EventDao used by every read and write, so it must run before any other method. refresh asks the
 * server only for events changed since the newest cached change time and saves each page as it
 * arrives. Lookups read the cache alone and never call the server.
 */
package com.ixrovel.dev.android.moon.rest;

import android.content.Context;

import com.ixrovel.dev.android.moon.database.SkyDatabaseHelper;
import com.ixrovel.dev.android.moon.database.SqlIdentifiers;
import com.ixrovel.dev.android.moon.database.dao.EventDao;
import com.ixrovel.dev.android.moon.database.mapper.EventMapper;
import com.ixrovel.dev.android.moon.database.mapper.EventTypeMapper;
import com.ixrovel.dev.android.moon.database.schema.EventColumn;
import com.ixrovel.dev.android.moon.database.schema.EventTypeColumn;
import com.ixrovel.dev.android.moon.rest.dto.Event;
import com.ixrovel.dev.android.moon.rest.paging.EventPage;
import com.ixrovel.dev.android.moon.rest.sync.PageLoader;
import com.ixrovel.dev.android.moon.service.EventTypeRepository;
import com.ixrovel.dev.android.moon.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

public class EventRepository
{
    protected EventTypeRepository eventTypeRepository;
    protected EventsApi eventsApi;

    private EventDao cache;

    void init(Context context)
    {
        SqlIdentifiers sqlIdentifiers = new SqlIdentifiers();
        cache = new EventDao(SkyDatabaseHelper.getInstance(context), new EventMapper(sqlIdentifiers, EventColumn.getEventTable()), new EventTypeMapper(sqlIdentifiers, EventTypeColumn.getEventTypeTable()), new SqlIdentifiers());
    }

    public final List<Event> getEventsInZone(Calendar from, Calendar to, TimeZone tz)
    {
        // The Calendars of the cached events are changed in place. Setting a zone keeps each
        // instant and only changes the fields it reports; events without a time are left alone.
        List<Event> events = getEventsBetween(from, to);
        for (Event e : events)
        {
            if (e.getWhen() != null)
            {
                e.getWhen().setTimeZone(tz);
            }
        }

        return events;
    }

    public final void refresh()
    {
        // Stays null when the cache is empty, so no change date is sent on the first refresh.
        String latestDate = null;
        Calendar lastChangedAt = getLastChangedAt();
        if (lastChangedAt != null)
        {
            latestDate = DateUtils.formatUtc(lastChangedAt);
        }

        PageLoader<EventPage, String> pageFetcher = new PageLoader<EventPage, String>(1000)
        {
            @Override
            public EventPage fetchPage(int page, int pageSize, String param)
            {
                return eventsApi.getEvents(page, pageSize, param);
            }

            @Override
            public boolean onPage(EventPage page)
            {
                saveEvents(Arrays.asList(page.getContent().getEvents()));
                return true;
            }

            @Override
            public void onError(Exception e)
            {
                // Rethrows the exception unchanged, even when it is checked
                throw this.<RuntimeException>rethrow(e);
            }

            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
            {
                // The cast is unchecked, so at run time the original exception leaves unchanged,
                // checked or not. Because T is RuntimeException at the call site, the compiler
                // accepts it, and the throw in onError only satisfies the return type.
                throw (T) thrown;
            }
        };

        pageFetcher.load(latestDate);
    }

    public void saveEvents(List<Event> events)
    {
        // The HashSet drops events that are equal by equals and hashCode before insertion, so a
        // page listing the same event twice inserts it once. Insertion order is not kept.
        cache.insertAll(new ArrayList<>(new HashSet<>(events)));
    }

    public final List<Event> getEventsBetween(Calendar from, Calendar to)
    {
        return cache.findBetween(from, to);
    }

    @SuppressWarnings("WeakerAccess")
    private Calendar getLastChangedAt()
    {
        Event latest = cache.findLatest();
        // Null when the cache holds no event.
        return latest != null ? latest.getChangedAt() : null;
    }

    public Event findEvent(long eventTypeId, Calendar after)
    {
        return cache.findNextOfType(eventTypeId, after);
    }

    public Event findEventById(long id)
    {
        return cache.findById(id);
    }
}

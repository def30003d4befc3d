/*
 * Keeps event types in a local database and brings them up to date from the REST API. A subclass
 * must call setupDatabase and set apiClient before any query or sync. A sync requests only types
 * changed after the newest stored change time and saves each fetched page. All reads are served
 * from the database alone.
 */
package com.ixrovel.dev.android.moon.service;

import android.content.Context;

import com.ixrovel.dev.android.moon.database.SkyDatabaseHelper;
import com.ixrovel.dev.android.moon.database.SqlIdentifiers;
import com.ixrovel.dev.android.moon.database.dao.Dao;
import com.ixrovel.dev.android.moon.database.dao.EventTypeDao;
import com.ixrovel.dev.android.moon.database.mapper.EventTypeMapper;
import com.ixrovel.dev.android.moon.database.schema.EventTypeColumn;
import com.ixrovel.dev.android.moon.rest.EventTypesApi;
import com.ixrovel.dev.android.moon.rest.dto.EventType;
import com.ixrovel.dev.android.moon.rest.paging.EventTypePage;
import com.ixrovel.dev.android.moon.rest.sync.PageLoader;
import com.ixrovel.dev.android.moon.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Persistent storage for all EventTypes {@link com.ixrovel.dev.android.moon.rest.dto.EventType}
 * Abstraction over database layer and rest api loader.
 */
public class EventTypeRepository {

    protected EventTypesApi apiClient;

    private EventTypeDao database;

    /**
     * Package-private, so only code in this package wires the DAO. Until it runs, every query
     * fails on a null database.
     */
    void setupDatabase(Context context) {
        this.database = new EventTypeDao(
            SkyDatabaseHelper.getInstance(context),
            new EventTypeMapper(
                new SqlIdentifiers(),
                EventTypeColumn.getEventTypeTable()
            ),
            new SqlIdentifiers()
        );
    }

    /**
     * Load new records if necessary
     */
    public boolean syncEventTypes() {
        EventType lastEventType = this.getLastChangedEventType();
        // With an empty database there is no newest type, so null is passed on as the query for
        // every page request.
        String changedAfter = lastEventType != null ? DateUtils.formatUtc(lastEventType.getChangedAt()) : null;

        new PageLoader<EventTypePage, String>(1000) {
            @Override
            public EventTypePage fetchPage(int page, int pageSize, String query) {
                return EventTypeRepository.this.apiClient.getEventTypes(page, pageSize, query);
            }

            @Override
            public boolean onPage(EventTypePage page) {
                // Each page is stored as it arrives, so types saved before a later failure stay in
                // the database.
                saveEventTypes(Arrays.asList(page.getContent().getEventTypes()));
                return true;
            }

            @Override
            public void onError(Exception e) {
                // Any error, checked or not, leaves load unchanged through the generic cast below,
                // so the caller sees the original exception rather than a wrapped one.
                throw this.<RuntimeException>rethrow(e);
            }

            // rethrows the exception unchanged without declaring it
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
        .load(changedAfter);
        // Returns true whenever load returns normally. Failures surface as exceptions, never as
        // false.
        return true;
    }

    public final List<EventType> getAllEventTypes() {
        return this.database.findAll();
    }

    public final List<EventType> getTitleSortedEventTypes() {
        return this.database.findSorted(EventTypeColumn.TITLE, Dao.SortOrder.ASC, -1);
    }

    public boolean isEmpty() {
        return this.database.isEmpty();
    }

    private EventType getLastChangedEventType() {
        return this.database.findLatest();
    }

    public void saveEventTypes(List<EventType> eventTypes) {
        // Duplicates in the input are dropped through a HashSet. This depends on EventType equals
        // and hashCode, and it does not keep the input order.
        this.database.insertAll(new ArrayList<EventType>(new HashSet<EventType>(eventTypes)));
    }

    public List<EventType> findEventTypesByIds(List<Long> ids) {
        // A null or empty id list yields an empty result without querying the database.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<EventType>();
        }
        return this.database.findByIds(ids, Dao.Membership.IN);
    }

    public List<EventType> findEventTypesExcludingIds(List<Long> ids) {
        // By contrast, a null or empty exclusion list excludes nothing and returns every type.
        if (ids == null || ids.isEmpty()) {
            return this.getAllEventTypes();
        }
        return this.database.findByIds(ids, Dao.Membership.NOT_IN);
    }

    public List<EventType> getSubscribedEventTypes() {
        return this.database.findSubscribed();
    }

    public List<EventType> getLocalTypedEventTypes() {
        return this.database.findLocalTyped();
    }
}

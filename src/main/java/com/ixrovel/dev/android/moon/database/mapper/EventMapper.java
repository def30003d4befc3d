/*
 * Converts event rows to Event objects and back. resolveColumns looks up each field's index under
 * the table-prefixed alias and caches it in this instance. readEvent then reads the current cursor
 * row with those indexes, so both must be called on the same cursor, in that order. toValues
 * writes plain column names for inserts and updates.
 */
package com.ixrovel.dev.android.moon.database.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixrovel.dev.android.moon.database.SqlIdentifiers;
import com.ixrovel.dev.android.moon.database.schema.EventColumn;
import com.ixrovel.dev.android.moon.database.schema.Table;
import com.ixrovel.dev.android.moon.rest.dto.Event;

public class EventMapper extends EntityMapper<Event> {

    /**
     * Cached cursor positions, valid only for the cursor last passed to resolveColumns;
     * getColumnIndex yields -1 for a name that is not in the result.
     */
    private int idIndex;
    private int whenIndex;
    private int julianDayIndex;
    private int extraIndex;
    private int eventTypeIdIndex;
    private int changedAtIndex;

    public EventMapper(SqlIdentifiers identifiers, Table eventTable) {
        super(identifiers, eventTable);
    }

    @Override
    public Event fromCursor(Cursor cursor) {
        return readEvent(cursor);
    }

    /**
     * Fills id, when, Julian day, extra and changedAt; the event type is attached separately by the
     * DAO.
     */
    public Event readEvent(Cursor cursor) {
        Event event = new Event();
        event.setId(cursor.getLong(idIndex));
        // A stored 0 comes back as a null Calendar through fromMillis.
        event.setWhen(fromMillis(cursor.getLong(whenIndex)));
        event.setJulianDay(cursor.getDouble(julianDayIndex));
        event.setExtra(cursor.getString(extraIndex));
        event.setChangedAt(fromMillis(cursor.getLong(changedAtIndex)));
        return event;
    }

    @Override
    public void resolveColumns(Cursor cursor) {
        idIndex = cursor.getColumnIndex(identifiers.prefixedColumnName(tableAlias, EventColumn.ID));
        whenIndex = cursor.getColumnIndex(identifiers.prefixedColumnName(tableAlias, EventColumn.WHEN));
        julianDayIndex = cursor.getColumnIndex(identifiers.prefixedColumnName(tableAlias, EventColumn.JULIAN_DAY));
        extraIndex = cursor.getColumnIndex(identifiers.prefixedColumnName(tableAlias, EventColumn.EXTRA));
        eventTypeIdIndex = cursor.getColumnIndex(identifiers.prefixedColumnName(tableAlias, EventColumn.EVENT_TYPE_ID));
        changedAtIndex = cursor.getColumnIndex(identifiers.prefixedColumnName(tableAlias, EventColumn.CHANGED_AT));
    }

    @Override
    public ContentValues toValues(Event event) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(EventColumn.ID.columnName, event.getId());
        contentValues.put(EventColumn.WHEN.columnName, toMillis(event.getWhen()));
        contentValues.put(EventColumn.JULIAN_DAY.columnName, event.getJulianDay());
        contentValues.put(EventColumn.EXTRA.columnName, event.getExtra());
        // An event without a type is stored with type id 0.
        contentValues.put(EventColumn.EVENT_TYPE_ID.columnName, event.getEventType() == null ? 0 : event.getEventType().getId());
        contentValues.put(EventColumn.CHANGED_AT.columnName, toMillis(event.getChangedAt()));

        return contentValues;
    }

}

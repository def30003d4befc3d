/*
 * Reads and writes events stored in SQLite, each joined with its event type. selectSql builds a
 * LEFT JOIN of the event and event-type tables, with every column aliased by its table prefix. The
 * finders append WHERE or ORDER clauses to that text and pass it to the inherited query, which
 * calls resolveColumns once and then fromCursor for each row. Both mappers cache column indexes,
 * so they must be resolved against the same joined cursor they then read. Writes go through upsert
 * inside the inherited insertAll transaction.
 */
package com.ixrovel.dev.android.moon.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrovel.dev.android.moon.database.SqlIdentifiers;
import com.ixrovel.dev.android.moon.database.mapper.EntityMapper;
import com.ixrovel.dev.android.moon.database.schema.EventColumn;
import com.ixrovel.dev.android.moon.database.schema.EventTypeColumn;
import com.ixrovel.dev.android.moon.database.schema.Table;
import com.ixrovel.dev.android.moon.rest.dto.Event;
import com.ixrovel.dev.android.moon.rest.dto.EventType;

import java.util.Calendar;
import java.util.List;

public class EventDao extends SqlDao<Event> {

    private final EntityMapper<Event> eventMapper;
    private final EntityMapper<EventType> eventTypeMapper;
    private final Table eventTable;
    private final Table eventTypeTable;

    public EventDao(SQLiteOpenHelper helper, EntityMapper<Event> eventMapper, EntityMapper<EventType> eventTypeMapper, SqlIdentifiers identifiers) {
        super(helper, identifiers);
        this.eventMapper = eventMapper;
        this.eventTypeMapper = eventTypeMapper;
        eventTable = EventColumn.getEventTable();
        eventTypeTable = EventTypeColumn.getEventTypeTable();
    }

    @Override
    protected Event fromCursor(Cursor cursor) {
        return readEvent(cursor);
    }

    @Override
    protected String selectSql() {
        final String eventAlias = eventTable.getIdentifier();
        final String eventTypeAlias = eventTypeTable.getIdentifier();
        // LEFT JOIN keeps events that have no matching event-type row; for those rows the
        // event-type columns come back null.
        return String.format("SELECT %s FROM `%s` as `%s` LEFT JOIN `%s` as `%s` ON (`%s` = `%s`)",
            selectColumns(eventAlias, eventTable.getColumns()) + ", " + selectColumns(eventTypeAlias, eventTypeTable.getColumns()),
            eventTable.getName(), eventAlias,
            eventTypeTable.getName(), eventTypeAlias,
            identifiers.prefixedColumnName(eventAlias, EventColumn.EVENT_TYPE_ID), identifiers.prefixedColumnName(eventTypeAlias, EventTypeColumn.ID)
        );
    }

    @Override
    protected Table table() {
        return eventTable;
    }

    @Override
    protected void upsert(SQLiteDatabase db, Event item) {
        final ContentValues values = eventMapper.toValues(item);
        // Tries an update keyed on the event id first. If it does not touch exactly one row, the
        // values are inserted, and insertOrThrow raises on a constraint failure so that insertAll
        // rolls back the whole batch.
        final int update = db.update(eventTable.getName(), values, EventColumn.ID.columnName + "= ?", new String[]{String.valueOf(item.getId())});

        if (update != 1) {
            db.insertOrThrow(eventTable.getName(), null, values);
        }
    }

    protected Event readEvent(final Cursor cursor) {
        final Event event = eventMapper.fromCursor(cursor);
        // The event type is read from the same joined row, so this depends on resolveColumns
        // having primed both mappers on this cursor.
        event.setEventType(eventTypeMapper.fromCursor(cursor));
        return event;
    }

    @Override
    protected void resolveColumns(Cursor cursor) {
        // Both mappers must resolve against this cursor because their indexes point at the joined
        // result's prefixed column aliases.
        eventMapper.resolveColumns(cursor);
        eventTypeMapper.resolveColumns(cursor);
    }

    /**
     * BETWEEN is inclusive at both ends. A null Calendar becomes 0 through toMillis, so a null
     * fromWhen matches every stored time from 0 up to toWhen.
     */
    public List<Event> findBetween(Calendar fromWhen, Calendar toWhen) {
        final long from = eventMapper.toMillis(fromWhen);
        final long to = eventMapper.toMillis(toWhen);

        final String eventAlias = eventTable.getIdentifier();
        String sql = String.format("%s WHERE `%s` BETWEEN ? AND ?", selectSql(), identifiers.prefixedColumnName(eventAlias, EventColumn.WHEN));

        return query(sql, new String[]{String.valueOf(from), String.valueOf(to)});
    }

    public Event findLatest() {
        // Latest here means most recently changed (CHANGED_AT descending), not the event with the
        // latest date; the result is null when nothing comes back.
        List<Event> latest = findSorted(EventColumn.CHANGED_AT, Dao.SortOrder.DESC, 1);
        return latest.isEmpty() ? null : latest.get(0);
    }

    /**
     * Returns the earliest event of the given type strictly after afterWhen. It is null when there
     * is none, and also when the query fails, because query reports the error and returns an empty
     * list.
     */
    public Event findNextOfType(long eventTypeId, Calendar afterWhen) {
        final long afterMs = eventMapper.toMillis(afterWhen);
        final String eventAlias = eventTable.getIdentifier();
        String sql = String.format("%s WHERE `%s` = ? AND `%s` > ? ORDER BY `%s` ASC LIMIT 1",
            selectSql(), identifiers.prefixedColumnName(eventAlias, EventColumn.EVENT_TYPE_ID),
            identifiers.prefixedColumnName(eventAlias, EventColumn.WHEN),
            identifiers.prefixedColumnName(eventAlias, EventColumn.WHEN));

        final List<Event> query = query(sql, new String[]{String.valueOf(eventTypeId), String.valueOf(afterMs)});

        return query.isEmpty() ? null : query.get(0);
    }

    /**
     * Null covers both "no row with this id" and a failed query.
     */
    public Event findById(long id) {
        final String eventAlias = eventTable.getIdentifier();
        String sql = String.format("%s WHERE `%s` = ? LIMIT 1",
            selectSql(), identifiers.prefixedColumnName(eventAlias, EventColumn.ID));

        final List<Event> query = query(sql, new String[]{String.valueOf(id)});

        return query.isEmpty() ? null : query.get(0);
    }

}

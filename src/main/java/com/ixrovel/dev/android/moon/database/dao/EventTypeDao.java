/*
 * Reads and writes event types, a single-table counterpart of the event DAO. selectSql selects
 * every event-type column under its prefixed alias. The finders either append a WHERE clause to it
 * or build an equivalent statement, then pass it to the inherited query, which resolves mapper
 * columns once before reading rows. Writes are update-then-insert upserts run inside the insertAll
 * transaction.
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
import com.ixrovel.dev.android.moon.rest.dto.EventType;

import java.util.List;

public class EventTypeDao extends SqlDao<EventType> {

    private final EntityMapper<EventType> eventTypeMapper;
    private final Table table;

    public EventTypeDao(SQLiteOpenHelper helper, EntityMapper<EventType> eventTypeMapper, SqlIdentifiers identifiers) {
        super(helper, identifiers);
        this.eventTypeMapper = eventTypeMapper;
        table = EventTypeColumn.getEventTypeTable();
    }

    @Override
    protected EventType fromCursor(Cursor cursor) {
        return readEventType(cursor);
    }

    @Override
    protected String selectSql() {
        return String.format("SELECT %s FROM `%s` as `%s`",
            selectColumns(table.getIdentifier(), table.getColumns()), table.getName(), table.getIdentifier());
    }

    @Override
    protected Table table() {
        return table;
    }

    @Override
    protected void upsert(SQLiteDatabase db, EventType item) {
        final ContentValues values = eventTypeMapper.toValues(item);
        // Updates by id first and inserts only when the update did not change exactly one row; an
        // insert conflict throws, which makes insertAll roll back.
        final int update = db.update(table.getName(), values, EventColumn.ID.columnName + "= ?", new String[]{String.valueOf(item.getId())});

        if (update != 1) {
            db.insertOrThrow(table.getName(), null, values);
        }
    }

    protected EventType readEventType(final Cursor cursor) {
        return eventTypeMapper.fromCursor(cursor);
    }

    @Override
    protected void resolveColumns(Cursor cursor) {
        eventTypeMapper.resolveColumns(cursor);
    }

    /**
     * Builds one ? per id and binds each id as its decimal string, so the placeholder count and
     * the argument count stay equal. For example, ids [3, 7] with NOT_IN give "NOT IN (?,?)" bound
     * to "3" and "7".
     */
    public List<EventType> findByIds(List<Long> ids, Membership membership) {
        final String alias = table.getIdentifier();
        String sql = String.format("SELECT %s FROM `%s` as `%s` WHERE `%s` %s (%s)",
                selectColumns(alias, table.getColumns()),
                table.getName(), alias, identifiers.prefixedColumnName(alias, EventTypeColumn.ID), membership.operator, placeholders(ids.size()));

        final int size = ids.size();
        String[] selectionArgs = new String[size];
        for (int i = 0; i < size; i++) {
            selectionArgs[i] = ids.get(i).toString();
        }

        return query(sql, selectionArgs);
    }

    /**
     * Most recently changed type by CHANGED_AT, or null if none comes back.
     */
    public EventType findLatest() {
        List<EventType> latest = findSorted(EventTypeColumn.CHANGED_AT, SortOrder.DESC, 1);
        return latest.isEmpty() ? null : latest.get(0);
    }

    /**
     * Rows with a subscription offset of 0 or more are returned; -1 and lower are excluded.
     */
    public List<EventType> findSubscribed() {
        final String alias = table().getIdentifier();
        String sql = selectSql() + String.format(" WHERE `%s` > -1", identifiers.prefixedColumnName(alias, EventTypeColumn.SUBSCRIPTION_OFFSET));
        return query(sql, new String[0]);
    }

    /**
     * Returns types whose local-type column holds a value; readEventType then parses each one with
     * SkyEvent.valueOf.
     */
    public List<EventType> findLocalTyped() {
        final String alias = table().getIdentifier();
        String sql = selectSql() + String.format(" WHERE `%s` IS NOT NULL OR `%s` = ''",
            identifiers.prefixedColumnName(alias, EventTypeColumn.LOCAL_TYPE),
            identifiers.prefixedColumnName(alias, EventTypeColumn.LOCAL_TYPE));
        return query(sql, null);
    }
}

/*
 * Base for converting between entities and SQLite rows. Subclasses cache column indexes in
 * resolveColumns, read rows with them, and write ContentValues keyed by unprefixed column names.
 * Timestamps are stored as epoch milliseconds, with 0 standing for a missing date in both
 * directions.
 */
package com.ixrovel.dev.android.moon.database.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixrovel.dev.android.moon.database.SqlIdentifiers;
import com.ixrovel.dev.android.moon.database.schema.Table;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class EntityMapper<T> {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    /**
     * The table's alias, used to build the prefixed column names that the selects expose.
     */
    protected final String tableAlias;
    protected final SqlIdentifiers identifiers;
    protected final Table table;

    protected EntityMapper(SqlIdentifiers identifiers, Table table) {
        this.identifiers = identifiers;
        this.tableAlias = table.getIdentifier();
        this.table = table;
    }

    /**
     * A null Calendar is stored as 0, and fromMillis turns 0 back into null, so an absent date
     * survives a round trip; a real instant at exactly epoch 0 also reads back as null.
     */
    public long toMillis(Calendar when) {
        return when == null ? 0 : when.getTimeInMillis();
    }

    public Calendar fromMillis(long time) {
        Calendar cal = null;
        if (time != 0) {
            // Returned calendars are set to UTC whatever the device zone is; the instant itself is
            // unchanged.
            cal = Calendar.getInstance(UTC);
            cal.setTimeInMillis(time);
        }
        return cal;
    }

    public abstract ContentValues toValues(T entity);

    public abstract T fromCursor(Cursor cursor);

    public abstract void resolveColumns(Cursor cursor);
}

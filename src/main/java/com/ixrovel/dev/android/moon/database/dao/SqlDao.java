/*
 * Provides the shared SQLite plumbing for the entity DAOs. Subclasses supply the SELECT text, the
 * table, the per-row upsert and the cursor mapping; this class runs the queries, turns each row
 * into an entity and batches writes in one transaction. query keeps a fixed call order on each
 * cursor: resolveColumns once after moveToFirst succeeds, then fromCursor for every row. Read
 * failures are reported and yield an empty or partial list instead of throwing.
 */
package com.ixrovel.dev.android.moon.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrovel.dev.android.moon.database.SqlIdentifiers;
import com.ixrovel.dev.android.moon.database.schema.Column;
import com.ixrovel.dev.android.moon.database.schema.Table;
import com.ixrovel.dev.android.moon.util.ErrorReporter;
import com.ixrovel.dev.android.moon.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class SqlDao<T> implements Dao<T> {

    private static final String TAG = LogUtils.tagFor(SqlDao.class);
    protected final SqlIdentifiers identifiers;
    protected final SQLiteOpenHelper helper;

    protected SqlDao(SQLiteOpenHelper sqLiteOpenHelper, SqlIdentifiers identifiers) {
        helper = sqLiteOpenHelper;
        this.identifiers = identifiers;
    }

    /**
     * Returns amount question marks joined by commas; for example, 3 gives "?,?,?", and 0 or a
     * negative amount gives an empty string.
     */
    protected String placeholders(final int amount) {
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < amount; i++) {
            placeholders.append("?");
            if (i < amount - 1) {
                placeholders.append(",");
            }
        }

        return placeholders.toString();
    }

    // Each column is aliased with its table-prefixed name so joined tables don't clash
    protected String selectColumns(final String tableAlias, final Column[] columns) {
        StringBuilder columnsForSelect = new StringBuilder();
        for (int i = 0, l = columns.length; i < l; ++i) {
            final String tablePrefixColumn = identifiers.prefixedColumnName(tableAlias, columns[i]);
            // Quotes are stripped from the stored column name before it is wrapped in backticks,
            // so each entry reads `alias`.`name` AS `prefixed-name`. These are the same prefixed
            // names the mappers look up in resolveColumns.
            columnsForSelect.append("`").append(tableAlias).append("`.`")
                .append(identifiers.stripQuotes(columns[i].getName())).append("` ")
                .append(" AS `").append(tablePrefixColumn).append("`");

            if (i != l - 1) {
                columnsForSelect.append(", ");
            }
        }
        return columnsForSelect.toString();
    }

    /**
     * Runs every upsert in one transaction. The first exception skips setTransactionSuccessful, so
     * endTransaction rolls back all items and the method returns false without reporting the
     * error. An empty list commits nothing and returns true.
     */
    public boolean insertAll(final List<T> items) {
        boolean result = true;
        SQLiteDatabase db = helper.getWritableDatabase();

        final long start = System.currentTimeMillis();
        db.beginTransaction();
        try {
            for (T item : items) {
                upsert(db, item);
            }
            db.setTransactionSuccessful();
            final long end = System.currentTimeMillis();
            LogUtils.debug(TAG, "Bulk insert for %s records took %s ms", items.size(), end - start);
        } catch (Exception e) {
            result = false;
        } finally {
            db.endTransaction();
        }

        return result;
    }

    protected List<T> query(String sql, String[] args) {
        final long start = System.currentTimeMillis();
        List<T> entities = new ArrayList<T>();
        Cursor cursor = null;
        try {
            // Any failure here or while mapping is passed to ErrorReporter and swallowed; rows
            // already mapped are still returned.
            cursor = helper.getReadableDatabase().rawQuery(sql, args);

            if (cursor.moveToFirst()) {
                // Column indexes are resolved only once, on the first row, because every row of
                // the cursor has the same layout.
                resolveColumns(cursor);
                do {
                    entities.add(fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return entities;
    }

    /**
     * A null sortColumn means no ORDER BY, and a limit of 0 or less means no LIMIT; sortOrder is
     * read only when sortColumn is set. The sort column is prefixed with table()'s alias so it
     * matches the aliases from selectColumns.
     */
    public List<T> findSorted(Column sortColumn, SortOrder sortOrder, int limit) {
        String sql = selectSql();

        if (sortColumn != null) {
            sql += String.format(" ORDER BY `%s` %s", identifiers.prefixedColumnName(table().getIdentifier(), sortColumn), sortOrder.toString());
        }

        if (limit > 0) {
            sql += " LIMIT " + limit;
        }

        return query(sql, null);
    }

    public boolean isEmpty() {
        // Counts rows directly in the table, without the aliased select, and the result stays true
        // if no row comes back. rawQuery sits outside the try, so a failure while opening the
        // query propagates to the caller.
        String sql = String.format("SELECT COUNT(*) AS `cnt` FROM `%s` LIMIT 1", table().getName());
        boolean result = true;
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, null);
        try {
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(cursor.getColumnIndex("cnt"));
                result = (count == 0);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    public List<T> findAll() {
        return query(selectSql(), null);
    }

    /**
     * Called only after resolveColumns has run on the same cursor.
     */
    protected abstract T fromCursor(Cursor cursor);

    protected abstract String selectSql();


    protected abstract void upsert(SQLiteDatabase db, T item);

    protected abstract Table table();

    protected abstract void resolveColumns(Cursor cursor);
}

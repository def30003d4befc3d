/*
 * Creates and opens the SQLite database holding the event type and event tables through a single
 * lazily created helper. The tables come from the schema classes in a fixed order, event types
 * then events. onCreate builds one CREATE TABLE statement per table from its columns, and an
 * upgrade drops every table and recreates them, which discards all stored rows. Foreign key
 * enforcement is switched on as each connection is configured, on API 16 and above.
 */
package com.ixrovel.dev.android.moon.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.ixrovel.dev.android.moon.database.schema.EventColumn;
import com.ixrovel.dev.android.moon.database.schema.EventTypeColumn;
import com.ixrovel.dev.android.moon.database.schema.Column;
import com.ixrovel.dev.android.moon.database.schema.Table;

public class SkyDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "sky.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Built with the application context, so it holds no activity.
     */
    private static SkyDatabaseHelper instance;

    private SkyDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * synchronized so concurrent first calls cannot create two helpers for the same database file.
     */
    public static synchronized SkyDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SkyDatabaseHelper(
                    context.getApplicationContext()
            );
        }
        return instance;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // setForeignKeyConstraintsEnabled is only available from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            db.setForeignKeyConstraintsEnabled(true);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Table[] tables = getTables();
        for (final Table table : tables) {
            db.execSQL(buildCreateTableSql(table));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) {
            return;
        }
        final Table[] tables = getTables();
        for (final Table table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + table.getName());
        }
        onCreate(db);
    }

    /**
     * For a table "events" with columns id "INTEGER PRIMARY KEY" and name "TEXT", this builds
     * CREATE TABLE `events` (id INTEGER PRIMARY KEY, name TEXT). The separator goes only between
     * columns.
     */
    private String buildCreateTableSql(final Table table) {
        final StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE `").append(table.getName()).append("` (");
        final Column[] columns = table.getColumns();
        for (int i = 0, n = columns.length; i < n; i++) {
            final Column column = columns[i];
            sql.append(column.getName()).append(" ").append(column.getDefinition());
            if (i < n - 1) {
                sql.append(", ");
            }
        }
        sql.append(")");
        return sql.toString();
    }

    private Table[] getTables() {
        return new Table[]{
                EventTypeColumn.getEventTypeTable(),
                EventColumn.getEventTable()
        };
    }

}

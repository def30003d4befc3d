/*
 * Lists the event table's columns, each with a backtick-quoted name and an SQL type, and builds
 * the table description from them.
 */
package com.ixrovel.dev.android.moon.database.schema;

public enum EventColumn implements Column {
    /**
     * The backticks quote every name, which lets the SQL keyword `when` serve as a column name.
     */
    ID("`id`", "INTEGER PRIMARY KEY"),
    WHEN("`when`", "INTEGER"),
    JULIAN_DAY("`julian_day`", "DOUBLE"),
    EXTRA("`extra`", "TEXT"),
    EVENT_TYPE_ID("`event_type_id`", "INTEGER"),
    CHANGED_AT("`changed_at`", "INTEGER")
    ;

    public final String columnName;
    public final String columnDefinition;

    EventColumn(String columnName, String columnDefinition) {
        this.columnName = columnName;
        this.columnDefinition = columnDefinition;
    }

    @Override
    public String getName() {
        return columnName;
    }

    @Override
    public String getDefinition() {
        return columnDefinition;
    }

    /**
     * values() returns a new array on each call, in declaration order, so ID comes first.
     */
    public static Column[] getColumns() {
        return EventColumn.values();
    }

    public static Table getEventTable() {
        // The table is named "event", with ID as its primary key.
        return new SimpleTable("event", EventColumn.ID, EventColumn.getColumns());
    }
}

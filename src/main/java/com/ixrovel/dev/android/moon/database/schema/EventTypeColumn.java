/*
 * Lists the event type table's columns, each with a backtick-quoted name and an SQL type, and
 * builds that table's description.
 */
package com.ixrovel.dev.android.moon.database.schema;

public enum EventTypeColumn implements Column {
    /**
     * Declaration order fixes the order that getColumns returns, so ID stays first.
     */
    ID("`id`", "INTEGER PRIMARY KEY"),

    CHANGED_AT("`changed_at`", "INTEGER"),
    LOCAL_TYPE("`local_type`", "TEXT"),

    SUBSCRIPTION_OFFSET("`subscription_offset`", "INTEGER"),

    // информация о событии
    GROUP("`group`", "TEXT"),
    TITLE("`title`", "INTEGER"),
    ICON_TYPE("`icon_type`", "TEXT"),
    DESCRIPTION("`description`", "TEXT");

    public final String columnDefinition;
    public final String columnName;

    EventTypeColumn(String columnName, String columnDefinition) {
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

    public static Column[] getColumns() {
        return EventTypeColumn.values();
    }

    public static Table getEventTypeTable() {
        // The table is named "event_type", with ID as its primary key.
        return new SimpleTable("event_type", ID, getColumns());
    }


}

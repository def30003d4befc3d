/*
 * Describes one table column by its SQL name and definition.
 */
package com.ixrovel.dev.android.moon.database.schema;

public interface Column {
    String getName();

    String getDefinition();
}

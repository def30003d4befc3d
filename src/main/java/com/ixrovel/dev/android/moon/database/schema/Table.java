package com.ixrovel.dev.android.moon.database.schema;

/**
 * A table schema: its name, its ordered columns and a derived identifier.
 */
public interface Table {
    String getName();
    Column[] getColumns();

    /**
     * Возвращает идентификатор таблицы.
     * @return идентификатор
     */
    String getIdentifier();
}

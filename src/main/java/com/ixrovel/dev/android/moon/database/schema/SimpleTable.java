/*
 * Keeps a table's name, primary key column and column array exactly as given, and serves them
 * through the Table interface.
 */
package com.ixrovel.dev.android.moon.database.schema;

/**
 * Класс таблицы, реализующий предопределенный список колонок.
 */
public class SimpleTable implements Table {

    private final String name;
    private final Column primaryKey;
    private final Column[] columns;

    public SimpleTable(String name, Column primaryKey, Column[] columns) {
        this.name = name;
        this.primaryKey = primaryKey;
        // The array is stored without a copy, so later changes made by the caller show through
        // getColumns.
        this.columns = columns;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Column[] getColumns() {
        return columns;
    }

    @Override
    public String getIdentifier() {
        // Gives the decimal text of the name's hashCode, so equal names give equal identifiers;
        // the result may be negative.
        return String.valueOf(name.hashCode());
    }
}

package com.ixrovel.dev.android.moon.database;

import android.text.TextUtils;

import com.ixrovel.dev.android.moon.database.schema.Column;

public class SqlIdentifiers {

    /**
     * Removes every backtick, not only those at the ends.
     */
    public String stripQuotes(String tableName) {
        return tableName.replace("`", "");
    }

    public String prefixedColumnName(String tableName, Column column) {
        // With an empty or null table name, only the bare column name is returned. Otherwise the
        // result is the table name, an underscore and the column name.
        return TextUtils.isEmpty(tableName) ? stripQuotes(column.getName()) :
                tableName + '_' + stripQuotes(column.getName());
    }

}

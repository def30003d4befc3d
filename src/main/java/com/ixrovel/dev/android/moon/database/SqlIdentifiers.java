package com.ixrovel.dev.android.moon.database;

import android.text.TextUtils;

import com.ixrovel.dev.android.moon.database.schema.Column;

public class SqlIdentifiers {

    /**
     * Removes every backtick, not only those at the ends.
     */
    public String stripQuotes(String name) {
        return name.replace("`", "");
    }

    public String prefixedColumnName(String tableAlias, Column column) {
        // With an empty or null table alias, only the bare column name is returned. Otherwise the
        // result is the table alias, an underscore and the column name.
        return TextUtils.isEmpty(tableAlias) ? stripQuotes(column.getName()) :
                tableAlias + '_' + stripQuotes(column.getName());
    }

}

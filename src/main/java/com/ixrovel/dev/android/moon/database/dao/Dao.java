/*
 * Shared query options: Membership carries the SQL operator text for IN / NOT IN filters, and
 * SortOrder names the ORDER BY direction.
 */
package com.ixrovel.dev.android.moon.database.dao;

public interface Dao<T> {

    enum Membership {
        IN("IN"),
        NOT_IN("NOT IN");

        public final String operator;

        private Membership(String operator) {
            this.operator = operator;
        }
    }

    enum SortOrder {
        ASC, DESC;
    }


}

package com.dorlavex.litepal;

import com.dorlavex.litepal.tablemanager.Connector;

import java.util.List;

/**
 * A query being built by LitePal.where(...).order(...), run by find or findFirst.
 */
public class FluentQuery {
    String[] conditions;
    String orderBy;

    /**
     * Column and direction as in SQL, e.g. "stand_key desc".
     */
    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        // A null order leaves the row order to SQLite, and a null limit returns every match.
        return Connector.query(modelClass, conditions, orderBy, null);
    }

    /**
     * The first matching row (lowest id unless an order was given), or null.
     */
    public <T> T findFirst(Class<T> modelClass) {
        // Ordering by id when no order was given makes "first" well defined. Limit "1" fetches a
        // single row.
        List<T> rows = Connector.query(modelClass, conditions, orderBy == null ? "id" : orderBy, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }
}

package com.dorlavex.litepal;

import android.content.Context;

import com.dorlavex.litepal.tablemanager.Connector;

import java.util.List;

/**
 * The SDK's copy of LitePal, the ORM over SQLite it was built on, reduced to the calls the SDK
 * makes (no registry here serves LitePal). assets/litepal.xml names the database, its version and
 * the mapped classes; each mapped class is a table of its own name, with an "id" primary key and
 * one column per field of a plain type. Conditions are a where clause with "?" followed by its
 * values, e.g. where("mac = ?", mac).
 */
public class LitePal {

    /**
     * Keeps the context the database lives in and opens the database. A later call with another
     * context (another Application) closes the old connection first.
     */
    public static void initialize(Context context) {
        // init only drops the old connection. getDatabase reopens it and runs table creation or
        // upgrade, so a bad litepal.xml fails here rather than at the first query.
        Connector.init(context);
        Connector.getDatabase();
    }

    public static FluentQuery where(String... conditions) {
        FluentQuery query = new FluentQuery();
        // The first string is the clause, and the rest are its "?" values in order.
        query.conditions = conditions;
        return query;
    }

    public static int count(Class<?> modelClass) {
        return Connector.count(modelClass);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery().find(modelClass);
    }

    /**
     * The row saved last (highest id), or null for an empty table.
     */
    public static <T> T findLast(Class<T> modelClass) {
        // Ids come from autoincrement and only grow, so "id desc" puts the newest row first.
        return new FluentQuery().order("id desc").findFirst(modelClass);
    }

    /**
     * Deletes every row, or the rows matching the conditions; returns how many went.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Connector.delete(modelClass, conditions);
    }
}

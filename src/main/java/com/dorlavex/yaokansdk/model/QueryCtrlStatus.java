package com.dorlavex.yaokansdk.model;

/**
 * One remote whose state is asked for on "query/status".
 */
public class QueryCtrlStatus {
    /**
     * Pairs a hub's did with one remote's rid; nothing here checks either.
     */
    private String did;
    private String rid;
}

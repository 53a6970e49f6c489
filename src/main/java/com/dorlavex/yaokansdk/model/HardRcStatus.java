package com.dorlavex.yaokansdk.model;

/**
 * Asks the hub ("53" + this JSON) for its stored remotes, or acts on one (ctrlType).
 */
public class HardRcStatus {
    private String rid;
    /**
     * type is the ctrlType number and stays an int in the JSON.
     */
    private int type;

    public HardRcStatus(String rid, int type) {
        this.rid = rid;
        this.type = type;
    }
}

package com.dorlavex.yaokansdk.model;

import com.google.gson.annotations.Expose;
/**
 * A TV set-top-box operator of an area (MsgType.Provider); a remote keeps it as JSON in provider.
 */
public class Operators {
    /**
     * Stored as JSON in a remote's provider, so renamed fields would not read back from JSON
     * already stored.
     */
    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private int bid;
    @Expose
    private int v;
    @Expose
    private int areaId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getBid() {
        return bid;
    }

    public int getV() {
        return v;
    }

    public int getAreaId() {
        return areaId;
    }
}

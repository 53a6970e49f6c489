/*
 * Holds the numeric id and display name of one area from the cloud's reply; both are read-only.
 */
package com.dorlavex.yaokansdk.model;

import com.google.gson.annotations.Expose;
/**
 * A province or city (MsgType.Province / City).
 */
public class Area {
    @Expose
    private int id;
    @Expose
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

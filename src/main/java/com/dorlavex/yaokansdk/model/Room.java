package com.dorlavex.yaokansdk.model;

import com.google.gson.annotations.Expose;
/**
 * A room a remote can be placed in (MsgType.PlaceList).
 */
public class Room {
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

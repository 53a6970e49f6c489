package com.dorlavex.yaokansdk.model;

/**
 * A hub's "updata" report that a remote's room or name changed (MsgType.RoomUpdate).
 */
public class RoomResult {
    private String type;
    private String rid;
    /**
     * room and name carry the new values the hub reported.
     */
    private String room;
    private String name;
}

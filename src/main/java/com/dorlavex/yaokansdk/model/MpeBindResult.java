package com.dorlavex.yaokansdk.model;

/**
 * A hub's "MPE_BIND_RESULT" report on binding a bed (MsgType.MpeBindResult).
 */
public class MpeBindResult {
    private String type;
    private String mac;
    /**
     * result is kept as the hub sent it; this class has no accessors.
     */
    private String result;
}

package com.dorlavex.yaokansdk.model;

/**
 * A hub as exported to JSON; the names match YkDevice's, so the export imports back.
 */
public class JsonDevice {
    /**
     * Renaming a field breaks re-importing exports, since the names must match YkDevice's.
     */
    private String did;
    private String mac;
    private String name;
    private String rf;

    public JsonDevice(String did, String mac, String name, String rf) {
        this.did = did;
        this.mac = mac;
        this.name = name;
        this.rf = rf;
    }
}

package com.dorlavex.yaokansdk.model;

/**
 * The hub's firmware version check reply.
 */
public class CheckVersionResult {
    /**
     * otaversion stays the raw string the hub sent. It is not parsed or compared here.
     */
    private String otaversion;

    public String getOtaversion() {
        return otaversion;
    }
}

package com.dorlavex.yaokansdk.model;

/**
 * The hub's reply on the soft-AP TCP link once it took the register line: its MAC, product key
 * and device type.
 */
public class ApReturn {
    private String mac;
    private String pk;
    /**
     * No setters: these values are only read from the parsed reply.
     */
    private String d_type;

    public String getMac() {
        return mac;
    }

    public String getPk() {
        return pk;
    }

    public String getD_type() {
        return d_type;
    }
}

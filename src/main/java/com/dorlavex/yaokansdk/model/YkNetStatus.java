package com.dorlavex.yaokansdk.model;

/**
 * An "online/<did>" or "offline/<did>" message: status 1 is online.
 */
public class YkNetStatus {
    private String did;
    /**
     * 1 is online. There are no setters, so both fields are filled only when the message is
     * parsed.
     */
    private int status;

    public String getDid() {
        return did;
    }

    public int getStatus() {
        return status;
    }
}

package com.dorlavex.yaokansdk.model;

import com.google.gson.annotations.Expose;
/**
 * A did handed out by the cloud for a hub being configured.
 */
public class DidResult {
    /**
     * Null when the cloud's reply lacks did, so check it before configuring the hub.
     */
    @Expose
    private String did;

    public String getDid() {
        return did;
    }
}

package com.dorlavex.yaokansdk.model;

import com.google.gson.annotations.Expose;
/**
 * Reply of the cloud's init: the MQTT broker the SDK connects to.
 */
public class InitR {
    @Expose
    private String host;
    /**
     * host and port name the broker; port stays 0 if the reply lacks it.
     */
    @Expose
    private int port;

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}

package com.dorlavex.yaokansdk.model;

/**
 * The hub's answer to a code download or delete ("downloadrid" / "delrid") for one remote.
 */
public class DeviceResult {
    private String type;
    private String rid;
    private String result;
    private String mac;

    /**
     * mac is filled in after parsing; it is the only field with a setter.
     */
    public void setMac(String mac) {
        this.mac = mac;
    }
}

package com.dorlavex.yaokansdk.model;

/**
 * The hub's list of the remotes stored on it ("readrid"): one array per remote, rid first.
 */
public class BigAppleCtrlList {
    private String mac;
    /**
     * Each row is one remote, with the rid at index 0. The other entries are untyped.
     */
    private Object[][] data;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public Object[][] getData() {
        return data;
    }
}

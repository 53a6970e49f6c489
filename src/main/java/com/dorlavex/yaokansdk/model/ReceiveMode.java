package com.dorlavex.yaokansdk.model;

/**
 * Puts the hub into a receive mode ("61" + this JSON) for the protocol given by flag.
 */
public class ReceiveMode {
    /**
     * flag and mode are sent as given; nothing here checks them.
     */
    private String flag;
    private String mode;

    public ReceiveMode(String flag, String mode) {
        this.flag = flag;
        this.mode = mode;
    }
}

package com.dorlavex.yaokansdk.model;

/**
 * Firmware update progress of the hub with this MAC, e.g. "45%".
 */
public class ProgressResult {
    private String mac;
    /**
     * progress is text with a percent sign, for example "45%", not a number.
     */
    private String progress;

    public ProgressResult(String mac, String progress) {
        this.mac = mac;
        this.progress = progress;
    }

    public String getMac() {
        return mac;
    }

    public String getProgress() {
        return progress;
    }
}

package com.dorlavex.yaokansdk.model;

/**
 * A learned signal reported by the hub: its type (IR, 433, 315, OTHER) and the encoded data.
 */
public class AppleStudyResult {
    /**
     * type is IR, 433, 315 or OTHER; data stays encoded.
     */
    private String type;
    private String data;

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}

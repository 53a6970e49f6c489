package com.dorlavex.yaokansdk.model;

/**
 * Body of a send-code command ("52"): the remote and the key index, in decimal.
 */
public class HardSendCode {
    private String rid;
    /**
     * index is decimal text, for example "12" for key twelve, not hex.
     */
    private String index;

    public HardSendCode(String rid, String index) {
        this.rid = rid;
        this.index = index;
    }
}

package com.dorlavex.yaokansdk.model;

import com.google.gson.annotations.Expose;
/**
 * One remote of the cloud's remotes list.
 */
public class RcMatch {
    @Expose
    private String rc_id;
    /**
     * order_no is kept as the cloud sent it; nothing here sorts by it.
     */
    @Expose
    private int order_no;

    public String getRc_id() {
        return rc_id;
    }

    public int getOrder_no() {
        return order_no;
    }
}

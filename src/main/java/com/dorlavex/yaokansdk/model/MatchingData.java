/*
 * Holds one matching candidate: the remote's rid and its integer order number from the cloud, both
 * with getters and setters so they can be filled or rewritten.
 */
package com.dorlavex.yaokansdk.model;

import com.google.gson.annotations.Expose;
/**
 * One candidate remote to try while matching.
 */
public class MatchingData {
    @Expose
    private String rid;
    @Expose
    private int orderNo;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }
}

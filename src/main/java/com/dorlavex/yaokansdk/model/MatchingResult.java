/*
 * Pairs the cloud's reported total with the array of MatchingData candidates; result stays null
 * until it is set or filled from the reply.
 */
package com.dorlavex.yaokansdk.model;

import com.google.gson.annotations.Expose;
/**
 * Candidate remotes for a type and brand.
 */
public class MatchingResult {
    @Expose
    private int total;
    @Expose
    private MatchingData[] result;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public MatchingData[] getResult() {
        return result;
    }

    public void setResult(MatchingData[] result) {
        this.result = result;
    }
}

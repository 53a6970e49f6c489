package com.dorlavex.yaokansdk.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The cloud's remotes list for a type and brand.
 */
public class RcMatchResult {
    /**
     * total is as the cloud reports it, not the size of result.
     */
    @Expose
    private int total;
    @Expose
    private List<RcMatch> result;

    public int getTotal() {
        return total;
    }

    public List<RcMatch> getResult() {
        return result;
    }
}

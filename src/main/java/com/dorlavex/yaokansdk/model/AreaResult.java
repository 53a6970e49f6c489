package com.dorlavex.yaokansdk.model;

import com.google.gson.annotations.Expose;
/**
 * The areas below one area id.
 */
public class AreaResult {
    /**
     * Null when the reply has no result array, so callers must check.
     */
    @Expose
    private Area[] result;

    public Area[] getResult() {
        return result;
    }
}

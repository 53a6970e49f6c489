package com.dorlavex.yaokansdk.model;

import com.google.gson.annotations.Expose;
/**
 * The operators of an area.
 */
public class OperatorResult {
    /**
     * Null when the reply has no result array.
     */
    @Expose
    private Operators[] result;

    public Operators[] getResult() {
        return result;
    }
}

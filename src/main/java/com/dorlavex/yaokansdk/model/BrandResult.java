package com.dorlavex.yaokansdk.model;

import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Map;

/**
 * The brands of one remote type (MsgType.Brands), each as the cloud gave it (bid, name...).
 */
public class BrandResult {
    /**
     * Values keep Gson's generic types, so numbers such as a numeric bid arrive as Double.
     */
    @Expose
    private List<Map<String, Object>> result;

    public List<Map<String, Object>> getResult() {
        return result;
    }
}

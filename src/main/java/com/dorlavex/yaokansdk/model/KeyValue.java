package com.dorlavex.yaokansdk.model;

import com.google.gson.annotations.Expose;
/**
 * One entry of the cloud's alias list: the key names it stands for.
 */
public class KeyValue {
    /**
     * Null when the entry has no value array.
     */
    @Expose
    private String[] value;

    public String[] getValue() {
        return value;
    }
}

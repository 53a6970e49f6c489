package com.dorlavex.yaokansdk.model;

import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Map;

/**
 * The remote types the cloud knows (MsgType.Types), each as the cloud gave it (id, name...).
 */
public class DeviceTypeResult {
    /**
     * Values keep Gson's generic types, so numeric ids arrive as Double.
     */
    @Expose
    private List<Map<String, Object>> result;

    public List<Map<String, Object>> getResult() {
        return result;
    }
}

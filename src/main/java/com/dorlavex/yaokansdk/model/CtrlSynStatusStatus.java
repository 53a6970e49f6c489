/*
 * One key/status pair from a hub's report_status, both kept as strings.
 */
package com.dorlavex.yaokansdk.model;

public class CtrlSynStatusStatus {
    private String key;
    private String status;

    public String getKey() {
        return key;
    }

    public String getStatus() {
        return status;
    }
}

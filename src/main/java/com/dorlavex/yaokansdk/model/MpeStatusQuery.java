package com.dorlavex.yaokansdk.model;

import com.google.gson.Gson;

/**
 * Asks the broker ("query/mpe_status") whether a bed bound to a hub is online.
 */
public class MpeStatusQuery {
    private String did;
    private String mac;
    private String duan;
    private String command;

    public MpeStatusQuery(String did, String mac, String duan, String command) {
        this.did = did;
        this.mac = mac;
        this.duan = duan;
        this.command = command;
    }

    public String getJson() {
        // A fresh Gson serializes every field but skips nulls, so an unset field is left out of
        // the query.
        return new Gson().toJson(this);
    }
}

package com.dorlavex.yaokansdk.model;

import com.dorlavex.litepal.crud.LitePalSupport;

/**
 * A hub's power-consumption report for the air conditioner it drives ("powerCon"), kept per hub.
 */
public class AirPower extends LitePalSupport {
    /**
     * Both mac and powerCon are stored by LitePal, one row per hub.
     */
    private String mac;
    private String powerCon;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}

package com.dorlavex.yaokansdk.model;

/**
 * The Wi-Fi network the phone is on, carried by MsgType.WiFiStatus code 0.
 */
public class WifiBean {
    /**
     * NetThread builds this only when the SSID is neither empty nor "<unknown ssid>".
     */
    private String wifiName;

    public WifiBean(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getWifiName() {
        return wifiName;
    }
}

package com.dorlavex.yaokansdk.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Joins Wi-Fi networks through saved profiles (the soft-AP run moves the phone between the hub's
 * hotspot and the home network).
 */
public class WifiSupport {

    public enum WifiCipherType {
        WIFICIPHER_NOPASS, WIFICIPHER_WPA
    }

    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The saved profile for this SSID, or null.
     */
    public static WifiConfiguration isExsits(String ssid, Context context) {
        List<WifiConfiguration> configs = wifi(context).getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Saved SSIDs are stored in double quotes, so Home is compared as "\"Home\"".
                if (("\"" + ssid + "\"").equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    public static WifiConfiguration createWifiConfig(String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        // Quoted, so the platform reads the SSID as text, not hex.
        config.SSID = "\"" + ssid + "\"";
        if (type == WifiCipherType.WIFICIPHER_WPA) {
            // Quoted for the same reason: a passphrase as text, not a hex key.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /**
     * Adds the profile when it is new, then switches to it. True once the switch was accepted,
     * not once the link is up.
     */
    public static boolean addNetWork(WifiConfiguration config, Context context) {
        WifiManager wifiManager = wifi(context);
        int netId = config.networkId;
        // -1 means the profile is not saved yet, as with a new WifiConfiguration; a profile from
        // isExsits keeps its id.
        if (netId == -1) {
            netId = wifiManager.addNetwork(config);
        }
        // Short-circuit: a failed add (-1) tries nothing further. enableNetwork with true disables
        // the other networks, so reconnect goes to this one.
        return netId != -1 && wifiManager.enableNetwork(netId, true) && wifiManager.reconnect();
    }
}

package com.meltanix.bedding.yaokanui;

/**
 * The hub the remote screens work on, set with App.curDid/curMac before the remote list opens
 * (HomeOnlineFragment): SelectDeviceActivity files new remotes under its mac, RcActivity sends
 * key codes through its did.
 */
public class Config {
    private static String did = "";
    private static String mac = "";

    public static void setDid(String did) {
        Config.did = did;
    }

    public static String getDid() {
        return did;
    }

    public static void setMac(String mac) {
        Config.mac = mac;
    }

    public static String getMac() {
        return mac;
    }
}

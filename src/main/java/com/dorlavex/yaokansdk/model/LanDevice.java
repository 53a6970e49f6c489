package com.dorlavex.yaokansdk.model;

/**
 * A hub seen on the local network (found by EspTouch), by MAC.
 */
public class LanDevice {
    private String mac;
    private String did;

    public LanDevice(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public String getDid() {
        return did;
    }

    /**
     * The same hub as a YkDevice, on the LAN.
     */
    public YkDevice transToDevice() {
        // The copy takes this hub's current mac and did and is marked as on the LAN.
        YkDevice device = new YkDevice();
        device.setMac(mac);
        device.setDid(did);
        device.setLan(true);
        return device;
    }
}

package com.dorlavex.yaokansdk.model;

/**
 * The hub's hardware report (MsgType.DeviceInfo), decoded from its JSON: mac, ip, Wi-Fi signal
 * and voice volume.
 */
public class HardInfo {
    private String mac;
    private String ip;
    private String signal;
    /**
     * All values stay the strings reported; voice_num is not parsed into a number.
     */
    private String voice_num;

    public String getVoice_num() {
        return voice_num;
    }
}

package com.dorlavex.yaokansdk.model;

/**
 * The register line sent to the hub over the soft-AP TCP link ("42" + YKTools mode 5 of this
 * bean's JSON): the MQTT broker it is to use, the network to join, its did and the user.
 */
public class SoftApRegister {
    private String host;
    /**
     * port is kept as a string, so it goes into the JSON quoted. The constructor checks none of
     * the values.
     */
    private String port;
    private String ssid;
    private String psw;
    private String did;
    private String uid;

    public SoftApRegister(String host, String port, String ssid, String psw, String did, String uid) {
        this.host = host;
        this.port = port;
        this.ssid = ssid;
        this.psw = psw;
        this.did = did;
        this.uid = uid;
    }
}

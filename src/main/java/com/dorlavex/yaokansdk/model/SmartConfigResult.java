/*
 * Carries the outcome fields of one run: a success flag, the hub's mac, did and ip, and an error
 * code. Each field has a plain getter and setter. errcode defaults to 0 and the strings to null
 * until set, so a caller must check result before trusting mac.
 */
package com.dorlavex.yaokansdk.model;

/**
 * Outcome of an EspTouch configuration run (MsgType.SmartConfigResult). On failure mac carries
 * the reason.
 */
public class SmartConfigResult {
    private boolean result;
    private String mac;
    private String did;
    private String ip;
    private int errcode;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }
}

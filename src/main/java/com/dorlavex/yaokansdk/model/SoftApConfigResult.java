/*
 * A mutable holder for one configuration outcome. It has five fields, each with its own getter and
 * setter, and a toString that prints all of them.
 */
package com.dorlavex.yaokansdk.model;

/**
 * Outcome of a soft-AP configuration run (MsgType.SoftApConfigResult).
 */
public class SoftApConfigResult {
    private boolean result;
    private String mac;
    private String did;
    private String msg;
    /**
     * Stays 0 until set, so an unfilled bean reads result false, errCode 0 and null strings.
     */
    private int errCode;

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

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    @Override
    public String toString() {
        // Concatenation turns a null string into the text null, so an unset mac prints as
        // mac='null'.
        return "SoftApConfigResult{result=" + result + ", mac='" + mac + "', did='" + did
                + "', msg='" + msg + "', errCode=" + errCode + "}";
    }
}

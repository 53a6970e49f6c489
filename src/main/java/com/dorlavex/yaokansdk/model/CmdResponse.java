/*
 * Holds the broker's answer to one command: a success flag, a numeric code and a message, plus a
 * key that can only be set from outside.
 */
package com.dorlavex.yaokansdk.model;

/**
 * The broker's answer to a command, on "down/<did>".
 */
public class CmdResponse {
    private boolean success;
    private int code;
    private String msg;
    private String key;

    public boolean getSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setKey(String key) {
        this.key = key;
    }
}

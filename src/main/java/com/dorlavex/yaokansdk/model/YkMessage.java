package com.dorlavex.yaokansdk.model;

/**
 * What the SDK hands its listeners with each MsgType: a code (0 for success), a message, and
 * optionally a data object and the MAC of the hub it came from.
 */
public class YkMessage {
    private int code;
    private String msg;
    private Object data;
    private String mac;

    /**
     * Leaves code 0 (success) and every other field null.
     */
    public YkMessage() {
    }

    public YkMessage(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public YkMessage(int code, String msg, Object data) {
        this(code, msg);
        this.data = data;
    }

    /**
     * Each constructor adds one field to the one before it. mac stays null when no hub is
     * concerned, as in NetThread's reports.
     */
    public YkMessage(int code, String msg, Object data, String mac) {
        this(code, msg, data);
        this.mac = mac;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public String toString() {
        return "YkMessage{code=" + code + ", msg='" + msg + "', data=" + data + ", mac='" + mac + "'}";
    }
}

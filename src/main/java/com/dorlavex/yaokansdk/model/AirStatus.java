package com.dorlavex.yaokansdk.model;

/**
 * An air conditioner's reported state (MsgType.CtrlStatus): power, and mode, speed, temperature,
 * vertical and horizontal swing in words.
 */
public class AirStatus {
    private boolean open;
    /**
     * Null until set. The array is handed out and taken as is, not copied.
     */
    private String[] status;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String[] getStatus() {
        return status;
    }

    public void setStatus(String[] status) {
        this.status = status;
    }
}

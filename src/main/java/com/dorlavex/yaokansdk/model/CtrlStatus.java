package com.dorlavex.yaokansdk.model;

import java.util.Objects;

/**
 * A remote stored on the hub and its status (MsgType.AppleCtrlList); one entry per rid.
 */
public class CtrlStatus {
    private String rid;
    private int status;

    public CtrlStatus(String rid, int status) {
        this.rid = rid;
        this.status = status;
    }

    public String getRid() {
        return rid;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Equality and hash use rid only. Two entries with the same rid but different status are
     * equal, so a set keeps one per rid.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(rid, ((CtrlStatus) o).rid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rid);
    }
}

package com.dorlavex.yaokansdk.model;

/**
 * A hub's "report_status" for one remote: key/status pairs such as power and ac_status.
 */
public class CtrlSynStatus {
    private String rc_id;
    /**
     * One key/status pair per entry, for example power or ac_status.
     */
    private CtrlSynStatusStatus[] status;

    public String getRc_id() {
        return rc_id;
    }

    public CtrlSynStatusStatus[] getStatus() {
        return status;
    }
}

package com.dorlavex.yaokansdk.model;

/**
 * A hub's "MPE_STATUS_REPORT" on a bound bed (MsgType.MpeStatusReport).
 */
public class MpeStatusReport {
    private String type;
    private String mac;
    /**
     * status is the bound bed's state text as the hub sent it.
     */
    private String status;
}

package com.dorlavex.yaokansdk.model;

import com.dorlavex.litepal.crud.LitePalSupport;

/**
 * One entry of the SDK's error log: where it came from, what was said, and when (ms).
 */
public class CrashLog extends LitePalSupport {
    private String type;
    private String msg;
    /**
     * time is in milliseconds, as given by the caller.
     */
    private long time;

    public CrashLog(String type, String msg, long time) {
        this.type = type;
        this.msg = msg;
        this.time = time;
    }

    /**
     * No-argument constructor for LitePal, which needs one to rebuild rows it reads back.
     */
    CrashLog() {
    }
}

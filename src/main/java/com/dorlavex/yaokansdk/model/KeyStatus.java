package com.dorlavex.yaokansdk.model;

import com.dorlavex.litepal.crud.LitePalSupport;

/**
 * Stored key state of a remote, by rid; removed with the remote.
 */
public class KeyStatus extends LitePalSupport {
    /**
     * Rows are tied to their remote by rid alone.
     */
    private String rid;
}

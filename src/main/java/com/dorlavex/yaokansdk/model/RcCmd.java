package com.dorlavex.yaokansdk.model;

import com.google.gson.annotations.Expose;
import com.dorlavex.litepal.crud.LitePalSupport;

/**
 * One key of a remote, stored with the remote's uuid. value is the key's code name (the key of
 * the cloud's rc_command map); stand_key 1 marks a standard key.
 */
public class RcCmd extends LitePalSupport {
    @Expose
    private String name;
    @Expose
    private String value;
    /**
     * stand_key 1 marks a standard key; any other value does not.
     */
    @Expose
    private int stand_key;
    @Expose
    private int order_no;
    private String rid;
    private String uuid;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getStand_key() {
        return stand_key;
    }

    public int getOrder_no() {
        return order_no;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}

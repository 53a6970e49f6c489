package com.dorlavex.yaokansdk.model;

/**
 * Body of a delete-remote command ("54"): the remote and the delete code.
 */
public class HardDeleteRc {
    private String rid;
    private String code;

    /**
     * Both values go into the body as given; nothing is checked.
     */
    public HardDeleteRc(String rid, String code) {
        this.rid = rid;
        this.code = code;
    }
}

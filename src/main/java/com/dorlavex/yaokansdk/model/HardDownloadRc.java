package com.dorlavex.yaokansdk.model;

/**
 * Body of a download-remote command ("51"): the remote's id and name.
 */
public class HardDownloadRc {
    private String rid;
    private String name;

    /**
     * Both values go into the body as given; nothing is checked.
     */
    public HardDownloadRc(String rid, String name) {
        this.rid = rid;
        this.name = name;
    }
}

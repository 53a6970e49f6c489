package com.dorlavex.yaokansdk.model;

/**
 * Starts learning one key of a remote on the hub ("56" + YKTools mode-5 JSON of rid, remote type
 * and key name); the hub answers with the learned signal (IR, 433, 315 or OTHER).
 */
public class BigAppleStudy {
    private String rid;
    private String type;
    private String key;

    public BigAppleStudy(String rid, String type, String key) {
        this.rid = rid;
        this.type = type;
        this.key = key;
    }

    public String getStudyCode() {
        // rid "r1", type "7" and key "power" give "56" followed by the encoded JSON holding those
        // three names.
        return "56" + BigAppleTreaty.encode(new String[]{"rid", rid, "type", type, "key", key});
    }
}

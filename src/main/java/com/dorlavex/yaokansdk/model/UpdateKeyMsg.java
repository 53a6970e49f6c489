package com.dorlavex.yaokansdk.model;

/**
 * Tells the broker ("cache/update") that the learned remote with this id has a new key.
 */
public class UpdateKeyMsg {
    private String id;
    private String key;

    /**
     * Both values are stored as given; neither is checked here.
     */
    public UpdateKeyMsg(String id, String key) {
        this.id = id;
        this.key = key;
    }
}

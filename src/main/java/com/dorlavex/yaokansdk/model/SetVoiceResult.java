package com.dorlavex.yaokansdk.model;

/**
 * The hub's answer to a volume change ("set_volume").
 */
public class SetVoiceResult {
    private String type;
    /**
     * result is the hub's answer text, kept as given.
     */
    private String result;
}

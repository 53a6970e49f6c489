package com.dorlavex.yaokansdk.esptouch;

/**
 * Told of each hub that answered, while the task still runs.
 */
public interface IEsptouchListener {
    /**
     * Runs on the task's receiver thread, once per hub MAC.
     */
    void onEsptouchResultAdded(IEsptouchResult result);
}

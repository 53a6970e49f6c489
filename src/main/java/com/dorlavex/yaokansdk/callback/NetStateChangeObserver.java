package com.dorlavex.yaokansdk.callback;

import com.dorlavex.yaokansdk.model.NetworkType;

/**
 * Told by NetStateChangeReceiver when the phone loses or gets a network.
 */
public interface NetStateChangeObserver {
    void onNetDisconnected();

    /**
     * Only a connect carries the network type; a disconnect carries none.
     */
    void onNetConnected(NetworkType type);
}

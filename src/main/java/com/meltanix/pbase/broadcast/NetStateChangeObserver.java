/*
 * Callback contract receiving network disconnect events and connect events carrying the network
 * type.
 */
package com.meltanix.pbase.broadcast;

public interface NetStateChangeObserver {
    void onNetDisconnected();

    void onNetConnected(NetworkType networkType);
}

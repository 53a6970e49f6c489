package com.meltanix.pbase.broadcast;

/**
 * The kind of connection a NetStateChangeObserver is told about.
 */
public enum NetworkType {
    NETWORK_WIFI,
    NETWORK_4G,
    NETWORK_3G,
    NETWORK_2G,
    /**
     * Also given for a connected network that is neither Wi-Fi nor mobile; a lost network goes to
     * onNetDisconnected instead.
     */
    NETWORK_NO
}

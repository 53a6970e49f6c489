package com.dorlavex.yaokansdk.model;

/**
 * The kind of network the phone is on, as reported to NetStateChangeObserver.
 */
public enum NetworkType {
    /**
     * OTHER covers any connected network that is neither Wi-Fi nor mobile.
     */
    WIFI, MOBILE, OTHER
}

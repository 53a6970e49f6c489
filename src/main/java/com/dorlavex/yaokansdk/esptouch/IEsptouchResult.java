package com.dorlavex.yaokansdk.esptouch;

import java.net.InetAddress;

/**
 * One answer of an EsptouchTask: a hub that joined (its MAC as bssid, its address), or, when
 * none did, a failed result that says whether the task was interrupted.
 */
public interface IEsptouchResult {
    boolean isSuc();

    /**
     * The hub's MAC, twelve lower-case hex digits.
     */
    String getBssid();

    /**
     * Only the failed result of an interrupted run is cancelled; answers from hubs never are.
     */
    boolean isCancelled();

    InetAddress getInetAddress();
}

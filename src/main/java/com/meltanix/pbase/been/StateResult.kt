package com.meltanix.pbase.been

import java.net.InetAddress

/**
 * What a Wi-Fi provisioning screen found out about the phone's Wi-Fi: whether it can go on
 * (enable), the tip to show (message), and the network's name, raw name bytes, BSSID, band and
 * the phone's address on it.
 */
class StateResult {
    var message: CharSequence? = null
    /**
     * True by default: going on is allowed unless a check turns it off.
     */
    var enable = true
    var wifiConnected = false
    var is5G = false
    var address: InetAddress? = null
    var ssid: String? = null
    var ssidBytes: ByteArray? = null
    var bssid: String? = null
}

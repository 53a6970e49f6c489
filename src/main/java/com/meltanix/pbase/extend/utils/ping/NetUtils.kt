/*
 * Asks ConnectivityManager for the active network's capabilities; IpUtils reads 0 as no network
 * and returns "" without trying any service.
 */
package com.meltanix.pbase.extend.utils.ping

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * The phone's network for PingStatueBeen.statue: 0 none, 1 Wi-Fi, 2 another (mobile, ethernet).
 */
object NetUtils {
    fun getNetworkState(context: Context): Int {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return 0
        return when {
            // A network without internet capability counts as none even on Wi-Fi, so 1 and 2 mean
            // a usable link.
            !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> 0
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 1
            else -> 2
        }
    }
}

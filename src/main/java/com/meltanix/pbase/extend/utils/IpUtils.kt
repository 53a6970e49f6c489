package com.meltanix.pbase.extend.utils

import android.content.Context
import com.meltanix.pbase.Config
import com.meltanix.pbase.extend.utils.ping.NetUtils
import java.net.HttpURLConnection
import java.net.URL

/**
 * The phone's public (outside) IP address, as web services that echo the caller's address see it.
 */
object IpUtils {
    /** Services answering with the caller's address as plain text, tried in this order. */
    private val IP_SERVICES = arrayOf(
        "https://api.ipify.org",
        "https://ifconfig.me/ip",
        "https://icanhazip.com"
    )
    private val IPV4 = Regex("""\b(?:\d{1,3}\.){3}\d{1,3}\b""")

    /**
     * Asks the service at [index] and, when it fails or answers no address, the next ones. Blocks
     * (call it off the main thread); "" without a network or when no service answers.
     */
    fun getOutNetIP(context: Context, index: Int): String {
        // The recursion ends after the last service. With no network it returns before any request
        // is made.
        if (index >= IP_SERVICES.size || NetUtils.getNetworkState(context) == 0) {
            return ""
        }
        try {
            val connection = URL(Config.url(IP_SERVICES[index])).openConnection() as HttpURLConnection
            // Each service gets up to 5 s to connect and 5 s to read, so three failing services
            // can block for about 30 s.
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            try {
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    val body = connection.inputStream.bufferedReader().use { it.readText() }
                    // Only the first IPv4 match is taken. A non-200 answer, or one without an IPv4
                    // address, falls through to the next service.
                    IPV4.find(body)?.let { return it.value }
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return getOutNetIP(context, index + 1)
    }
}

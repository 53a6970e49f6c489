/*
 * Runs a four-packet system ping to a fixed host, extracts the average round-trip time from its
 * output, and passes it with the device's network state to registered listeners. Callers use the
 * single shared instance, add a lambda, call pingDresss, and get a PingStatueBeen on the UI
 * thread. Listeners are matched by reference, so removing one needs the same lambda object that
 * was added.
 */
package com.meltanix.pbase.extend.utils.ping

import android.content.Context
import com.meltanix.pbase.extend.runOnUiThread
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class PingUtil private constructor() {
    private var mPingMessageListeners = mutableListOf<(info: PingStatueBeen) -> Unit>()
    fun addPingMessageListener(l: (info: PingStatueBeen) -> Unit) {
        mPingMessageListeners.add(l)
    }

    fun removePingMessageListener(l: (info: PingStatueBeen) -> Unit) {
        mPingMessageListeners.remove(l)
    }

    private fun setErrorMessage(info: PingStatueBeen) {
        runOnUiThread {
            mPingMessageListeners.forEach {
                it(info)
            }
        }
    }

    /**
     * This blocks the calling thread until the ping process closes its output.
     */
    fun pingDresss(context: Context) {
        var process: Process? = null
        try {
            process = Runtime.getRuntime().exec("/system/bin/ping -c 4 www.baidu.com")
            val ipProcess = process!!.inputStream
            val ipReader = InputStreamReader(ipProcess);
            val ipBufferedReader = BufferedReader(ipReader);
            var info = ""
            var result = ""
            ipBufferedReader.forEachLine {
                // 从统计行 "min/avg/max" 中取平均延迟的整数部分
                if (it.contains("avg")) {
                    info = it
                    // For a summary such as "rtt min/avg/max/mdev = 23.456/30.123/40.000/5.000
                    // ms", the first slash at or after index 20 ends the min value, so start is 30
                    // and end is the dot at 32, giving "30".
                    val start = info.indexOf("/", 20) + 1
                    val end = info.indexOf(".", start)
                    result = info.substring(start, end)
                }
            }
            // When there is no summary line or no network, listeners get an empty delay with state
            // 0.
            if (result.isEmpty() || NetUtils.getNetworkState(context) == 0) {
                setErrorMessage(PingStatueBeen("", 0))
                return
            }
            setErrorMessage(PingStatueBeen(result, NetUtils.getNetworkState(context)))
        } catch (err: IOException) {
            err.printStackTrace()
        }
    }
    companion object {
        @Volatile
        private var sharedInstance: PingUtil? = null
        val instance: PingUtil
            get() {
                // The volatile field and the second null check inside the lock make sure only one
                // instance is created across threads.
                if (sharedInstance == null) {
                    synchronized(this) {
                        if (sharedInstance == null) {
                            sharedInstance = PingUtil()
                        }
                    }
                }
                return sharedInstance!!
            }
    }

}

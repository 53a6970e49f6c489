/*
 * A timer task that calls the fragment's findIp on the UI thread each time it fires.
 */
package com.meltanix.bedding.beddings.ble.mpe.ctobfragment

import com.meltanix.pbase.extend.runOnUiThread
import java.util.TimerTask

class ReconnectTask(val fragment : MPECTBSmartAdaptByWIFIFragment) : TimerTask() {
    override fun run() {
        runOnUiThread {
            fragment.findIp()
        }
    }
}

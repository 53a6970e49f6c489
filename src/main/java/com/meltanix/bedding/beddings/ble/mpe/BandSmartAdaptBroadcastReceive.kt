/*
 * Receives broadcasts and passes a non-empty "msg" string extra to the listener given through
 * setStatusChangeListener.
 */
package com.meltanix.bedding.beddings.ble.mpe

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BandSmartAdaptBroadcastReceive : BroadcastReceiver() {
    private lateinit var mStatueChangedListeners: (String?) -> Unit
    override fun onReceive(context: Context?, intent: Intent?) {
        val msg = intent?.getStringExtra("msg")
        if (!msg.isNullOrEmpty()) {
            // This throws if no listener was set first.
            mStatueChangedListeners(msg)
        }
    }

    fun setStatusChangeListener(l: (String?) -> Unit) {
        mStatueChangedListeners = l
    }
}

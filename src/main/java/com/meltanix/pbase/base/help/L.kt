package com.meltanix.pbase.base.help

import android.util.Log

/**
 * The app's logger: android.util.Log under a tag, with a default tag for one-argument calls.
 */
object L {
    private const val TAG = "bedding"

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun e(tag: String, msg: String, tr: Throwable? = null) {
        Log.e(tag, msg, tr)
    }
}

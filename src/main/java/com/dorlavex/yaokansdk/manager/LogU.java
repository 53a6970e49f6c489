package com.dorlavex.yaokansdk.manager;

import android.util.Log;

/**
 * Information-level log of the configuration steps.
 */
class LogU {
    static void i(String tag, String msg) {
        // A null message is logged as the text "null".
        Log.i(tag, String.valueOf(msg));
    }
}

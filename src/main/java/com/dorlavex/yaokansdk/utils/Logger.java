package com.dorlavex.yaokansdk.utils;

import android.util.Log;

/**
 * The SDK's log, under the tag "YKK" unless a tag is given.
 */
public class Logger {
    private static final String TAG = "YKK";

    /**
     * Without a tag the message goes under "YKK".
     */
    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        // String.valueOf turns a null msg into "null" before Log gets it.
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}

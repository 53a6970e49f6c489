/*
 * Stand-in for iFlytek MSC (com.iflytek.cloud), the vendor speech engine (wake word and offline
 * grammar recognition), which no registry here serves: only the members this app calls.
 * The engine itself cannot be had: see SpeechRecognizer and VoiceWakeuper.
 */
package com.iflytek.cloud;

import android.content.Context;

/** The engine's process-wide set-up, made once with the app's parameters ("appid=..."). */
public class SpeechUtility {
    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        // Context and params are ignored here, unlike the real engine, which sets itself up with
        // the appid from params.
        utility = new SpeechUtility();
        return utility;
    }
}

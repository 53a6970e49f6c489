/*
 * Stand-in for iFlytek MSC (com.iflytek.cloud), the vendor speech engine (wake word and offline
 * grammar recognition), which no registry here serves: only the members this app calls.
 * There is no engine behind it and it hears no audio: it keeps the parameters it is given and a
 * wake-up session listens (keep_alive) until words come through StandInEar, which it takes as the
 * wake word.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Wake-word listening; one wakeuper per process, which getWakeuper returns until destroyed. */
public class VoiceWakeuper {
    private static VoiceWakeuper wakeuper;

    private final Map<String, String> params = new HashMap<>();
    private WakeuperListener listening;

    private VoiceWakeuper() {
    }

    public static synchronized VoiceWakeuper createWakeuper(Context context, final InitListener listener) {
        if (wakeuper == null) wakeuper = new VoiceWakeuper();
        if (listener != null) SpeechRecognizer.MAIN.post(() -> listener.onInit(ErrorCode.SUCCESS));
        return wakeuper;
    }

    public static synchronized VoiceWakeuper getWakeuper() {
        return wakeuper;
    }

    public boolean setParameter(String key, String value) {
        return SpeechRecognizer.setParameter(params, key, value);
    }

    public int startListening(final WakeuperListener listener) {
        // Only keeps the listener and opens no audio, unlike the real engine, which starts
        // recording here.
        listening = listener;
        return ErrorCode.SUCCESS;
    }

    /** The wake word is heard: the session listening gets the engine's wake-up result; false if none listens. */
    boolean wake() {
        WakeuperListener listener = listening;
        if (listener == null) return false;
        listener.onResult(new WakeuperResult("{\"sst\":\"wakeup\",\"id\":0,\"score\":1500,\"bos\":0,\"eos\":800}"));
        return true;
    }

    public void stopListening() {
        listening = null;
    }

    public boolean destroy() {
        synchronized (VoiceWakeuper.class) {
            if (wakeuper == this) wakeuper = null;
        }
        listening = null;
        return true;
    }
}

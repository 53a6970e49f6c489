/*
 * Stand-in for iFlytek MSC (com.iflytek.cloud), the vendor speech engine (wake word and offline
 * grammar recognition), which no registry here serves: only the members this app calls.
 * There is no engine behind it: it keeps the parameters it is given, but it hears nothing, so a
 * wake-up session ends with a "no speech" error and the wake word is never reported.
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
        listening = listener;
        SpeechRecognizer.MAIN.post(() -> {
            if (listening != listener) return;
            listening = null;
            listener.onError(new SpeechError(SpeechRecognizer.NO_SPEECH, "no speech heard"));
        });
        return ErrorCode.SUCCESS;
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

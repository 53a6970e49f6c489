/*
 * Stand-in for iFlytek MSC (com.iflytek.cloud), the vendor speech engine (wake word and offline
 * grammar recognition), which no registry here serves: only the members this app calls.
 * There is no engine behind it: it keeps the parameters and grammar it is given and calls its
 * listeners back as the engine does, but it hears nothing, so every listening session ends with a
 * "no speech" error and never with a result.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Grammar recognition: build a grammar, then listen for one phrase of it. */
public class SpeechRecognizer {
    /** This stand-in's error codes. */
    static final int NO_GRAMMAR = 1;
    static final int NO_SPEECH = 2;

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Pattern GRAMMAR_NAME = Pattern.compile("grammar\\s+(\\w+)\\s*;");

    private final Map<String, String> params = new HashMap<>();
    private String grammarId;
    private RecognizerListener listening;

    private SpeechRecognizer() {
    }

    /** Callers run on the main thread; the listener hears of the engine being ready afterwards. */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) MAIN.post(() -> listener.onInit(ErrorCode.SUCCESS));
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        return setParameter(params, key, value);
    }

    static boolean setParameter(Map<String, String> params, String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) params.clear();
        else if (value == null) params.remove(key);
        else params.put(key, value);
        return true;
    }

    /**
     * An empty grammar fails at once; otherwise the build ends with the grammar's id, the name
     * its text declares ("grammar call;") or else its type.
     */
    public int buildGrammar(String type, String content, final GrammarListener listener) {
        if (content == null || content.trim().isEmpty()) return NO_GRAMMAR;
        Matcher name = GRAMMAR_NAME.matcher(content);
        final String id = name.find() ? name.group(1) : type;
        grammarId = id;
        if (listener != null) MAIN.post(() -> listener.onBuildFinish(id, null));
        return ErrorCode.SUCCESS;
    }

    /** Without a built grammar nothing starts; otherwise the session ends hearing no speech. */
    public int startListening(final RecognizerListener listener) {
        if (grammarId == null) return NO_GRAMMAR;
        listening = listener;
        MAIN.post(() -> {
            if (listening != listener) return;
            listening = null;
            listener.onError(new SpeechError(NO_SPEECH, "no speech heard"));
        });
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        listening = null;
    }

    public void cancel() {
        listening = null;
    }

    public boolean destroy() {
        listening = null;
        return true;
    }
}

/*
 * Stand-in for iFlytek MSC (com.iflytek.cloud), the vendor speech engine (wake word and offline
 * grammar recognition), which no registry here serves: only the members this app calls.
 * There is no engine behind it and it hears no audio: it keeps the parameters and each grammar it
 * builds (by the name the grammar declares, as the engine keeps them under its build path) and
 * takes the words spoken as text (StandInEar.hear). A session started with a text waiting, or
 * listening when one comes, matches it against the grammar its "local_grammar" names and calls its
 * listener back as the engine does: the speech begins and ends, then the result JSON (each word's
 * text, slot, id and score); a text the grammar does not hold comes back as the grammar's nearest
 * sentence with a low score (the engine always answers with its best path and its confidence), or,
 * where no sentence shares a character with it, as the "no match" error (20005).
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Grammar recognition: build a grammar, then listen for one phrase of it. */
public class SpeechRecognizer {
    /** This stand-in's error codes. */
    static final int NO_GRAMMAR = 1;
    static final int BAD_GRAMMAR = 3;
    static final int NO_MATCH = 20005;
    /** The score of a word heard as the grammar holds it, and of the nearest sentence to a text it does not. */
    static final int SURE = 90;
    static final int UNSURE = 10;

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The grammars built in this process, by name. */
    private static final Map<String, Bnf> GRAMMARS = new HashMap<>();
    /** The session listening now, and the words said before one listened. */
    private static SpeechRecognizer current;
    static String waiting;

    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listening;
    private Bnf grammar;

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
     * An empty grammar fails at once and leaves the grammars built before; a text that is not BNF
     * fails too; otherwise the build ends with the grammar's id, the name its text declares
     * ("!grammar call;").
     */
    public int buildGrammar(String type, String content, final GrammarListener listener) {
        if (content == null || content.trim().isEmpty()) return NO_GRAMMAR;
        final Bnf grammar;
        try {
            grammar = new Bnf(content);
        } catch (IllegalArgumentException e) {
            return BAD_GRAMMAR;
        }
        GRAMMARS.put(grammar.name, grammar);
        if (listener != null) MAIN.post(() -> listener.onBuildFinish(grammar.name, null));
        return ErrorCode.SUCCESS;
    }

    /** Without the grammar "local_grammar" names nothing starts; otherwise it listens for words (StandInEar). */
    public int startListening(final RecognizerListener listener) {
        // The type argument to buildGrammar is ignored here, so only BNF text builds; MSC's
        // buildGrammar tells "bnf" from "abnf" by it.
        grammar = GRAMMARS.get(params.get(SpeechConstant.LOCAL_GRAMMAR));
        if (grammar == null) return NO_GRAMMAR;
        listening = listener;
        current = this;
        if (waiting != null) {
            String text = waiting;
            waiting = null;
            MAIN.post(() -> hear(text));
        }
        return ErrorCode.SUCCESS;
    }

    /** The session listening now, if any. */
    static SpeechRecognizer listening() {
        return current != null && current.listening != null ? current : null;
    }

    /** The words spoken to the session listening: its callbacks as the engine makes them. */
    void hear(String text) {
        RecognizerListener listener = listening;
        if (listener == null) return;
        listening = null;
        current = null;
        listener.onBeginOfSpeech();
        listener.onVolumeChanged(SURE / 3, new byte[0]);
        listener.onEndOfSpeech();
        String result = result(grammar, text);
        if (result == null) listener.onError(new SpeechError(NO_MATCH, "无匹配结果"));
        else listener.onResult(new RecognizerResult(result), true);
    }

    /** The engine's result JSON for the text in that grammar, or null where nothing in it is near. */
    static String result(Bnf grammar, String text) {
        List<Bnf.Word> words = grammar.match(text);
        int score = SURE;
        if (words == null) { // the sentence sharing the most characters with the text, heard unsure
            score = UNSURE;
            int best = 0;
            for (List<Bnf.Word> sentence : grammar.sentences(20000)) {
                int shared = 0;
                for (Bnf.Word word : sentence) for (char c : word.text.toCharArray()) if (text.indexOf(c) >= 0) shared++;
                if (shared > best) {
                    best = shared;
                    words = sentence;
                }
            }
            if (words == null) return null;
        }
        JSONArray ws = new JSONArray();
        try {
            for (Bnf.Word word : words) {
                JSONObject cw = new JSONObject().put("w", word.text).put("sc", score).put("gm", 0);
                if (word.id != null) cw.put("id", word.id);
                ws.put(new JSONObject().put("bg", 0).put("slot", "<" + word.slot + ">").put("cw", new JSONArray().put(cw)));
            }
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0).put("sc", score).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stopListening() {
        // This drops the listener as cancel does, so no result follows; MSC's stopListening ends
        // the recording and still delivers a result.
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

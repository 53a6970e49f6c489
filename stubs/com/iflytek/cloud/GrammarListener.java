/*
 * Stand-in for iFlytek MSC (com.iflytek.cloud), the vendor speech engine (wake word and offline
 * grammar recognition), which no registry here serves: only the members this app calls.
 */
package com.iflytek.cloud;

/** Told when a grammar build ends: the grammar's id, and null, or the error. */
public interface GrammarListener {
    void onBuildFinish(String grammarId, SpeechError error);
}

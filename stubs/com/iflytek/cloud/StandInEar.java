/*
 * Stand-in for iFlytek MSC (com.iflytek.cloud), the vendor speech engine (wake word and offline
 * grammar recognition), which no registry here serves: only the members this app calls.
 */
package com.iflytek.cloud;

/**
 * Not of the engine: the stand-in's ear, where the host puts the words a user says, as text (it
 * hears no audio). Called on the main thread.
 */
public final class StandInEar {
    private StandInEar() {
    }

    /**
     * A recognition session listening takes the words at once; otherwise a wake-up session
     * listening is woken by them (its wake word) and keeps them for the recognition that follows.
     * Returns false where nothing listens.
     */
    public static boolean hear(String text) {
        SpeechRecognizer recognizer = SpeechRecognizer.listening();
        if (recognizer != null) {
            recognizer.hear(text);
            return true;
        }
        VoiceWakeuper wakeuper = VoiceWakeuper.getWakeuper();
        if (wakeuper == null || !wakeuper.wake()) return false;
        SpeechRecognizer.waiting = text;
        return true;
    }
}

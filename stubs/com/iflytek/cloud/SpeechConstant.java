/*
 * Stand-in for iFlytek MSC (com.iflytek.cloud), the vendor speech engine (wake word and offline
 * grammar recognition), which no registry here serves: only the members this app calls.
 * Parameter names and values, as the app's own code also writes them ("params", "engine_type").
 */
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String APPID = "appid";
    /** Setting it to null clears every parameter. */
    public static final String PARAMS = "params";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String TYPE_LOCAL = "local";
    public static final String TYPE_CLOUD = "cloud";
    public static final String RESULT_TYPE = "result_type";
    public static final String TEXT_ENCODING = "text_encoding";
    public static final String AUDIO_FORMAT = "audio_format";
    public static final String ASR_AUDIO_PATH = "asr_audio_path";
    public static final String LOCAL_GRAMMAR = "local_grammar";
    public static final String MIXED_THRESHOLD = "mixed_threshold";
}

/*
 * Stand-in for iFlytek MSC (com.iflytek.cloud), the vendor speech engine (wake word and offline
 * grammar recognition), which no registry here serves: only the members this app calls.
 */
package com.iflytek.cloud.util;

import android.content.Context;

/** Where the engine finds its resources (wake word, recognition model) and builds its grammars. */
public class ResourceUtil {
    public static final String ASR_RES_PATH = "asr_res_path";
    public static final String GRM_BUILD_PATH = "grm_build_path";

    public enum RESOURCE_TYPE {
        assets
    }

    /** The path of a resource the app ships, e.g. assets "asr/common.jet". */
    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return "file:///android_asset/" + path;
    }
}

package com.dorlavex.yaokansdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * One shared Gson; a Gson instance can be used from several threads.
 */
public class JsonUtil {
    /**
     * Reads only the fields marked @Expose: the beans' local state stays out, and RemoteCtrl's
     * rc_command (a list in the bean, a map in the cloud's JSON) is left to RemoteCtrl.parseJs.
     */
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * Parses json into the given type. Throws on an empty text as on malformed JSON, so a
     * missing reply is an error for the caller, not a null.
     */
    public static <T> T parseObjecta(String json, Type type) {
        // Whitespace-only text counts as empty, so "  " throws too.
        if (json == null || json.trim().isEmpty()) {
            throw new IllegalArgumentException("empty json");
        }
        // Malformed JSON throws Gson's JsonSyntaxException, a RuntimeException.
        return GSON.fromJson(json, type);
    }
}

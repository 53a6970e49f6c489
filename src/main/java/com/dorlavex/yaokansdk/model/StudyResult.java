package com.dorlavex.yaokansdk.model;

import com.google.gson.annotations.Expose;
/**
 * The id the cloud gave an uploaded learned remote.
 */
public class StudyResult {
    @Expose
    private String id;

    public String getId() {
        return id;
    }
}

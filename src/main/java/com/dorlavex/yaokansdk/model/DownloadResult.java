package com.dorlavex.yaokansdk.model;

/**
 * A firmware download report: "start", "sucess", "fail" or "progress:NN%".
 */
public class DownloadResult {
    /**
     * Compare exactly as spelled, "sucess". In "progress:NN%" the percentage follows the colon.
     */
    private String download;

    public String getDownload() {
        return download;
    }
}

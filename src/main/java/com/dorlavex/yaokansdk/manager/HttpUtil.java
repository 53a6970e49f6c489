/*
 * Builds OkHttp requests from parameter lists and runs them synchronously through one shared
 * client. getMethod puts the encoded parameters in the query string and postMethod sends them as a
 * form body. Both go through call, which returns the body text or logs the failure under the given
 * tag.
 */
package com.dorlavex.yaokansdk.manager;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK's REST calls to its cloud. Parameters come as "name=value" strings; values are
 * URL-encoded here (learned codes are Base64). A failed call (no connection, HTTP error) gives
 * null, which the callers turn into error code -2. tag names the method in the log.
 */
class HttpUtil {
    private static final String TAG = "YKHttp";
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * A single client serves every call, so its connection pool and the 10 s connect and 15 s read
     * timeouts are shared.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    String getMethod(String url, List<String> params, String tag) {
        String query = encode(params);
        // No "?" is appended when there are no parameters; a null list gives the bare url.
        return call(new Request.Builder().url(query.isEmpty() ? url : url + "?" + query).get().build(), tag);
    }

    String postMethod(String url, List<String> params, String tag) {
        return call(new Request.Builder().url(url).post(RequestBody.create(FORM, encode(params))).build(), tag);
    }

    private String call(Request request, String tag) {
        try (Response response = CLIENT.newCall(request).execute()) {
            // The body is read before the status check so that a failed call's body can be logged.
            // try-with-resources closes the response afterwards.
            String body = response.body() == null ? null : response.body().string();
            if (!response.isSuccessful()) {
                Log.e(TAG, tag + " HTTP " + response.code() + " " + body);
                return null;
            }
            return body;
        } catch (IOException e) {
            Log.e(TAG, tag + " " + e);
            return null;
        }
    }

    private static String encode(List<String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (String p : params) {
                // A parameter without "=" becomes a name with an empty value, so "debug" is sent
                // as "debug=". Only the first "=" splits, so "k=a=b" sends the value "a=b" as
                // "a%3Db".
                int eq = p.indexOf('=');
                String name = eq < 0 ? p : p.substring(0, eq);
                String value = eq < 0 ? "" : p.substring(eq + 1);
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder applies form encoding, so a space becomes "+" and "+" in Base64
                // becomes "%2B".
                sb.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}

/*
 * Stand-in for AgentWeb (com.just.agentweb), which no registry here serves: only the members this
 * app calls, over android.webkit.WebView.
 */
package com.just.agentweb;

import android.webkit.CookieManager;

public class AgentWebConfig {
    public static void syncCookie(String url, String cookie) {
        CookieManager.getInstance().setCookie(url, cookie);
        CookieManager.getInstance().flush();
    }
}

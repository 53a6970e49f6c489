/*
 * Stand-in for AgentWeb (com.just.agentweb), which no registry here serves: only the members this
 * app calls, over android.webkit.WebView.
 */
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}

/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry here serves:
 * only the members this app calls. Pull-to-refresh itself is AndroidX SwipeRefreshLayout.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}

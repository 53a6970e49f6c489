/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry here serves:
 * only the members this app calls. Pull-to-refresh itself is AndroidX SwipeRefreshLayout.
 */
package com.scwang.smartrefresh.layout.api;

/** What a refresh listener and the default header creator get to work on. */
public interface RefreshLayout {
    RefreshLayout setPrimaryColorsId(int... colorIds);

    RefreshLayout setEnableHeaderTranslationContent(boolean enable);

    RefreshLayout finishRefresh();
}

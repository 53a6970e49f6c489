/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry here serves:
 * only the members this app calls. Pull-to-refresh itself is AndroidX SwipeRefreshLayout.
 */
package com.scwang.smartrefresh.header;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/** The material spinner header; SwipeRefreshLayout draws it, so only its option is kept. */
public class MaterialHeader implements RefreshHeader {
    private boolean showBezierWave;

    public MaterialHeader(Context context) {
    }

    public MaterialHeader setShowBezierWave(boolean show) {
        // Kept but never drawn here, unlike SmartRefreshLayout's MaterialHeader, which shows a
        // wave under its spinner when set.
        showBezierWave = show;
        return this;
    }
}

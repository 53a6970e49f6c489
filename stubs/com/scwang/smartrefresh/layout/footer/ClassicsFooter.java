/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry here serves:
 * only the members this app calls. Pull-to-refresh itself is AndroidX SwipeRefreshLayout.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

/** The "load more" footer; the app never loads more, so only its sizes are kept. */
public class ClassicsFooter implements RefreshFooter {
    private float drawableSize;
    private float textSizeTitle;

    public ClassicsFooter(Context context) {
    }

    public ClassicsFooter setDrawableSize(float size) {
        // Kept only, unlike the real footer, which sizes its icons by it.
        drawableSize = size;
        return this;
    }

    public ClassicsFooter setTextSizeTitle(float size) {
        textSizeTitle = size;
        return this;
    }
}

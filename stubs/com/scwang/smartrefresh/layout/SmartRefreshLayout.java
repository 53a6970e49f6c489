/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry here serves:
 * only the members this app calls. Pull-to-refresh itself is AndroidX SwipeRefreshLayout.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps its content view in a SwipeRefreshLayout: pulling down, or autoRefresh, shows the spinner
 * and calls the OnRefreshListener; finishRefresh hides it.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreater headerCreater;
    private static DefaultRefreshFooterCreater footerCreater;

    private final SwipeRefreshLayout swipe;
    private OnRefreshListener onRefreshListener;
    private boolean enableLoadmore = true;
    private boolean enableAutoLoadmore = true;
    private boolean enableHeaderTranslationContent = true;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipe = new SwipeRefreshLayout(context);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
        // The header and footer the creators return are thrown away here, and only
        // SwipeRefreshLayout's spinner is drawn, whereas SmartRefreshLayout installs them as its
        // header and footer.
        if (headerCreater != null) {
            headerCreater.createRefreshHeader(context, this);
        }
        if (footerCreater != null) {
            footerCreater.createRefreshFooter(context, this);
        }
    }

    public static void setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater creater) {
        headerCreater = creater;
    }

    public static void setDefaultRefreshFooterCreater(DefaultRefreshFooterCreater creater) {
        footerCreater = creater;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child becomes the content inside the swipe view; any further children
        // stay outside it, whereas SmartRefreshLayout takes header, content and footer children.
        View content = getChildAt(0);
        if (content != null) {
            removeView(content);
            swipe.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        addView(swipe, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /** The first colour is the spinner's background, the others its arrow. */
    @Override
    public RefreshLayout setPrimaryColorsId(int... colorIds) {
        if (colorIds.length > 0) {
            swipe.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), colorIds[0]));
        }
        if (colorIds.length > 1) {
            int[] arrow = new int[colorIds.length - 1];
            System.arraycopy(colorIds, 1, arrow, 0, arrow.length);
            swipe.setColorSchemeResources(arrow);
        }
        return this;
    }

    @Override
    public RefreshLayout setEnableHeaderTranslationContent(boolean enable) {
        enableHeaderTranslationContent = enable;
        return this;
    }

    public RefreshLayout setEnableRefresh(boolean enable) {
        swipe.setEnabled(enable);
        return this;
    }

    /**
     * Load-more flags are only stored and never read: this stub has no footer and never loads
     * more, unlike SmartRefreshLayout.
     */
    public RefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    public RefreshLayout setEnableAutoLoadmore(boolean enable) {
        enableAutoLoadmore = enable;
        return this;
    }

    /** Shows the spinner and refreshes as a pull would. */
    public boolean autoRefresh() {
        if (!swipe.isEnabled() || swipe.isRefreshing()) {
            return false;
        }
        swipe.setRefreshing(true);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        swipe.setRefreshing(false);
        return this;
    }

    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                swipe.setRefreshing(false);
            }
        }, delayed);
        return this;
    }
}

package com.meltanix.pbase.base.widget.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of BottomBarTabs of equal width; exactly one is selected (the first one to begin with).
 * A tap on another tab selects it and tells the listener (new and previous position); a tap on
 * the selected tab reports a reselect.
 */
public class BottomBar extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);

        /** For a round centre tab; the tabs here are all plain. */
        void onRoundTabSelected();
    }

    private OnTabSelectedListener mListener;
    private int mCurrentPosition = 0;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomBar addItem(final BottomBarTab tab) {
        // Positions follow the order of adding, 0 first; select and getChildAt rely on the row
        // holding only tabs added here.
        tab.setTabPosition(getChildCount());
        // Only the tab at the current position (0 until a tap moves it) starts selected.
        tab.setSelected(tab.getTabPosition() == mCurrentPosition);
        tab.setOnClickListener(v -> select(tab.getTabPosition()));
        // Zero width with weight 1 splits the row equally among the tabs.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return this;
    }

    private void select(int position) {
        // A tap on the selected tab changes no state and only reports a reselect.
        if (position == mCurrentPosition) {
            if (mListener != null) {
                mListener.onTabReselected(position);
            }
            return;
        }
        // State changes before the listener hears, so a listener reading the bar sees the new tab;
        // onTabSelected comes before onTabUnselected.
        int prePosition = mCurrentPosition;
        mCurrentPosition = position;
        getChildAt(prePosition).setSelected(false);
        getChildAt(position).setSelected(true);
        if (mListener != null) {
            mListener.onTabSelected(position, prePosition);
            mListener.onTabUnselected(prePosition);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    /** White behind the tabs, or nothing (the page shows through). */
    public void setBackgroundWhite(boolean white) {
        setBackgroundColor(white ? Color.WHITE : Color.TRANSPARENT);
    }
}

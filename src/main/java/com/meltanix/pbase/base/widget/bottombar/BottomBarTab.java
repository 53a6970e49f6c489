package com.meltanix.pbase.base.widget.bottombar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of a BottomBar: an icon over a title. Selecting the tab selects both, so an icon given
 * as a selector drawable (state_selected) changes, and the title turns from grey to the accent
 * colour.
 */
public class BottomBarTab extends LinearLayout {

    private static final int TITLE_NORMAL = Color.rgb(0x88, 0x88, 0x88);
    private static final int TITLE_SELECTED = Color.rgb(0x5B, 0x4B, 0x9E);

    /**
     * -1 until a BottomBar's addItem gives the tab its place.
     */
    private int mTabPosition = -1;

    public BottomBarTab(Context context, int icon, CharSequence title) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = dp(4);
        setPadding(0, padding, 0, padding);

        ImageView iconView = new ImageView(context);
        iconView.setImageResource(icon);
        addView(iconView, new LayoutParams(dp(24), dp(24)));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // The selected entry must come first: the first matching state set wins, and the empty set
        // matches any state, so it is the fallback.
        titleView.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{TITLE_SELECTED, TITLE_NORMAL}));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(2);
        addView(titleView, params);
    }

    private int dp(int value) {
        // Rounds half up, e.g. 4 dp at density 2.625 is 10.5 + 0.5, giving 11 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    int getTabPosition() {
        return mTabPosition;
    }

    void setTabPosition(int position) {
        mTabPosition = position;
    }
}

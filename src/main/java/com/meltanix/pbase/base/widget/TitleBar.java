package com.meltanix.pbase.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The screens' title bar: a back image on the left, the title in the middle and the actions on
 * the right. setStatusBarHeight pads it below a translucent status bar.
 */
public class TitleBar extends RelativeLayout {

    /** One button on the right: its text, its image (0 for none) and what a tap does. */
    public interface Action {
        String getText();

        int getDrawable();

        void performAction(View view);
    }

    private final ImageView leftImage;
    private final TextView titleText;
    private final LinearLayout actions;
    private final int barHeight;
    private int statusBarHeight;
    private View.OnClickListener leftClickListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = dp(48);
        leftImage = new ImageView(context);
        leftImage.setPadding(dp(12), dp(12), dp(12), dp(12));
        LayoutParams leftParams = new LayoutParams(barHeight, barHeight);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftImage, leftParams);

        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setTextColor(Color.BLACK);
        titleText.setGravity(Gravity.CENTER);
        titleText.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        titleParams.addRule(CENTER_HORIZONTAL);
        addView(titleText, titleParams);

        actions = new LinearLayout(context);
        LayoutParams actionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        actionParams.addRule(ALIGN_PARENT_RIGHT);
        addView(actions, actionParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(barHeight + statusBarHeight, MeasureSpec.EXACTLY));
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public CharSequence getTitle() {
        return titleText.getText();
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    public int getTitleColor() {
        return titleText.getCurrentTextColor();
    }

    public void setLeftImageResource(int resId) {
        leftImage.setImageResource(resId);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftClickListener = listener;
        leftImage.setOnClickListener(listener);
    }

    public View.OnClickListener getLeftClickListener() {
        return leftClickListener;
    }

    public void setStatusBarHeight(int height) {
        statusBarHeight = height;
        setPadding(getPaddingLeft(), height, getPaddingRight(), getPaddingBottom());
        requestLayout();
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    /** Adds an action button on the right and returns its view. */
    public View addAction(final Action action) {
        View view;
        if (action.getDrawable() != 0) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(action.getDrawable());
            image.setPadding(dp(12), dp(12), dp(12), dp(12));
            view = image;
        } else {
            TextView text = new TextView(getContext());
            text.setText(action.getText());
            text.setTextColor(titleText.getCurrentTextColor());
            text.setGravity(Gravity.CENTER);
            text.setPadding(dp(12), 0, dp(12), 0);
            view = text;
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        actions.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, barHeight));
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

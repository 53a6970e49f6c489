package com.meltanix.bedding.beddings.ble.mpe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A choice that is on or off. A tap switches it and tells the OnSelectorStateListener;
 * switchSelector() in code switches it without telling. Selectors that share a SelectorGroup are
 * exclusive: switching one on switches the group's other one off (quietly).
 * The choice is told apart by its tag (android:tag in the layout).
 */
public class Selector extends FrameLayout {

    public interface OnSelectorStateListener {
        void onStateChange(Selector selector, boolean isSelect);
    }

    private OnSelectorStateListener mListener;
    private SelectorGroup mGroup;

    public Selector(Context context) {
        this(context, null);
    }

    public Selector(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The state switches before the listener is called, so the listener gets the new state.
        setOnClickListener(v -> {
            switchSelector();
            if (mListener != null) {
                mListener.onStateChange(this, isSelected());
            }
        });
    }

    public Selector setOnSelectorStateListener(OnSelectorStateListener listener) {
        mListener = listener;
        return this;
    }

    public Selector setSelectorGroup(SelectorGroup group) {
        mGroup = group;
        return this;
    }

    /** Turns the selector on if it is off, and off if it is on. */
    public void switchSelector() {
        boolean select = !isSelected();
        if (mGroup != null) {
            // The group hears this before the state changes, so it can turn the previous selector
            // off first.
            mGroup.onSelectorSwitched(this, select);
        }
        // setSelected does not go through the click listener, so a switch made in code reaches no
        // OnSelectorStateListener.
        setSelected(select);
    }
}

package com.meltanix.bedding.beddings.wifi.bed.widge;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar whose listener also gets indicatorOffset: the x, from the bar's left edge, of the
 * thumb's left edge, so a value label (as wide as the thumb) can be moved along with it. Progress
 * set in code is reported too, as SeekBar does.
 */
public class IndicatorSeekBar extends SeekBar {

    public interface OnIndicatorSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, float indicatorOffset);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    private OnIndicatorSeekBarChangeListener mListener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    mListener.onProgressChanged(seekBar, progress, indicatorOffset());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    public OnIndicatorSeekBarChangeListener getOnSeekBarChangeListener() {
        return mListener;
    }

    public void setOnSeekBarChangeListener(OnIndicatorSeekBarChangeListener listener) {
        mListener = listener;
    }

    /** Where SeekBar draws the thumb's left edge for the current progress. */
    private float indicatorOffset() {
        Drawable thumb = getThumb();
        int thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();
        float available = getWidth() - getPaddingLeft() - getPaddingRight() - thumbWidth
                + 2 * getThumbOffset();
        float scale = getMax() > 0 ? (float) getProgress() / getMax() : 0;
        return getPaddingLeft() - getThumbOffset() + available * scale;
    }
}

package com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.sandh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar standing upright: 0 at the bottom, max at the top. It draws its own track (the part
 * below the thumb filled) and an oval thumb, and follows the finger vertically.
 * Two kinds of listener: SlideChangeListener (start, each step, release of a drag) and
 * OnIndicatorSeekBarChangeListener, which also hears progress set in code and gets the offset from
 * the bar's top at which a label of mIndicatorWidth px should sit to stay centred on the thumb.
 */
public class VerticalSeekBar extends SeekBar {

    public interface SlideChangeListener {
        void onStart(VerticalSeekBar slideView, int progress);

        void onProgress(VerticalSeekBar slideView, int progress);

        void onStop(VerticalSeekBar slideView, int progress);
    }

    public interface OnIndicatorSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, float indicatorOffset);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private int mInnerProgressWidth;
    private int mThumbWidth;
    private int mThumbHeight;
    private int mIndicatorWidth;
    private SlideChangeListener mSlideChangeListener;
    private OnIndicatorSeekBarChangeListener mIndicatorListener;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mInnerProgressWidth = (int) (4 * density);
        mThumbWidth = mThumbHeight = (int) (20 * density);
        trackPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        progressPaint.setColor(Color.rgb(0x5B, 0x4B, 0x9E));
        thumbPaint.setColor(Color.WHITE);
        thumbStrokePaint.setStyle(Paint.Style.STROKE);
        thumbStrokePaint.setStrokeWidth(2 * density);
        thumbStrokePaint.setColor(Color.rgb(0x5B, 0x4B, 0x9E));
        // SeekBar reports every progress change here, from a drag or from setProgress in code.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mIndicatorListener != null) {
                    mIndicatorListener.onProgressChanged(seekBar, progress, indicatorOffset());
                }
                // onDraw places the thumb from getProgress, so each change needs a redraw.
                invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** Thickness of the track, in px. */
    public void setmInnerProgressWidth(int width) {
        mInnerProgressWidth = width;
        // Relayout because onMeasure's width depends on the track and thumb sizes.
        requestLayout();
        invalidate();
    }

    /** Size of the oval thumb, in px. */
    public void setThumbSize(int width, int height) {
        mThumbWidth = width;
        mThumbHeight = height;
        requestLayout();
        invalidate();
    }

    /** Height in px of the label that follows the thumb (see indicatorOffset). */
    public void setMIndicatorWidth(int width) {
        // Nothing is redrawn; the new height applies from the next progress change.
        mIndicatorWidth = width;
    }

    public void setOnSlideChangeListener(SlideChangeListener listener) {
        mSlideChangeListener = listener;
    }

    /**
     * An overload, not an override: it keeps the listener apart from SeekBar's own.
     */
    public void setOnSeekBarChangeListener(OnIndicatorSeekBarChangeListener listener) {
        mIndicatorListener = listener;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the wider of thumb and track plus padding; the height is 200 dp unless the parent
        // sets it.
        int w = Math.max(mThumbWidth, mInnerProgressWidth) + getPaddingLeft() + getPaddingRight();
        int h = (int) (200 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    /** Top of the track's travel: the thumb's centre at max. */
    private float trackTop() {
        return getPaddingTop() + mThumbHeight / 2f;
    }

    /** Length the thumb's centre travels from 0 (bottom) to max (top). */
    private float trackLength() {
        // Clamped at 0, so a bar shorter than its thumb has no travel instead of a negative one.
        return Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom() - mThumbHeight);
    }

    private float thumbCenterY() {
        // With max 0 the thumb stays at the bottom, and nothing is divided by zero.
        float scale = getMax() > 0 ? (float) getProgress() / getMax() : 0;
        // Padding 0, thumb 60 px, height 600: top 30, length 540; progress 25 of 100 gives 30 +
        // 540 × 0.75 = 435.
        return trackTop() + trackLength() * (1 - scale);
    }

    /** Distance from the bar's top to the top of a label of mIndicatorWidth px centred on the thumb. */
    private float indicatorOffset() {
        // Thumb centre 435 with a 40 px label gives 415.
        return thumbCenterY() - mIndicatorWidth / 2f;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float half = mInnerProgressWidth / 2f;
        float top = trackTop();
        float bottom = top + trackLength();
        float thumbY = thumbCenterY();
        rect.set(cx - half, top, cx + half, bottom);
        canvas.drawRoundRect(rect, half, half, trackPaint);
        // The filled part runs from the thumb down to the bottom, that is, from 0 up to the
        // progress.
        rect.set(cx - half, thumbY, cx + half, bottom);
        canvas.drawRoundRect(rect, half, half, progressPaint);
        rect.set(cx - mThumbWidth / 2f, thumbY - mThumbHeight / 2f,
                cx + mThumbWidth / 2f, thumbY + mThumbHeight / 2f);
        canvas.drawOval(rect, thumbPaint);
        // Fill first and stroke second, so the outline stays on top.
        canvas.drawOval(rect, thumbStrokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar leaves the touch unconsumed, so it can reach the views below.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (mIndicatorListener != null) {
                    mIndicatorListener.onStartTrackingTouch(this);
                }
                if (mSlideChangeListener != null) {
                    // The start callbacks come before the thumb moves, so they get the progress as
                    // it was.
                    mSlideChangeListener.onStart(this, getProgress());
                }
                // The down point already moves the thumb, so a tap jumps straight there.
                trackTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                trackTo(event.getY());
                // fall through: a release ends the drag as a cancel does
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (mIndicatorListener != null) {
                    mIndicatorListener.onStopTrackingTouch(this);
                }
                if (mSlideChangeListener != null) {
                    mSlideChangeListener.onStop(this, getProgress());
                }
                return true;
            default:
                // Other actions are consumed too, so the gesture stays with this bar.
                return true;
        }
    }

    /** Puts the thumb under the finger: y at the track's top gives max, at its bottom 0. */
    private void trackTo(float y) {
        float length = trackLength();
        // Top 30, length 540, finger at y = 165: (570 - 165) / 540 = 0.75, so 75 of 100.
        float scale = length > 0 ? (trackTop() + length - y) / length : 0;
        // A finger above the track gives max and one below it gives 0.
        int progress = Math.round(Math.max(0, Math.min(1, scale)) * getMax());
        // Moves too small to change the rounded progress call nothing; setProgress also reaches
        // the internal listener and, through it, the indicator listener.
        if (progress != getProgress()) {
            setProgress(progress);
            if (mSlideChangeListener != null) {
                mSlideChangeListener.onProgress(this, progress);
            }
        }
    }
}

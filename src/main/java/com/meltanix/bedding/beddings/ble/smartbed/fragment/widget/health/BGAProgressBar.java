/*
 * Keeps a progress value, set from code and clamped, and repaints on each change. onDraw fills the
 * whole grey track inside the padding, then draws the reached part over it at the same height,
 * with a width proportional to progress.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.health;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat, round-ended bar filled from the left to progress percent (0..100). Its fill colour is
 * android:color in the layout (blue by default).
 */
public class BGAProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public BGAProgressBar(Context context) {
        this(context, null);
    }

    public BGAProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The fill colour is read once here; it falls back to the default blue when the layout
        // gives no android:color.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.color});
        reachedPaint.setColor(a.getColor(0, Color.rgb(0x2F, 0x80, 0xED)));
        a.recycle();
        trackPaint.setColor(Color.rgb(0xE6, 0xE6, 0xE6));
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so 150 shows as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float radius = (bottom - top) / 2;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // At 0 only the grey track is drawn.
        if (progress > 0) {
            // The 2 * radius minimum keeps a small progress drawn as a full round cap. For
            // example, a 300 x 10 px bar at 2% would be 6 px wide, so it is drawn 10 px wide
            // instead.
            rect.right = left + Math.max(2 * radius, (right - left) * progress / 100f);
            canvas.drawRoundRect(rect, radius, radius, reachedPaint);
        }
    }
}

/*
 * A custom View that draws everything in onDraw from two fields: status picks the centre mark, and
 * progress sets the sweep of a blue arc over a grey ring. Each setter stores its value and calls
 * invalidate, so the view redraws on the next frame.
 */
package com.meltanix.bedding.beddings.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round download progress of a music item: a ring filled to progress (0..100), with a play mark
 * while it waits (start) and a pause mark while it downloads (starting).
 */
public class CustomCircleProgress extends View {

    public enum Status {
        start,
        starting
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private Status status = Status.start;
    private int progress;

    public CustomCircleProgress(Context context) {
        this(context, null);
    }

    public CustomCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp in pixels, e.g. 9 px at density 3; both ring paints use it.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.rgb(0x2F, 0x80, 0xED));
        markPaint.setColor(Color.WHITE);
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps to 0..100, so 150 becomes 100 and -5 becomes 0, and the arc never sweeps past a
        // full circle.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = ringPaint.getStrokeWidth() / 2;
        // Insets the oval by half the stroke so the stroke's outer edge touches the view bounds
        // rather than being clipped.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise; progress 25 gives 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The mark is a third of the smaller half-size, e.g. 20 px on a 120 by 120 view.
        float r = Math.min(cx, cy) / 3;
        if (status == Status.starting) {
            // Two bars each 2r/3 wide, with a 2r/3 gap centred on cx.
            canvas.drawRect(cx - r, cy - r, cx - r / 3, cy + r, markPaint);
            canvas.drawRect(cx + r / 3, cy - r, cx + r, cy + r, markPaint);
        } else {
            android.graphics.Path play = new android.graphics.Path();
            // A right-pointing triangle, 2r tall, from cx - r/2 to its apex at cx + r.
            play.moveTo(cx - r / 2, cy - r);
            play.lineTo(cx + r, cy);
            play.lineTo(cx - r / 2, cy + r);
            play.close();
            canvas.drawPath(play, markPaint);
        }
    }
}

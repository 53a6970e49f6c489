/*
 * Draws the check state of a Selector over its child layout. onDraw reads isSelected() on each
 * pass, and the setSelected override invalidates the view. A tap, switchSelector(), or a
 * SelectorGroup turning it off therefore all repaint the frame and the circle.
 */
package com.meltanix.bedding.beddings.ble.mpe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * One adapt mode of the smart-adapt screen: its texts come from the layout (children), and it
 * draws a check circle at its right edge, filled with a tick while it is selected, and a frame
 * that turns blue while selected.
 */
public class SmartAdaptSelector extends Selector {

    private static final int SELECTED = Color.rgb(0x2F, 0x80, 0xED);
    private static final int NORMAL = Color.rgb(0xBB, 0xBB, 0xBB);

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public SmartAdaptSelector(Context context) {
        this(context, null);
    }

    public SmartAdaptSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // A FrameLayout skips onDraw by default, so without this the frame and the check circle
        // would never be drawn.
        setWillNotDraw(false);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(2 * density);
        tickPaint.setColor(Color.WHITE);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean on = isSelected();
        // Insetting by half the one-density stroke keeps the frame's line inside the view; at
        // density 2 the rectangle runs from 1 to width - 1.
        float half = density / 2;
        framePaint.setColor(on ? SELECTED : NORMAL);
        canvas.drawRoundRect(half, half, getWidth() - half, getHeight() - half,
                8 * density, 8 * density, framePaint);

        float r = 10 * density;
        // The circle's right edge sits 16dp in from the view's right edge, so its centre is width
        // - 16dp - 10dp.
        float cx = getWidth() - 16 * density - r;
        float cy = getHeight() / 2f;
        circlePaint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
        circlePaint.setStrokeWidth(density);
        circlePaint.setColor(on ? SELECTED : NORMAL);
        canvas.drawCircle(cx, cy, r, circlePaint);
        if (on) {
            // The tick is two strokes, left of centre down to just below centre, then up to the
            // right. At density 2 (r = 20 px) that is (cx-10, cy) to (cx-2.5, cy+6.7) to (cx+10,
            // cy-6.7).
            canvas.drawLine(cx - r / 2, cy, cx - r / 8, cy + r / 3, tickPaint);
            canvas.drawLine(cx - r / 8, cy + r / 3, cx + r / 2, cy - r / 3, tickPaint);
        }
    }
}

package com.meltanix.bedding.yaokanui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A watermark laid over a screen: its text (android:text in the layout) repeated in rows across
 * the whole view, faint and tilted by -30 degrees. It takes no touches, so the screen below works.
 */
public class WaterMarkView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final CharSequence text;

    public WaterMarkView(Context context) {
        this(context, null);
    }

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence t = a.getText(0);
        a.recycle();
        text = t == null ? "" : t;
        paint.setColor(Color.argb(0x30, 0, 0, 0));
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        setClickable(false);
        setFocusable(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text.length() == 0) {
            return;
        }
        String s = text.toString();
        float textWidth = paint.measureText(s);
        float gapX = textWidth + 60 * getResources().getDisplayMetrics().density;
        float gapY = 80 * getResources().getDisplayMetrics().density;
        // the rotated rows must still cover the corners: draw over the diagonal's square
        float diagonal = (float) Math.hypot(getWidth(), getHeight());
        canvas.save();
        canvas.rotate(-30, getWidth() / 2f, getHeight() / 2f);
        float startX = (getWidth() - diagonal) / 2;
        float startY = (getHeight() - diagonal) / 2;
        int row = 0;
        for (float y = startY; y < startY + diagonal; y += gapY, row++) {
            // every other row is shifted by half a gap, like bricks
            for (float x = startX - (row % 2) * gapX / 2; x < startX + diagonal; x += gapX) {
                canvas.drawText(s, x, y, paint);
            }
        }
        canvas.restore();
    }
}

/*
 * setData appends each sample to a deque that is capped at what fits across the view, then draws
 * at once by locking the surface canvas. The surface callbacks toggle surfaceReady, which
 * drawFrame checks before locking. Samples that arrive while running but before the surface exists
 * are kept and drawn later; those sent while stopped are dropped. surfaceChanged redraws the kept
 * samples at the new size.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.health;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayDeque;

/**
 * A scrolling waveform on a grid, like a monitor's trace: each setData adds a sample (0 at the
 * bottom, 100 at the top) at the right edge and moves the older ones left, one step each.
 * Samples are drawn only between start() and stop(), and only while the surface exists.
 */
public class ECGSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final float MAX_VALUE = 100f;
    private static final int BACKGROUND = Color.rgb(0x1B, 0x1B, 0x2F);

    private final Paint gridPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final ArrayDeque<Integer> samples = new ArrayDeque<>();
    private final float step;
    private volatile boolean surfaceReady;
    private boolean running;

    public ECGSurfaceView(Context context) {
        this(context, null);
    }

    public ECGSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // There are 3dp between neighbouring samples, and each grid cell is 8 steps, i.e. 24dp.
        step = 3 * density;
        gridPaint.setColor(Color.rgb(0x33, 0x33, 0x55));
        gridPaint.setStrokeWidth(1);
        linePaint.setColor(Color.rgb(0x27, 0xAE, 0x60));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        getHolder().addCallback(this);
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public void setData(int value) {
        // Values sent while stopped are discarded, not queued for later.
        if (!running) {
            return;
        }
        samples.addLast(value);
        // Example at density 2 (step 6 px) and width 300 px: 300 / 6 + 1 = 51 samples, spanning
        // exactly x = 0 to 300. The max with 1 keeps the newest sample while the width is still 0
        // before layout.
        int capacity = (int) (getWidth() / step) + 1;
        while (samples.size() > Math.max(capacity, 1)) {
            samples.removeFirst();
        }
        drawFrame();
    }

    private void drawFrame() {
        if (!surfaceReady) {
            return;
        }
        SurfaceHolder holder = getHolder();
        // lockCanvas returns null when the surface cannot be drawn on; that frame is then skipped.
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            int w = getWidth();
            int h = getHeight();
            // The whole frame is repainted, because the locked canvas need not keep the previous
            // frame's pixels.
            canvas.drawColor(BACKGROUND);
            float cell = step * 8;
            for (float x = 0; x < w; x += cell) {
                canvas.drawLine(x, 0, x, h, gridPaint);
            }
            for (float y = 0; y < h; y += cell) {
                canvas.drawLine(0, y, w, y, gridPaint);
            }
            path.reset();
            // the newest sample sits at the right edge
            float x = w - (samples.size() - 1) * step;
            boolean first = true;
            for (int value : samples) {
                // Values are clamped to 0..100 and flipped so 0 sits at the bottom; with h = 200,
                // a value of 25 lands at y = 150.
                float y = h - Math.max(0, Math.min(MAX_VALUE, value)) / MAX_VALUE * h;
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
                x += step;
            }
            canvas.drawPath(path, linePaint);
        } finally {
            // Posting in finally unlocks the surface even if drawing throws; otherwise it would
            // stay locked.
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        drawFrame();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // From here on drawFrame returns early, but samples keep accumulating while running.
        surfaceReady = false;
    }
}

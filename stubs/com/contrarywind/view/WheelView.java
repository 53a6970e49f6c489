/*
 * Stand-in for Android-PickerView (com.contrarywind, com.bigkoo.pickerview), which no registry here
 * serves: only the members this app calls. A wheel of text items: drag it, or tap it to step on.
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/** The current item in the middle between two dividers, its neighbours faded above and below. */
public class WheelView extends View {
    public enum DividerType {
        FILL, WRAP
    }

    private static final int VISIBLE = 5;
    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic = true;
    private DividerType dividerType = DividerType.FILL;
    private OnItemSelectedListener listener;
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private float downY;
    private float dragY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float sp = getResources().getDisplayMetrics().scaledDensity;
        centerPaint.setTextSize(18 * sp);
        centerPaint.setColor(Color.BLACK);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextSize(15 * sp);
        outerPaint.setColor(Color.GRAY);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(Color.LTGRAY);
        setClickable(true);
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setTextColorCenter(int color) {
        centerPaint.setColor(color);
        invalidate();
    }

    public void setDividerType(DividerType type) {
        dividerType = type;
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = Math.max(0, Math.min(currentItem, count() - 1));
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        currentItem = wrap(index);
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int wrap(int index) {
        int n = count();
        if (n == 0) return index; // kept until the adapter comes
        return cyclic ? ((index % n) + n) % n : Math.max(0, Math.min(index, n - 1));
    }

    private void select(int index) {
        int before = currentItem;
        currentItem = wrap(index);
        invalidate();
        // Here the listener runs at once, and only when the index changed; Android-PickerView
        // posts it shortly after the wheel stops.
        if (listener != null && currentItem != before) listener.onItemSelected(currentItem);
    }

    private float itemHeight() {
        return centerPaint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (itemHeight() * VISIBLE), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    /** A tap steps to the next item. */
    @Override
    public boolean performClick() {
        super.performClick();
        select(currentItem + 1);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragY = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragY = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A drag lands at once on the nearest whole step, and a drag under half an item
                // counts as a tap. Unlike Android-PickerView, there is no fling or smooth scroll,
                // and a tap steps one item on instead of moving to the item touched.
                int steps = Math.round(-dragY / itemHeight());
                dragY = 0;
                if (steps == 0) {
                    performClick();
                } else {
                    select(currentItem + steps);
                }
                return true;
            default:
                dragY = 0;
                invalidate();
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        float h = itemHeight();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float half = dividerType == DividerType.WRAP ? getWidth() / 4f : cx;
        canvas.drawLine(cx - half, cy - h / 2, cx + half, cy - h / 2, dividerPaint);
        canvas.drawLine(cx - half, cy + h / 2, cx + half, cy + h / 2, dividerPaint);
        if (n == 0) return;
        for (int offset = -VISIBLE / 2; offset <= VISIBLE / 2; offset++) {
            int index = currentItem + offset;
            if (!cyclic && (index < 0 || index >= n)) continue;
            Object item = adapter.getItem(wrap(index));
            Paint paint = offset == 0 ? centerPaint : outerPaint;
            canvas.drawText(String.valueOf(item), cx, cy + offset * h + dragY + paint.getTextSize() / 3, paint);
        }
    }
}

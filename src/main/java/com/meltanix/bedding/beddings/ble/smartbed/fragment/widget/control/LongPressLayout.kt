/*
 * A LinearLayout that swaps between a pressed and a normal background while touched and reports
 * presses through ItemClick. In the default long-press mode, a down event starts a Timer that
 * posts longPressCallback to the UI thread at once and then every 500 ms, and the up event calls
 * upCallback. In the other mode, down only records a time: a move more than 1000 ms later fires
 * one longPressCallback, and an up within 500 ms fires upCallback. The shared mLongPress timer is
 * cancelled on down, up, cancel and detach.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.control

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout
import com.meltanix.bedding.R
import com.meltanix.pbase.extend.runOnUiThread
import java.util.Timer
import java.util.TimerTask

class LongPressLayout : LinearLayout {
    /**
     * Each constructor reads the styled attributes, so both backgrounds are known before the first
     * touch arrives.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, def: Int) : super(context, attrs, def) {
        initView(context, attrs)
    }

    /**
     * Drawable resource ids: bgpress is applied on down, and bgnormal on up and cancel.
     */
    private var bgpress: Int = 0
    private var bgnormal: Int = 0


    /**
     * Long-press mode (repeating callback while held) when true, the default; click mode otherwise
     */
    private var setLongClick = true


    /**
     * Identify long press event state
     */
    private var currentLongClick = false
    /**
     * While this is null, every press event is dropped.
     */
    var itemClickCallBlack: ItemClick? = null
    /**
     * A cancelled Timer cannot be rescheduled, so each down creates a new one.
     */
    private var mLongPress: Timer? = null


    fun initView(context: Context, attrs: AttributeSet) {
        // Index 1 gives the pressed drawable and index 0 the normal one, each with a purple
        // fallback when the attribute is absent; the array must be recycled after reading.
        val array = context.obtainStyledAttributes(attrs, R.styleable.LongPressView)
        bgpress = array.getResourceId(1, R.drawable.view_b_purple_select)
        bgnormal = array.getResourceId(0, R.drawable.view_b_purple_normal)
        array.recycle()
    }


    private var timeDown = 0L
    private var timeMove = 0L

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                setBackgroundResource(bgpress)
                isPressed = true
                // Cancels any timer left from an earlier press, so two timers never fire together.
                mLongPress?.cancel()
                if (setLongClick) {
                    // Fire the long-press callback right away and then every 500 ms while held
                    val timer = Timer()
                    // TimerTask runs on the Timer's own thread, hence runOnUiThread; a 1.2 s hold
                    // gives callbacks at about 0, 500 and 1000 ms.
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            runOnUiThread {
                                itemClickCallBlack?.longPressCallback()
                            }
                        }
                    }, 0L, 500L)

                    mLongPress = timer
                } else {
                    timeDown = System.currentTimeMillis()
                }
            }

            MotionEvent.ACTION_MOVE -> {
                timeMove = System.currentTimeMillis()
                val timeCount = timeMove - timeDown
                // currentLongClick limits this to one callback per gesture until up or cancel
                // resets it; for example, down at 0 and a move at 1200 ms fires once.
                if (!currentLongClick && timeCount > 1000) {
                    currentLongClick = true
                    itemClickCallBlack?.longPressCallback()
                }
            }

            MotionEvent.ACTION_UP -> {
                setBackgroundResource(bgnormal)
                isPressed = false
                mLongPress?.cancel()
                if (setLongClick) itemClickCallBlack?.upCallback()
                else {
                    timeMove = System.currentTimeMillis()
                    // An up 300 ms after down counts as a click; one at 800 ms fires nothing.
                    if (timeMove - timeDown < 500) {
                        itemClickCallBlack?.upCallback()
                    }
                    currentLongClick = false
                }
            }
            // A cancelled gesture still reports upCallback, so the listener always sees the press
            // end.
            MotionEvent.ACTION_CANCEL -> {
                setBackgroundResource(bgnormal)
                mLongPress?.cancel()
                currentLongClick = false
                itemClickCallBlack?.upCallback()
            }
        }
        // Consuming every event keeps the later move and up events coming to this view.
        return true
    }

    fun setItemClickCall(itemClickCallBlack: ItemClick) {
        this.itemClickCallBlack = itemClickCallBlack
    }

    interface ItemClick {
        abstract fun upCallback()
        abstract fun longPressCallback()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops repeating callbacks once the view leaves the window.
        mLongPress?.cancel()
    }
}

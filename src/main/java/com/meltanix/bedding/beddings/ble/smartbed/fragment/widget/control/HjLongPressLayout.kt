/*
 * Turns touches on this layout into press feedback and calls on an ItemClick listener:
 * longPressCallback while held and upCallback on release. When setLongClick is true, a press
 * starts a Timer that fires longPressCallback at once and every 100 ms until release, cancel or
 * detachment. Otherwise, the time elapsed since the press decides both callbacks.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.control

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout
import com.meltanix.bedding.R
import com.meltanix.pbase.extend.runOnUiThread
import java.util.Timer
import java.util.TimerTask

class HjLongPressLayout : LinearLayout {
    private var bgnormal: Int = 0
    private var bgpress: Int = 0
    private var setLongClick: Boolean = true
    private var timeDown = 0L
    private var timeMove = 0L
    private var currentLongClick: Boolean = false

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStype: Int) : super(
        context,
        attrs,
        defStype
    ) {
        initView(context, attrs)
    }


    fun initView(context: Context, attrs: AttributeSet) {
        // Index 1 of LongPressView gives the pressed background and index 0 the normal one, each
        // with a default drawable when the attribute is absent.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LongPressView)
        bgpress =
            typedArray.getResourceId(1, R.drawable.view_b_purple_select)
        bgnormal =
            typedArray.getResourceId(0, R.drawable.view_b_purple_normal)
        typedArray.recycle()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                setBackgroundResource(bgpress)
                isPressed = true
                // Cancels a timer left from an earlier press so two repeat loops never run
                // together.
                mLongPress?.cancel()
                if (setLongClick) {
                    val timer = Timer()
                    // TimerTask.run runs on the timer's thread, so the callback is posted to the
                    // UI thread; with delay 0 and period 100, a one-second hold gives about 11
                    // calls.
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            runOnUiThread {
                                itemClickCallBlack?.longPressCallback()
                            }
                        }
                    }, 0, 100)
                    mLongPress = timer
                } else {
                    timeDown = System.currentTimeMillis()
                }

            }
            MotionEvent.ACTION_MOVE -> {
                timeMove = System.currentTimeMillis()
                val time = timeMove - timeDown
                // Example: a press at t and a move at t + 1200 ms gives 1200 > 1000, so the long
                // press fires once; currentLongClick blocks repeats until release or cancel.
                if (!currentLongClick && time > 1000) {
                    currentLongClick = true
                    //处理长按事件
                    itemClickCallBlack?.longPressCallback()
                }
            }
            MotionEvent.ACTION_UP -> {
                //还原图片
                setBackgroundResource(bgnormal)
                isPressed = false
                mLongPress?.cancel()
                if (setLongClick) {
                    itemClickCallBlack?.upCallback()
                } else {
                    timeMove = System.currentTimeMillis()
                    // A release within 500 ms counts as a tap; a hold of 500 ms or more reports
                    // nothing on release.
                    if (timeMove - timeDown < 500) {
                        itemClickCallBlack?.upCallback()
                    }
                    currentLongClick = false
                }

            }
            MotionEvent.ACTION_CANCEL -> {
                setBackgroundResource(bgnormal)
                mLongPress?.cancel()
                currentLongClick = false
                itemClickCallBlack?.upCallback()
            }
        }
        return true
    }

    private var mLongPress: Timer? = null
    var itemClickCallBlack: ItemClick? = null

    fun setItemClickCall(call: ItemClick) {
        itemClickCallBlack = call
    }

    interface ItemClick {
        abstract fun longPressCallback()
        abstract fun upCallback()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the repeat timer so it does not keep calling back after the view leaves the
        // window.
        mLongPress?.cancel()
    }
}

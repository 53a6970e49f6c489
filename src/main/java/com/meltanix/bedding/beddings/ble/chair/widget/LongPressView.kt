/*
 * Turns a LinearLayout into a hold-to-repeat button that calls the listener's longPressCallback
 * over and over while a finger stays on it. ACTION_DOWN starts a Timer that fires at once and then
 * every 100 ms. ACTION_UP, ACTION_CANCEL and detaching from the window each cancel that Timer. The
 * listener can be set with setItemClickCall or through the public field, and it is read on each
 * tick.
 */
package com.meltanix.bedding.beddings.ble.chair.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout
import com.meltanix.pbase.extend.runOnUiThread
import java.util.Timer
import java.util.TimerTask

class LongPressView:LinearLayout {
    constructor(context: Context) : super(context) {
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    var itemClickCallBlack: ItemClick? = null
    private var mLongPress:Timer? = null
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when(event?.action){
            MotionEvent.ACTION_DOWN ->{
                isPressed = true
                // Cancels any Timer still running before the reference is replaced, because an
                // orphaned Timer would keep firing and could no longer be stopped.
                mLongPress?.cancel()
                mLongPress = Timer()
                // Repeats the long-press callback every 100 ms while the view stays pressed
                mLongPress?.schedule(object :TimerTask(){
                    override fun run() {
                        // TimerTask runs on the Timer's own background thread, so the listener
                        // call is passed through runOnUiThread instead of being made directly.
                        runOnUiThread {

                           itemClickCallBlack?.longPressCallback()
                        }
                    }


                },0,100)
            }

            MotionEvent.ACTION_CANCEL ->{
                mLongPress?.cancel()
            }
            MotionEvent.ACTION_UP ->{
                isPressed = false
                mLongPress?.cancel()
            }
        }
        // Returning true for every event keeps this view as the gesture's target, so it receives
        // the ACTION_UP that stops the repeat.
        return true
    }
    fun setItemClickCall(itemClickCallBlack: LongPressView.ItemClick) {
        this.itemClickCallBlack = itemClickCallBlack
    }

    interface ItemClick {
        abstract fun longPressCallback()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the repeat if the view leaves the window while still pressed.
        mLongPress?.cancel()
    }
}

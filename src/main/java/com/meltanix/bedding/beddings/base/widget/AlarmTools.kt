/*
 * A floating FrameLayout, inflated from layout_alarm_tools, that the user can drag around the
 * screen. The touch listener moves the view with layout() by the pointer's raw-coordinate delta,
 * accepts only moves that stay inside the screen size held in MyApplication, and stores the
 * accepted bounds in the mPre fields. A global layout listener puts those bounds back whenever a
 * layout pass runs, because such a pass would otherwise return the view to its layout-param
 * position. The touch listener consumes every event, so a tap is detected at ACTION_UP and the
 * click listener, which calls the room-enter callback, is fired through reflection.
 */
package com.meltanix.bedding.beddings.base.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.meltanix.bedding.MyApplication
import com.meltanix.bedding.R

/**
 * 可拖动的自定义View
 */
class AlarmTools : FrameLayout {

    /**
     * Last raw pointer position; -1 means none is recorded, so the next MOVE only records a point
     * and does not move the view.
     */
    private var mLastPointX: Float = 0.toFloat()
    private var mLastPointY: Float = 0.toFloat()
    /**
     * Raw position at ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
     */
    private var mDownX: Float = 0.toFloat()
    private var mDownY: Float = 0.toFloat()
    /* 上一次的坐标点 */
    var mPreTop: Int = 0
    /**
     * If all four mPre values are zero, the view has never been dragged; onGlobalLayout and
     * ACTION_DOWN both test this.
     */
    var mPreLeft: Int = 0
    var mPreRight: Int = 0
    var mPreBottom: Int = 0
    /* 初始的坐标点 */
    private var mDefTop: Int = 0
    /**
     * Captured at ACTION_DOWN only while the view has not yet been dragged.
     */
    private var mDefLeft: Int = 0
    private var mDefRight: Int = 0
    private var mDefBottom: Int = 0
    /**
     * Called from the click listener, which the ACTION_UP tap check triggers.
     */
    private var mRoomEnterCallback: (() -> Unit)? =null

    /**
     * 给View绑定点击事件
     * @param l
     */
    fun setRoomEnterCallback(l: (() -> Unit)) {
        mRoomEnterCallback = l
    }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_alarm_tools, this)
        // layout() does not change layout params, so any later layout pass would undo a drag; this
        // puts the last accepted bounds back.
        viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                //当前的布局发生变化后，恢复上一次的位置
                if (0 != mPreTop || 0 != mPreLeft || 0 != mPreRight || 0 != mPreBottom) {
                    layout(mPreLeft, mPreTop, mPreRight, mPreBottom);
                }

            }
        })
        setOnClickListener {
            mRoomEnterCallback?.invoke()
        }
        // Must follow setOnClickListener: the touch listener returns true, so normal click
        // handling never sees events and ACTION_UP reads this click listener by reflection.
        setTouchListener()
        /* 上一次触摸的坐标 */
        mLastPointX = -1.0F
        mLastPointY = -1.0F
    }

    /**
     * Does the same setup as the other two constructors; a change to one must be made in all
     * three.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_alarm_tools, this)
        viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                //当前的布局发生变化后，恢复上一次的位置
                if (0 != mPreTop || 0 != mPreLeft || 0 != mPreRight || 0 != mPreBottom) {
                    layout(mPreLeft, mPreTop, mPreRight, mPreBottom);
                }

            }
        })
        setOnClickListener {
            mRoomEnterCallback?.invoke()
        }
        setTouchListener()
        /* 上一次触摸的坐标 */
        mLastPointX = -1.0F
        mLastPointY = -1.0F
    }

    constructor(context: Context, attrs: AttributeSet, def: Int) : super(context, attrs,def) {
        LayoutInflater.from(context).inflate(R.layout.layout_alarm_tools, this)
        viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                //当前的布局发生变化后，恢复上一次的位置
                if (0 != mPreTop || 0 != mPreLeft || 0 != mPreRight || 0 != mPreBottom) {
                    layout(mPreLeft, mPreTop, mPreRight, mPreBottom);
                }

            }
        })
        setOnClickListener {
            mRoomEnterCallback?.invoke()
        }
        setTouchListener()
        /* 上一次触摸的坐标 */
        mLastPointX = -1.0F
        mLastPointY = -1.0F
    }
    @SuppressLint("ClickableViewAccessibility")
    private fun setTouchListener() {
        // Returning true at the end consumes every event for this view.
        setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (0 == mPreTop && 0 == mPreLeft && 0 == mPreRight && 0 == mPreBottom) {
                        mDefTop = top
                        mDefLeft = left
                        mDefRight = right
                        mDefBottom = bottom
                    }
                    mLastPointX = event.rawX
                    mLastPointY = event.rawY
                    mDownX = event.rawX
                    mDownY = event.rawY
                }
                MotionEvent.ACTION_MOVE -> {
                    /* 尚未记录上一次触摸点时先记录 */
                    if (mLastPointX == -1f || mLastPointY == -1f) {
                        mLastPointX = event.rawX
                        mLastPointY = event.rawY
                    } else {
                        /* 矫正距离，更精准 */
                        val dx = event.rawX - mLastPointX
                        val dy = event.rawY - mLastPointY
                        val tempLeft = (left + dx).toInt()
                        val tempTop = (top + dy).toInt()
                        val tempRight = (right + dx).toInt()
                        val tempBottom = (bottom + dy).toInt()

                        /* 将该移动设置到新的坐标，用于复位 */
                        if (tempLeft > 0
                                && tempRight < MyApplication.screamWidth&& tempTop > 0&& tempBottom  < MyApplication.screamHeight) {
                            // Accepted only when all four edges lie strictly inside the screen;
                            // with width 1080, a right edge of 1085 is rejected and the view stays
                            // put.
                            mPreLeft = tempLeft
                            mPreTop = tempTop
                            mPreRight = tempRight
                            mPreBottom = tempBottom
                            layout(tempLeft, tempTop, tempRight, tempBottom)
                        }

                        val mParentViewHeight = MyApplication.screamHeight
                        // Updated even after a rejected move, so the rejected delta is dropped and
                        // does not add up.
                        mLastPointX = event.rawX
                        mLastPointY = event.rawY
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // A tap means the pointer stayed within 10 px of the down point on both axes.
                    if (Math.abs(event.rawX - mDownX) < 10 && Math.abs(event.rawY - mDownY) < 10) {
                        try {
                            // Reads View's private mListenerInfo.mOnClickListener and calls it
                            // directly; any reflection exception is swallowed, so the tap then
                            // does nothing.
                            val field = View::class.java.getDeclaredField("mListenerInfo")
                            field.isAccessible = true
                            val listenerInfoObj = field.get(v)
                            val onClickListenerField = listenerInfoObj.javaClass.getDeclaredField("mOnClickListener")
                            onClickListenerField.isAccessible = true
                            val onClickListener = onClickListenerField.get(listenerInfoObj)
                            if (onClickListener != null && onClickListener is OnClickListener) {
                                onClickListener.onClick(v)
                            }
                        } catch (ex: Exception) {

                        }

                    }
                    // Clears the pressed state; resetting only mLastPointX is enough, because the
                    // MOVE check treats either coordinate at -1 as unset.
                    isPressed = false
                    /* 离开重置 */
                    mLastPointX = -1.0F
                }
            }

            true
        }
    }

}

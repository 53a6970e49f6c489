/*
 * A full-width dialog pinned to the bottom of the screen that offers three numbered rows and
 * reports the tapped row through an optional callback. The row that equals `select` shows its
 * check image. Tapping any row, or the button area, closes the dialog.
 */
package com.meltanix.bedding.main.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseDialog

class TimingDialog(context: Context, private val select: Int) : BaseDialog(true, context) {
    open override fun init() {
        // A `select` outside 1..3 leaves every check image hidden, so every tap reports the tapped
        // row's number.
        when (select) {
            1 -> findViewById<ImageView>(R.id.iv_one).setVisibility(View.VISIBLE)
            2 -> findViewById<ImageView>(R.id.iv_two).setVisibility(View.VISIBLE)
            3 -> findViewById<ImageView>(R.id.iv_three).setVisibility(View.VISIBLE)
        }
        findViewById<RelativeLayout>(R.id.ll_one).setOnClickListener { set(1) }

        findViewById<RelativeLayout>(R.id.ll_two).setOnClickListener { set(2) }

        findViewById<RelativeLayout>(R.id.ll_three).setOnClickListener { set(3) }

        findViewById<LinearLayout>(R.id.btnLayout).setOnClickListener { dismiss() }
    }

    /**
     * Stays null until setClickChangedCallback is called; set() then closes the dialog without
     * reporting anything.
     */
    private var mClickChangedCallback: ((Int) -> Unit)? = null
    fun setClickChangedCallback(l: ((Int)->Unit)) {
        mClickChangedCallback = l

    }

    open override fun getLayoutId(): Int {
        return R.layout.dialog_wifi_timing
    }

    open override fun isWindowWidthFullScreen(): Boolean {
        return true
    }

    open override fun setGravity(): Int {
        return Gravity.BOTTOM
    }

    // Picking the already selected option reports 0 instead of the option
    fun set(click: Int) {
        // With select = 2, tapping row 3 reports 3 and tapping row 2 reports 0.
        if (click != select){
            mClickChangedCallback?.invoke(click)
        }else{
            mClickChangedCallback?.invoke(0)
        }
        dismiss()
    }

}

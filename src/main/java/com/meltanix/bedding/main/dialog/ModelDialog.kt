/*
 * Shows a bottom dialog with three rows and marks the row that matches select. Tapping a row goes
 * through set, which reports a value and dismisses the dialog. Tapping btnLayout dismisses it
 * without any callback.
 */
package com.meltanix.bedding.main.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_wifi_model.*

class ModelDialog(context: Context, private var select: Int) : BaseDialog(true, context) {

    private var mClickChangedCallback: ((Int) -> Unit)? = null

    fun setClickChangedCallback(l: (Int) -> Unit) {
        this.mClickChangedCallback = l
    }

    override fun init() {
        // For 0 or any value outside 1..3, no mark is shown.
        when(select){
            0 ->{}
            1 ->{
                iv_one.visibility = View.VISIBLE
            }
            2 ->{
                iv_two.visibility = View.VISIBLE
            }
            3 ->{
                iv_three.visibility = View.VISIBLE
            }
        }

        ll_one.setOnClickListener {
            set(1)
        }
        ll_two.setOnClickListener {
            set(2)
        }
        ll_three.setOnClickListener {
            set(3)
        }

        btnLayout.setOnClickListener {
            dismiss()
        }
    }

    // For example, with select 2, tapping row 3 reports 3, and tapping row 2 also reports 2. With
    // select 0, tapping row 3 reports 0. Unlike ShareSettingDialog, re-tapping the current row
    // still fires the callback.
    fun set(click: Int){
        // with no current selection the callback always gets 0
        if(select != 0)
            mClickChangedCallback?.invoke(click)
        else mClickChangedCallback?.invoke(0)
        dismiss()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_wifi_model
    }

    override fun isWindowWidthFullScreen(): Boolean {
        return true
    }

    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }
}

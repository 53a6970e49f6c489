/*
 * Shows a centred confirmation dialog with two buttons. Tapping sure runs the optional callback
 * and then dismisses the dialog. Tapping cancle only dismisses it.
 */
package com.meltanix.bedding.main.dialog

import android.content.Context
import android.view.Gravity
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseDialog
import com.meltanix.pbase.extend.clickView
import kotlinx.android.synthetic.main.dialog_cancellation_tip.*

class CancellationTipDialog(cxt: Context) : BaseDialog(true, cxt, true) {

    private val TAG: String = this::class.java.simpleName

    // This stays null until setClickCallback is called, so sure then only dismisses. Set it before
    // the user can tap.
    private var mClickCallback: (() -> Unit)? = null

    override fun init() {
        sure.clickView {
            mClickCallback?.invoke()
            dismiss()
        }
        cancle.clickView {
            dismiss()
        }
    }

    fun setClickCallback(l: () -> Unit) {
        mClickCallback = l
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_cancellation_tip
    }

    override fun isWindowWidthFullScreen(): Boolean {
        return true
    }

    override fun setGravity(): Int {
        return Gravity.CENTER
    }
}

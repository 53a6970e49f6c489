/*
 * Shows a centered, full-width confirm dialog whose title is the string passed to the constructor.
 * Confirm runs the callback set through setNickClickCallback, and cancel only closes the dialog.
 */
package com.meltanix.bedding.beddings.base.band.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseDialog

class TipDialog(cxt: Context, private var titleString: String) : BaseDialog(true
    , cxt) {
    private var mNicknameClickCallback: (() -> Unit)? = null
    fun setNickClickCallback(l: (() -> Unit)) {
        mNicknameClickCallback = l
    }

    override fun init() {
        val tvTitle = findViewById<TextView>(R.id.title)
        tvTitle.text = titleString
        findViewById<TextView>(R.id.confirm).setOnClickListener {
            // Confirm does not dismiss the dialog, so the callback has to close it if needed. With
            // no callback set, the tap does nothing.
            mNicknameClickCallback?.invoke()
        }
        findViewById<TextView>(R.id.cancle).setOnClickListener {
            dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_tip
    }

    override fun isWindowWidthFullScreen(): Boolean {
        return true
    }

    override fun setGravity(): Int = Gravity.CENTER

}

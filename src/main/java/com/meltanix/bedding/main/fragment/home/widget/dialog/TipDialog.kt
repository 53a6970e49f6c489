/*
 * Confirmation dialog built from dialog_tip that shows titleString as its title. Confirm runs the
 * callback set through setNickClickCallback without closing the dialog, and cancel only closes it.
 */
package com.meltanix.bedding.main.fragment.home.widget.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseDialog

class TipDialog(cxt: Context, private val titleString: String) : BaseDialog(true, cxt) {
    override fun getLayoutId(): Int = R.layout.dialog_tip


    override fun isWindowWidthFullScreen(): Boolean = true

    override fun setGravity(): Int = Gravity.CENTER

    private var mNicknameClickCallback: (() -> Unit)? = null
    fun setNickClickCallback(l: () -> Unit) {
        mNicknameClickCallback = l
    }

    override fun init() {
        val tip = findViewById<TextView>(R.id.title)
        tip.text = titleString
        val confirm = findViewById<TextView>(R.id.confirm)
        // The callback field is read on each click, so it can be set after init. If it is unset,
        // confirm does nothing.
        confirm.setOnClickListener {
            mNicknameClickCallback?.invoke()
        }
        val cancle = findViewById<TextView>(R.id.cancle)
        cancle.setOnClickListener {
            dismiss()
        }
    }
}

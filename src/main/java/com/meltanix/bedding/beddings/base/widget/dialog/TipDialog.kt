/*
 * Centered, full-width dialog showing the given title, where confirm runs an optional callback and
 * cancel dismisses the dialog.
 */
package com.meltanix.bedding.beddings.base.widget.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseDialog

class TipDialog(cxt: Context, private val titleString: String) : BaseDialog(true, cxt) {
    /**
     * Stays null until setNickClickCallback is called, so confirm then does nothing and the dialog
     * stays open.
     */
    private var mNicknameClickCallback: (() -> Unit)? = null

    fun setNickClickCallback(l: () -> Unit) {
        mNicknameClickCallback = l
    }

    override fun init() {
        val view = findViewById<TextView>(R.id.title)

        view.text = titleString

        // Confirm does not dismiss the dialog, so the callback must close it if needed.
        findViewById<TextView>(R.id.confirm).setOnClickListener {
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

    override fun setGravity(): Int {
        return Gravity.CENTER
    }

}

/*
 * Centered, full-width confirm dialog: the cancel button closes it, while the confirm button only
 * runs the callback given to setRightClickCallback.
 */
package com.meltanix.bedding.beddings.wifi.band.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseDialog

/**
 * 绑定 -- 取消，确定按钮
 */
class BandV1BindDialog(cxt: Context) : BaseDialog(true, cxt) {
    override fun setGravity(): Int = Gravity.CENTER
    override fun getLayoutId(): Int = R.layout.dialog_bandv1_bind
    override fun isWindowWidthFullScreen(): Boolean = true
    override fun init() {
        findViewById<TextView>(R.id.sure).apply {
            // With no registered callback this button does nothing, and in either case it leaves
            // the dialog open.
            setOnClickListener {
                mNicknameClickCallback?.invoke()
            }
        }
        findViewById<TextView>(R.id.cancle).apply {
            setOnClickListener { dismiss() }
        }
    }

    private var mNicknameClickCallback: (() -> Unit)? = null

    /**
     *  点击确定按钮
     */
    fun setRightClickCallback(l: (() -> Unit)) {
        mNicknameClickCallback = l
    }

}

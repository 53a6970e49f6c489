/*
 * Shows a centred dialog with a title and an edit field filled with nickName. Confirm passes the
 * field's current text to the callback and then dismisses the dialog. Cancle only dismisses it.
 */
package com.meltanix.bedding.main.dialog

import android.content.Context
import android.view.Gravity
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_nickname_eidt.*

/**
 * 修改昵称弹窗
 */
class EditTextDialog(cxt: Context, private var titleString: String, private var nickName: String?): BaseDialog(true,cxt) {


    private var mNicknameClickCallback : ((text: String)-> Unit) ?= null

    fun setNickClickCallback(l: (text: String)-> Unit){
        mNicknameClickCallback = l

    }
    override fun init() {

        title.text = titleString
        // TextView treats a null nickName as empty text.
        edit.setText(nickName)

        confirm.setOnClickListener {
            // The text is passed as typed, without trimming, and may be empty.
            mNicknameClickCallback?.invoke(edit.text.toString())
            dismiss()
        }

        cancle.setOnClickListener {
            dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_nickname_eidt
    }

    override fun isWindowWidthFullScreen(): Boolean {
        return true
    }

    override fun setGravity(): Int {
        return Gravity.CENTER
    }
}

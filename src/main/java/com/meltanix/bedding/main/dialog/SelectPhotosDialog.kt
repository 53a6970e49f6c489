/*
 * Shows a bottom dialog offering take-photo, select-from-phone and cancel. The two action rows
 * each run their optional callback and dismiss the dialog, but in opposite orders. Cancel only
 * dismisses it.
 */
package com.meltanix.bedding.main.dialog

import android.content.Context
import android.view.Gravity
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_select_photos.*

class SelectPhotosDialog(cxt: Context) : BaseDialog(true, cxt) {

    private var mTakePhotoClickCallback: (() -> Unit)? = null
    private var mSelectFromPhoneClickCallback: (() -> Unit)? = null

    fun setTakePhotoClickCallback(l: () -> Unit) {
        mTakePhotoClickCallback = l
    }

    fun setSelectFromPhoneClickCallback(l: () -> Unit) {
        mSelectFromPhoneClickCallback = l
    }

    override fun init() {
        tvCancel.setOnClickListener {
            // The isShowing check makes a tap while the dialog is not showing do nothing.
            if (isShowing) {
                dismiss()
            }
        }
        tvSelect.setOnClickListener {
            // Here the callback runs while the dialog is still showing, and dismissal comes after.
            mSelectFromPhoneClickCallback?.invoke()
            dismiss()
        }
        tvTakePhoto.setOnClickListener {
            // Here the dialog is dismissed before the callback runs, the reverse of tvSelect.
            dismiss()
            mTakePhotoClickCallback?.invoke()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_select_photos
    }

    override fun isWindowWidthFullScreen(): Boolean {
        return true
    }

    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }
}

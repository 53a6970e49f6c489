/*
 * Shows a bottom dialog for choosing one of the three ShareImportPushSetting values and marks the
 * current location. Tapping a row goes through set, which reports only a changed choice and then
 * dismisses the dialog. Tapping btnLayout dismisses it without a callback.
 */
package com.meltanix.bedding.main.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_band_share_setting.*

class ShareSettingDialog(context: Context, private var location: ShareImportPushSetting) : BaseDialog(true, context) {

    private var mClickChangedCallback: ((ShareImportPushSetting) -> Unit)? = null

    fun setClickChangedCallback(l: (ShareImportPushSetting) -> Unit) {
        this.mClickChangedCallback = l
    }

    override fun init() {
        // The when covers every enum value, so exactly one of the three marks is made visible.
        when(location){
            ShareImportPushSetting.LEFT ->{
                iv_one.visibility = View.VISIBLE
            }
            ShareImportPushSetting.RIGHT ->{
                iv_two.visibility = View.VISIBLE
            }
            ShareImportPushSetting.LEFT_RIGHT ->{
                iv_three.visibility = View.VISIBLE
            }
        }

        ll_one.setOnClickListener {
            set(ShareImportPushSetting.LEFT)
        }
        ll_two.setOnClickListener {
            set(ShareImportPushSetting.RIGHT)
        }
        ll_three.setOnClickListener {
            set(ShareImportPushSetting.LEFT_RIGHT)
        }

        btnLayout.setOnClickListener {
            dismiss()
        }
    }

    // For example, with location LEFT, tapping LEFT only dismisses, while tapping RIGHT reports
    // RIGHT and then dismisses. The location field is not updated here.
    fun set(click: ShareImportPushSetting){
        if(click != location)
            mClickChangedCallback?.invoke(click)
        dismiss()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_band_share_setting
    }

    override fun isWindowWidthFullScreen(): Boolean {
        return true
    }

    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }

    // These three values map in order to rows ll_one, ll_two and ll_three and to marks iv_one,
    // iv_two and iv_three.
    enum class ShareImportPushSetting{
        LEFT,RIGHT,LEFT_RIGHT
    }
}

/*
 * Builds a focusable popwindow_online_master popup and shows it below the given view during
 * construction, offset 80 px to the right. Each of its two rows closes the popup first and then
 * passes DELEATE or SETTING to the icon callback, which is read at tap time and may be set after
 * construction.
 */
package com.meltanix.bedding.main.fragment.home.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.RelativeLayout
import com.meltanix.bedding.R
import com.meltanix.pbase.extend.dp2px

class OnlineMsPopWindow(
    private val cxt: Context,
    var view: View
) {
    private val mPopupWindow: PopupWindow
    private var mIconClickListener: ((Int) -> Unit)? = null
    fun setIconClickListener(l: (Int) -> Unit) {
        mIconClickListener = l;
    }

    companion object {
        /**
         * These are the codes passed to the callback. DELEATE is 0 here but 1 in OnlinePopWindow,
         * so compare against this class's own constants.
         */
        const val DELEATE = 0;
        const val SETTING = 1;
    }

    init {
        val contentView =
            LayoutInflater.from(cxt).inflate(R.layout.popwindow_online_master, null, false)
        mPopupWindow = PopupWindow(
            contentView,
            dp2px(250f, cxt),
            dp2px(100f, cxt),
            true
        )
        contentView.findViewById<RelativeLayout>(R.id.deleatell).setOnClickListener {
            dismiss()
            mIconClickListener?.invoke(DELEATE)
        }
        contentView.findViewById<RelativeLayout>(R.id.settingll).setOnClickListener {
            dismiss()
            mIconClickListener?.invoke(SETTING)
        }
        mPopupWindow.isTouchable = true;
        // update() then applies the touchable setting to the window that is now shown.
        mPopupWindow.showAsDropDown(view, 80, 0, 0)
        mPopupWindow.update()
    }

    fun showAsDropDown(parent: View) {
        mPopupWindow.showAsDropDown(parent, -dp2px(46f, cxt), -dp2px(5f, cxt))
    }

    val isShowing: Boolean
        get() = mPopupWindow.isShowing

    fun dismiss() {
        mPopupWindow.dismiss()
    }
}

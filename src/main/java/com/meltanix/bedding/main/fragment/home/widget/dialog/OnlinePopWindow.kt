/*
 * Shows a focusable popwindow_online popup below the given view as soon as it is constructed. Its
 * editEquipmentName and delEquipment rows each close the popup, then report EDIT or DELEATE to the
 * icon callback. With no callback set, a tap only closes it.
 */
package com.meltanix.bedding.main.fragment.home.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.RelativeLayout
import com.meltanix.bedding.R
import com.meltanix.pbase.extend.dp2px

class OnlinePopWindow(
    private val cxt: Context,
    var view: View
) {
    private val mPopupWindow: PopupWindow
    private var mIconClickListener: ((Int) -> Unit)? = null
    fun setIconClickListener(l: (Int) -> Unit) {
        mIconClickListener = l;
    }

    companion object {
        const val EDIT = 0;
        const val DELEATE = 1;
    }

    init {
        val contentView =
            LayoutInflater.from(cxt).inflate(R.layout.popwindow_online, null, false)
        // Passing true makes the popup focusable, so it takes key input such as Back while it is
        // open.
        mPopupWindow = PopupWindow(
            contentView,
            dp2px(150f, cxt),
            dp2px(100f, cxt),
            true
        )
        contentView.findViewById<RelativeLayout>(R.id.editEquipmentName).setOnClickListener {
            dismiss()
            mIconClickListener?.invoke(EDIT)
        }
        contentView.findViewById<RelativeLayout>(R.id.delEquipment).setOnClickListener {
            dismiss()
            mIconClickListener?.invoke(DELEATE)
        }
        mPopupWindow.isTouchable = true;
        mPopupWindow.showAsDropDown(view, 80, 0, 0)
        mPopupWindow.update()
    }

    /**
     * Reshows the popup relative to parent using negative offsets from dp2px(46f) and dp2px(5f),
     * unlike the fixed 80 used by init.
     */
    fun showAsDropDown(parent: View) {
        mPopupWindow.showAsDropDown(parent, -dp2px(46f, cxt), -dp2px(5f, cxt))
    }

    val isShowing: Boolean
        get() = mPopupWindow.isShowing

    fun dismiss() {
        mPopupWindow.dismiss()
    }
}

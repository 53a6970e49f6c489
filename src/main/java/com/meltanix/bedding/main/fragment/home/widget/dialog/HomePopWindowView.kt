/*
 * Builds a focusable popup from popwindow_home_add and shows it below the given view during
 * construction. Tapping the addll row closes it, then runs the icon callback, which is read at tap
 * time and so may be set afterwards. backgroundAlpha sets the alpha of the host Activity window.
 */
package com.meltanix.bedding.main.fragment.home.widget.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.PopupWindow.OnDismissListener
import android.widget.RelativeLayout
import com.meltanix.bedding.R
import com.meltanix.pbase.extend.dp2px

class HomePopWindowView(
    private val cxt: Activity,
    var view: View
) {
    private val mPopupWindow: PopupWindow
    private var mIconClickListener: (() -> Unit)? = null
    fun setIconClickListener(l: () -> Unit) {
        mIconClickListener = l;
    }

    init {
        val contentView =
            LayoutInflater.from(cxt).inflate(R.layout.popwindow_home_add, null, false)
        mPopupWindow = PopupWindow(
            contentView,
            dp2px(100f, cxt),
            dp2px(50f, cxt),
            true
        )
        contentView.findViewById<RelativeLayout>(R.id.addll).setOnClickListener {
            dismiss()
            mIconClickListener?.invoke()
        }
        mPopupWindow.isTouchable = true;
        // The x offset mixes raw pixels with a converted size: if dp2px(110f, cxt) returns 330,
        // the popup shifts 250 px left.
        mPopupWindow.showAsDropDown(view, 80 - dp2px(110f, cxt), 0, 0)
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

    /**
     * Reassigning the attributes is what applies the change; editing lp alone does not reach the
     * window.
     */
    fun backgroundAlpha(bgAlpha: Float) {
        val lp: WindowManager.LayoutParams = cxt.window.attributes
        lp.alpha = bgAlpha
        cxt.window.attributes = lp
    }


    inner class poponDismissListener : OnDismissListener {
        override fun onDismiss() {
            backgroundAlpha(1f)
        }
    }


}

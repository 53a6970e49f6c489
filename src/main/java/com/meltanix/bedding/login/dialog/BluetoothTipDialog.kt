/*
 * Shows a centered, full-width tip dialog about the Bluetooth permission. Confirm invokes the
 * callback with 2 and then dismisses. Cancel only dismisses and never invokes the callback. init
 * also adds a link-capable TextView to ll_content, which is given no text here.
 */
package com.meltanix.bedding.login.dialog

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseDialog
import com.meltanix.pbase.extend.clickView

class BluetoothTipDialog(cxt: Context) : BaseDialog(true, cxt, false) {

    private val TAG = BluetoothTipDialog::class.java.simpleName

    override fun init() {
        // The callback is read at click time, so setClickCallback may be called after init has
        // run.
        findViewById<TextView>(R.id.bluetooth_sure).clickView {
            mClickCallback?.invoke(2)
            dismiss()
        }

        findViewById<TextView>(R.id.bluetooth_cancle).clickView {
            dismiss()
        }

        var htmlSpan = TextView(context).apply {
            movementMethod = LinkMovementMethod.getInstance()
            // Padding is in raw pixels, not dp.
            setPadding(0, 15, 0, 0)
            setHighlightColor(context.resources.getColor(R.color.white_text_color, null))
        }

        findViewById<LinearLayout>(R.id.ll_content).addView(htmlSpan)

    }

    protected override fun getLayoutId(): Int {
        return R.layout.dialog_buletooth_permission_tip
    }

    protected override fun setGravity(): Int {
        return Gravity.CENTER
    }

    protected override fun isWindowWidthFullScreen(): Boolean {
        return true
    }

    /**
     * Null until setClickCallback is called; the ?. invoke skips it while it is null.
     */
    private var mClickCallback: ((Int) -> Unit)? = null

    fun setClickCallback(l: (Int) -> Unit) {
        mClickCallback = l
    }

}

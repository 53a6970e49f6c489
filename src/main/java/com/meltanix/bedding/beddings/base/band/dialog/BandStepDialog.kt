/*
 * Shows one step of a band guide in a centered, full-width dialog, with a title, an image, body
 * text and a button label. show fills the views and stores the current step number. The button
 * handler wired in init passes the next step number to the callback set through setClickCallback,
 * then closes the dialog.
 */
package com.meltanix.bedding.beddings.base.band.dialog

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseDialog
import com.meltanix.pbase.extend.clickView

class BandStepDialog(cxt: Context) : BaseDialog(true, cxt, false) {
    private val TAG = javaClass.simpleName
    private var mClickCallback: ((step: Int) -> Unit)? = null
    private var step: Int = 0

    fun setClickCallback(l: (step: Int) -> Unit) {
        mClickCallback = l
    }

    override fun init() {
        findViewById<TextView>(R.id.sure).clickView {
            // The callback gets the stored step plus one, so show(..., steps = 2) reports 3. With
            // no callback set, the tap only dismisses.
            mClickCallback?.invoke(step + 1)
            dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_band_stepf
    }

    override fun isWindowWidthFullScreen(): Boolean {
        return true
    }

    override fun setGravity(): Int = Gravity.CENTER
    fun show(title: String, img: Int, content: String, btn: String, steps: Int) {
        super.show()
        findViewById<TextView>(R.id.titleTV).text = title
        findViewById<ImageView>(R.id.Img).setImageResource(img)
        findViewById<TextView>(R.id.contentTv).text = content
        findViewById<TextView>(R.id.sure).text = btn
        // Until show runs, step stays 0, so a tap would report 1.
        this.step = steps
    }
}

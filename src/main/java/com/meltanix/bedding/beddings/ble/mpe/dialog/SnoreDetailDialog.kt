/*
 * Full-width, centred dialog for one snore record. init writes the snore total, decibel value and
 * effective count from the constructor into three text views. The confirm button dismisses it.
 */
package com.meltanix.bedding.beddings.ble.mpe.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseDialog

/**
 * 单条鼾声详情的弹窗
 */
class SnoreDetailDialog(cxt: Context, private val snoreTotal: Int, private val decibel: Int, private val effectiveNumber: Int)
    : BaseDialog(true, cxt, false) {

    override fun init() {
        // The integers are shown unformatted, so a decibel of 65 appears as "65".
        findViewById<TextView>(R.id.tv_snore).text = snoreTotal.toString()
        findViewById<TextView>(R.id.tv_decibel_number).text = decibel.toString()
        findViewById<TextView>(R.id.tv_effective_number).text = effectiveNumber.toString()

        findViewById<TextView>(R.id.confirm).setOnClickListener {
            dismiss()
        }
    }

    override fun getLayoutId() = R.layout.dialog_snore_detector

    override fun setGravity() = Gravity.CENTER

    override fun isWindowWidthFullScreen(): Boolean = true
}

/*
 * Full-width, centred dialog with no controls of its own. Each time it appears, it copies
 * MainBleService.sendString and dispatchString into its left and right text views.
 */
package com.meltanix.bedding.beddings.ble.mpe.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseDialog
import com.meltanix.pbase.bleservice.base.MainBleService

class BleComDialog(var cxt: Context) : BaseDialog(true,cxt,false)  {

    override fun getLayoutId(): Int {
        return R.layout.blecom_dialog
    }

    override fun init() {}

    override fun isWindowWidthFullScreen() = true

    private var mClickCallback: ((String, String) -> Unit)? = null

    fun setClickCallback(l: ((String, String) -> Unit)) {
        mClickCallback = l
    }

    override fun show() {
        // The views are filled after super.show(), so every showing displays the values current at
        // that moment.
        super.show()
        findViewById<TextView>(R.id.leftT).text = MainBleService.sendString
        findViewById<TextView>(R.id.rightT).text = MainBleService.dispatchString
    }

    override fun setGravity() = Gravity.CENTER

}

/*
 * Opens a timing dialog preset to the fragment's `shockTime`. The chosen value is stored on the
 * fragment and then sent to the device unchanged.
 */
package com.meltanix.bedding.beddings.wifi.bed.fragment

import com.meltanix.bedding.main.dialog.TimingDialog
import com.meltanix.pbase.bleservice.base.BleRequest

public class MPECTBWifiFragmentTimingAction constructor(private val fragment: MPECTBWifiFragment): ()->Unit {

    override fun invoke() {
        fragment.timeDialog = TimingDialog(fragment.ctbActivity, fragment.shockTime)
        fragment.timeDialog!!.setClickChangedCallback {
            fragment.toastshort("设置定时成功")
            // Stored before sending so that the next dialog opens with this value.
            fragment.shockTime=it
            fragment.ctbActivity.sendMessage(BleRequest.sendMShockTime(fragment.shockTime))
        }
        fragment.timeDialog!!.show()
    }

}

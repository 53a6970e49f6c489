/*
 * Opens a mode dialog preset to the fragment's current `shockModel`. The choice is stored on the
 * fragment. A choice of 0 only shows a toast, and any other choice is sent to the device.
 */
package com.meltanix.bedding.beddings.wifi.bed.fragment

import com.meltanix.bedding.main.dialog.ModelDialog
import com.meltanix.pbase.bleservice.base.BleRequest

public class MPECTBWifiFragmentModelAction constructor(private val fragment: MPECTBWifiFragment): ()->Unit {
    override fun invoke() {
        fragment.modelDialog = ModelDialog(fragment.ctbActivity, fragment.shockModel)
        fragment.modelDialog!!.setClickChangedCallback {
            fragment.shockModel=it
            if(fragment.shockModel==0){
                fragment.toastshort("震动未打开,设置模式无效")
            }else{
                fragment.toastshort("设置模式成功")
                // The dialog value is one above the device's mode number; for example, choice 2
                // sends mode 1.
                fragment.ctbActivity.sendMessage(BleRequest.sendMShockMode(fragment.shockModel-1))
            }
        }
        fragment.modelDialog!!.show()
    }
}

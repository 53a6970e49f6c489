/*
 * Callback contract the presenter uses to hand sleep info to the screen.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment

import com.meltanix.pbase.base.BaseUiInterface
import com.meltanix.pbase.been.SleepInfoBeen

interface BedHealthImpl : BaseUiInterface {
    fun getInfoSuccess(info: SleepInfoBeen)
}

/*
 * Callbacks through which the settings presenter passes each successful server answer back to the
 * page, one per request.
 */
package com.meltanix.bedding.beddings.wifi.band.fragment

import com.meltanix.pbase.base.BaseUiInterface
import com.meltanix.pbase.been.BandConnectPersion

interface BandV1SettingImpl:BaseUiInterface {
    fun getinfoSuccess(info: List<BandConnectPersion>)
    fun getCodeSuccess(info: String)
    fun getLimitedObserverDataSuccess(state: String?)
    fun setLimitedObserverDataSuccess()
}

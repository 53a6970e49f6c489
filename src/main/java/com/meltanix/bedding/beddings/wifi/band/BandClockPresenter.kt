/*
 * Sends the band's auto-start window, mode and on/off state for a mac to the API service, and
 * calls bindSuccess on the screen when the request succeeds.
 */
package com.meltanix.bedding.beddings.wifi.band

import com.meltanix.pbase.base.BaseObserver
import com.meltanix.pbase.base.BasePresenter
import com.meltanix.pbase.been.BaseResponse

class BandClockPresenter(private val ui: BandClockImpl) : BasePresenter<BandClockImpl>(ui) {
    fun autoStartConfig(flag: Boolean, mac: String, startTime: String, endTime: String,statue :String) {
        // The switch maps to "PASS" when on and "DISABLE" when off. The response body is not used.
        val states = if (flag) "PASS" else "DISABLE"
        doSubscribe(
            mApiService.autoStartConfig(mac ,startTime , endTime , statue ,states ),
            object : BaseObserver<BaseResponse<Any>>(ui) {
                override fun onSuccess(date: BaseResponse<Any>) {
                    ui.bindSuccess()
                }
            })

    }
}

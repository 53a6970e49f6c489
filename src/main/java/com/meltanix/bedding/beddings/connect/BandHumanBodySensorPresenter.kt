/*
 * Sends a bind request for a device and turns the outcome into exactly one of the screen's two
 * callbacks, bandSuccess or bandFail.
 */
package com.meltanix.bedding.beddings.connect

import com.meltanix.pbase.base.BaseObserver
import com.meltanix.pbase.base.BasePresenter
import com.meltanix.pbase.been.BaseResponse

class BandHumanBodySensorPresenter(private val ui: BandHumanBodySensorImpl) : BasePresenter<BandHumanBodySensorImpl>(ui) {
    fun bindMac(deviceCiphertextId: String, series: String) {
        // Only the device id and series go to createSleep here; no mattress side is passed, unlike
        // BandSelectLRPresenter.bindMac.
        val single = mApiService.createSleep(deviceCiphertextId = deviceCiphertextId, series = series)
        doSubscribe(
            single,
            object : BaseObserver<BaseResponse<Any>>(ui) {
                override fun onSuccess(date: BaseResponse<Any>) {
                    // A success response whose data is null is reported to the screen
                    // through bandFail.
                    date.data?.let {
                        ui.bandSuccess()
                    } ?: ui.bandFail()
                }

                override fun onError(e: Throwable) {
                    // The base observer's own error handling runs first, and only then is the
                    // screen told that binding failed.
                    super.onError(e)
                    ui.bandFail()
                }
            }
        )
    }
}

/*
 * Registers a device with the server through mApiService.createSleep, passing the ciphertext id,
 * null as the second argument, and the series. It reports the outcome to the view through
 * bandSuccess or bandFail.
 */
package com.meltanix.bedding.beddings.connect.connect

import com.meltanix.pbase.base.BaseObserver
import com.meltanix.pbase.base.BasePresenter
import com.meltanix.pbase.been.BaseResponse

class BleConnectPresenter(private val ui: BleConnectImpl) : BasePresenter<BleConnectImpl>(ui) {

    fun bindMac(deviceCiphertextId: String, series: String) {
        doSubscribe(mApiService.createSleep(deviceCiphertextId, null, series), object : BaseObserver<BaseResponse<Any>>(ui) {


            // bandSuccess fires only when data is non-null. A success with null data is reported
            // through bandFail.
            override fun onSuccess(date: BaseResponse<Any>) {
                date.data?.let {
                    ui.bandSuccess()
                } ?: ui.bandFail()
            }

            // The base observer's error handling runs first, then the view is told the bind
            // failed.
            override fun onError(e: Throwable) {
                super.onError(e)

                ui.bandFail()
            }

        })
    }

}

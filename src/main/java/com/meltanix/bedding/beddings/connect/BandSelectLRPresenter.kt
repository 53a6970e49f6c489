/*
 * Sends the bind request for a device together with the chosen mattress side, and reports the
 * result to the screen through bandSuccees or bandFail.
 */
package com.meltanix.bedding.beddings.connect

import com.meltanix.pbase.base.BaseObserver
import com.meltanix.pbase.base.BasePresenter
import com.meltanix.pbase.been.BaseResponse

class BandSelectLRPresenter(private val ui: BandSelectLRImpl) : BasePresenter<BandSelectLRImpl>(ui) {
    /**
     * leftRight is passed through unchanged; BandSelectLRActivity sends 0 for the left side and 1
     * for the right.
     */
    fun bindMac(deviceCiphertextId: String, leftRight: Int, series: String) {
        val single = mApiService.createSleep(deviceCiphertextId = deviceCiphertextId, leftRight = leftRight, series = series)
        doSubscribe(
            single,
            object : BaseObserver<BaseResponse<Any>>(ui) {
                override fun onSuccess(date: BaseResponse<Any>) {
                    // Null data on a successful response is reported as a failure.
                    date.data?.let {
                        ui.bandSuccees()
                    } ?: ui.bandFail()
                }

                override fun onError(e: Throwable) {
                    // The base observer's error handling runs before the screen's failure
                    // callback.
                    super.onError(e)
                    ui.bandFail()
                }
            }
        )
    }
}

/*
 * Fetches the bind status for a device id through mApiService.getBindStatus, using doSubscribe
 * with a BaseObserver bound to the view.
 */
package com.meltanix.bedding.beddings.connect.connect

import com.meltanix.pbase.base.BaseObserver
import com.meltanix.pbase.base.BasePresenter
import com.meltanix.pbase.been.BaseResponse
import com.meltanix.pbase.bleservice.been.BindStatueBeen

class BandV1ConnectTipPresenter(private val ui: BandV1ConnectTipImpl) : BasePresenter<BandV1ConnectTipImpl>(ui) {


    fun getInfo(deviceId: String) {
        doSubscribe(mApiService.getBindStatus(deviceId), object : BaseObserver<BaseResponse<BindStatueBeen>>(ui) {
            override fun onSuccess(date: BaseResponse<BindStatueBeen>) {
                // Only a non-null payload reaches ui.getData; a response with null data is dropped
                // silently.
                date.data?.let {
                    ui.getData(it)
                }

            }
        })
    }


}

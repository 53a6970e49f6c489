/*
 * Requests the BandTimeBeen list for a device mac through the shared API service and passes a
 * non-null result to the view's getTimeSuccess.
 */
package com.meltanix.bedding.beddings.wifi.band.fragment

import com.meltanix.pbase.base.BaseObserver
import com.meltanix.pbase.base.BasePresenter
import com.meltanix.pbase.been.BandTimeBeen
import com.meltanix.pbase.been.BaseResponse

class BandInfoPresenter(private val ui: BandInfoImpl) : BasePresenter<BandInfoImpl>(ui) {
    fun getTime(mac: String) {
        doSubscribe(
            getMApiService().getAutoTime(mac),
            object : BaseObserver<BaseResponse<MutableList<BandTimeBeen>>>(ui) {
                override fun onSuccess(date: BaseResponse<MutableList<BandTimeBeen>>) {
                    // A response whose data is null never reaches the view.
                    date.data?.let { ui.getTimeSuccess(it) }
                }
            }
        )
    }
}

/*
 * Requests sleep info from the API service and forwards it to the UI on success. A response whose
 * data is null is dropped, so getInfoSuccess is never called for it.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment

import com.meltanix.pbase.base.BaseObserver
import com.meltanix.pbase.base.BasePresenter
import com.meltanix.pbase.been.BaseResponse
import com.meltanix.pbase.been.SleepInfoBeen

class BedHealthPresenter(private val ui: BedHealthImpl) : BasePresenter<BedHealthImpl>(ui) {

    fun getInfo() {
        doSubscribe(mApiService.getsleepInfo(), object : BaseObserver<BaseResponse<SleepInfoBeen>>(ui) {
            override fun onSuccess(date: BaseResponse<SleepInfoBeen>) {
                val data = date.data
                data?.let { ui.getInfoSuccess(it) }
            }
        })
    }
}

/*
 * Sends the online-device requests through doSubscribe and turns each response into a callback on
 * ui. Every handler acts only when the response's data is non-null, so a response without data
 * triggers no callback at all.
 */
package com.meltanix.bedding.main.fragment.home

import com.meltanix.pbase.base.BaseObserver
import com.meltanix.pbase.base.BasePresenter
import com.meltanix.pbase.been.BaseResponse
import com.meltanix.pbase.been.DeviceSeriesBeen

class HomeOnlinePresenter(private val ui: HomeOnlineImpl) : BasePresenter<HomeOnlineImpl>(ui) {

    fun getInfo() {
        doSubscribe(
            mApiService.mpeEquipmentList(),
            object : BaseObserver<BaseResponse<DeviceSeriesBeen>>(ui) {
                override fun onSuccess(date: BaseResponse<DeviceSeriesBeen>) {
                    date.data?.let {
                        ui.getData(it)
                    }
                }
            })
    }

    fun deleate(id: String,series:String) {
        doSubscribe(
            mApiService.deleteList(id,series),
            object : BaseObserver<BaseResponse<Any>>(ui) {
                override fun onSuccess(date: BaseResponse<Any>) {
                    // Success is reported for any non-null data, whatever its value.
                    date.data?.let {
                        ui.deleateSuccess()
                    }
                }
            })
    }


    fun updateUserDefinedName(mac: String, name: String,series:String) {
        doSubscribe(mApiService.updateUserDefinedName(mac, name,series),
            object :
                BaseObserver<BaseResponse<Any>>(ui) {
                override fun onSuccess(date: BaseResponse<Any>) {
                    date.data?.let {
                        // The data is compared with Boolean true: true reports success, and any
                        // other non-null value, such as false, reports failure through edtFailure.
                        if (it == true) {
                            ui.edtSuccess()
                        } else {
                            ui.edtFailure()
                        }
                    }
                }
            })
    }



}

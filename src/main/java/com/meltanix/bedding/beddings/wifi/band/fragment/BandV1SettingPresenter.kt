/*
 * Wraps four server requests for the band settings page, each keyed by an equipment id. Each
 * request passes an API call and a BaseObserver bound to uI to doSubscribe. Its onSuccess forwards
 * the response data to the matching callback on uI. For the three requests that return data, a
 * null data field means no callback is made. The save request reports success without reading the
 * body.
 */
package com.meltanix.bedding.beddings.wifi.band.fragment

import com.meltanix.pbase.base.BaseObserver
import com.meltanix.pbase.base.BasePresenter
import com.meltanix.pbase.been.BandConnectPersion
import com.meltanix.pbase.been.BaseResponse

class BandV1SettingPresenter(private val uI: BandV1SettingImpl) : BasePresenter<BandV1SettingImpl>(uI) {
    fun getLimitedObserverData(equipmentId:String){
        doSubscribe(mApiService.getLimitedObserverData(equipmentId),object :BaseObserver<BaseResponse<String>>(uI){
            override fun onSuccess(date: BaseResponse<String>) {
                // When data is null the view is not called, so the page keeps its LEFT default.
                date.data?.let {
                    uI.getLimitedObserverDataSuccess(it)
                }
            }
        })
    }
    fun setLimitedObserverData(equipmentId:String,limitedObserver:String){
        // The response body is ignored; reaching onSuccess alone triggers the view's refresh from
        // its held choice.
        doSubscribe(mApiService.setLimitedObserverData(equipmentId, limitedObserver),object :BaseObserver<BaseResponse<Any>>(uI){
            override fun onSuccess(date: BaseResponse<Any>) {
                uI.setLimitedObserverDataSuccess()
            }
        })
    }
    fun getList(equipmentId: String) {
        // Lists users for the "MATTRESS" type, with the second argument left null.
        val call = mApiService.listUser("MATTRESS", null, equipmentId)
        doSubscribe(call,
            object : BaseObserver<BaseResponse<List<BandConnectPersion>>>(uI) {
                override fun onSuccess(date: BaseResponse<List<BandConnectPersion>>
                ) {
                    date.data?.let {
                        uI.getinfoSuccess(it)
                    }
                }
            })
    }
    fun getCode(equipmentId: String) {
        val call = mApiService.getWxCode(equipmentId)
        doSubscribe(call, object : BaseObserver<BaseResponse<String>>(uI) {
            override fun onSuccess(date: BaseResponse<String>) {
                // A null code is dropped here, so getCodeSuccess always receives a non-null
                // string.
                date.data?.let {
                    uI.getCodeSuccess(it)
                }
            }
        })
    }
}

/*
 * Sends the list and delete requests through the shared API service and reports results to the
 * screen through BandWxFriendImpl. Both requests go through doSubscribe with a BaseObserver bound
 * to the same ui.
 */
package com.meltanix.bedding.beddings.wifi.band

import com.meltanix.pbase.base.BaseObserver
import com.meltanix.pbase.base.BasePresenter
import com.meltanix.pbase.been.BandConnectPersion
import com.meltanix.pbase.been.BaseResponse

class BandWxFriendPresenter(private val ui: BandWxFriendImpl) :
    BasePresenter<BandWxFriendImpl>(ui) {


    /**
     * 得到好友列表
     * */
    fun getList(equipmentId: String) {
        // The series is fixed to "MATTRESS" here, while deleate takes it from the caller.
        doSubscribe(
            getMApiService().listUser("MATTRESS", equipmentId = equipmentId),
            object : BaseObserver<BaseResponse<List<BandConnectPersion>>>(ui) {
                override fun onSuccess(date: BaseResponse<List<BandConnectPersion>>) {
                    date.data?.let {
                        ui.getinfoSuccess(it.toMutableList())
                    }

                }
            }
        )
    }

    /**
     * 删除好友
     * */
    fun deleate(series: String, id: String) {
        doSubscribe(
            getMApiService().deleteUser(series, id),
            object : BaseObserver<BaseResponse<Any>>(ui) {
                override fun onSuccess(date: BaseResponse<Any>) {
                    // A response whose data is null does not reach deleateSuccess, so the list is
                    // not reloaded.
                    date.data?.let {
                        ui.deleateSuccess()
                    }

                }
            }
        )
    }


}

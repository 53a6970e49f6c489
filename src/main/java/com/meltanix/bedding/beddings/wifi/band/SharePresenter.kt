/*
 * Fetches the code string for a device through the shared API service and passes it to ShareImpl.
 */
package com.meltanix.bedding.beddings.wifi.band

import com.meltanix.pbase.base.BaseObserver
import com.meltanix.pbase.base.BasePresenter
import com.meltanix.pbase.been.BaseResponse

class SharePresenter(private val ui: ShareImpl) : BasePresenter<ShareImpl>(ui) {

    /**
     * 获取微信二维码
     * */
    fun getCode(equipmentId: String) {
        doSubscribe(
            getMApiService().getWxCode(equipmentId),
            object : BaseObserver<BaseResponse<String>>(ui) {
                override fun onSuccess(date: BaseResponse<String>) {
                    // A response with null data never reaches getCodeSuccess, so url and the image
                    // stay unchanged.
                    date.data?.let {
                        ui.getCodeSuccess(it)
                    }

                }
            })
    }

}

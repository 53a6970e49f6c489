/*
 * Sends the bind request through the shared API service and turns its outcome into a UI callback.
 * A data failure or an error first runs the base observer's own handling and then calls
 * loginFailed. A success calls loginSuccess only when the response carries data.
 */
package com.meltanix.bedding.beddings.wifi.band

import com.meltanix.pbase.base.BaseObserver
import com.meltanix.pbase.base.BasePresenter
import com.meltanix.pbase.been.BaseResponse

class BandLoginPresenter(private val ui: BandLoginImpl) : BasePresenter<BandLoginImpl>(ui) {
    fun bindByEquipmentId(
        id: String,
        leftRight: Int,
        phone: String,
        pwd: String
    ) {
        doSubscribe(mApiService.bindByEquipmentId(
            id,
            leftRight,
            phone,
            pwd,
            null
        ), object : BaseObserver<BaseResponse<Any>>(ui, true) {
            override fun onSuccess(date: BaseResponse<Any>) {
                // A successful response with null data triggers neither callback, so the screen
                // gets no result.
                if (date.data != null) {
                    ui.loginSuccess()
                }
            }

            override fun onDataFailure(t: BaseResponse<Any>) {
                // The base handling runs first, then the screen makes its button clickable again.
                super.onDataFailure(t)
                ui.loginFailed();
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                ui.loginFailed();
            }
        })
    }
}

/*
 * Sends the register screen's two requests through mApiService with doSubscribe and reports the
 * results to the UI. sendCode always sends the fixed type "BIND". bind reports success only when
 * the response has data. It reports failure on a data failure or an error, in each case after the
 * base handling.
 */
package com.meltanix.bedding.beddings.wifi.band

import com.meltanix.pbase.base.BaseObserver
import com.meltanix.pbase.base.BasePresenter
import com.meltanix.pbase.been.BaseResponse

class BandRegisterPresenter(private val ui: BandRegisterImpl) : BasePresenter<BandRegisterImpl>(ui) {

    fun sendCode(phone:String) {
        doSubscribe(mApiService.sendCodeRegister(phone,"BIND"), object : BaseObserver<BaseResponse<String>>(ui, true) {
            override fun onSuccess(date: BaseResponse<String>) {
                ui.sendCodeSuccess()
            }
        })
    }

    fun bind(mac: String, leftRight:Int, phone: String, pwd: String, code: String) {
        doSubscribe(mApiService.bindByEquipmentId(mac, leftRight,phone, pwd, code), object : BaseObserver<BaseResponse<Any>>(ui, true) {
            override fun onSuccess(date: BaseResponse<Any>) {
                // A success response whose data is null calls neither callback.
                if (date.data != null) {
                    ui.registerSuccess()
                }
            }

            override fun onDataFailure(t: BaseResponse<Any>) {
                super.onDataFailure(t)
                ui.registerFailed()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                ui.registerFailed()
            }
        })
    }
}

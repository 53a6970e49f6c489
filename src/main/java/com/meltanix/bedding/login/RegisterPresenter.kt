/*
 * Sends the register and send-code requests through doSubscribe, each watched by a BaseObserver
 * built with the ui. For register, a successful response with non-null data reaches
 * registerSuccess, while a data failure or an error reaches registerFailed after the base
 * handling.
 */
package com.meltanix.bedding.login

import com.meltanix.pbase.base.BaseObserver
import com.meltanix.pbase.base.BasePresenter
import com.meltanix.pbase.been.BaseResponse
import com.meltanix.pbase.been.UserInfo

class RegisterPresenter(private val ui: RegisterImpl) : BasePresenter<RegisterImpl>(ui) {

    fun register(phone: String, verificationCode: String, password: String, gender: String, stature: Double, weight: Double, birthday: Long?) {

        doSubscribe(
            getMApiService().register(phone, verificationCode, password, gender, stature, weight, birthday),
            object : BaseObserver<BaseResponse<UserInfo>>(ui, true) {
                override fun onSuccess(date: BaseResponse<UserInfo>) {
                    // registerSuccess runs only when the response carries data.
                    date.data?.run { ui.registerSuccess(this) }
                }

                override fun onDataFailure(t: BaseResponse<UserInfo>) {
                    // The base handling runs first, then the screen re-enables its button.
                    super.onDataFailure(t)
                    ui.registerFailed()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    ui.registerFailed()
                }
            })

    }

    /**
     * The response body is not used; the activity's countdown runs on its own.
     */
    fun sendCode(phone: String) {
        doSubscribe(
            getMApiService().sendCodeRegister(phone),
            object : BaseObserver<BaseResponse<String>>(ui, true) {
                override fun onSuccess(date: BaseResponse<String>) {

                }
            })
    }

}

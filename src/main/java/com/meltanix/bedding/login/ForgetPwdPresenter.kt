/*
 * Sends the reset and send-code requests through the shared API service. It routes reset results
 * back to the screen through ForgetPwdImpl.
 */
package com.meltanix.bedding.login

import com.meltanix.pbase.base.BaseObserver
import com.meltanix.pbase.base.BasePresenter
import com.meltanix.pbase.been.BaseResponse

class ForgetPwdPresenter constructor(private val ui: ForgetPwdImpl) :
    BasePresenter<ForgetPwdImpl>(ui) {

    fun rePassword(phone: String, verificationCode: String, password: String) {

        // Success, data failure and error each end in a callback to ui, which lets the screen
        // re-enable its submit button.
        doSubscribe(mApiService.rePassword(phone, verificationCode, password),
            object : BaseObserver<BaseResponse<Boolean>>(ui, true) {
            override fun onSuccess(model: BaseResponse<Boolean>) {
                // When the response carries null data, neither callback runs, and the submit
                // button stays disabled.
                model.data?.let {
                    ui.rePasswordSuccess(it)
                }
            }

            // Calls the base handling first, then tells the screen.
            override fun onDataFailure(t: BaseResponse<Boolean>) {
                super.onDataFailure(t)
                ui.rePasswordFailed()
            }

            override fun onError(e: Throwable) {
                super.onError(e)

                ui.rePasswordFailed()
            }
        })
    }

    fun sendCode(phone: String) {

        doSubscribe(
            mApiService.sendCodeForget(phone),
            object : BaseObserver<BaseResponse<String>>(ui, true) {
                // A successful reply is ignored; the countdown was already started by the screen.
                override fun onSuccess(model: BaseResponse<String>) {

                }
            }
        )
    }


}

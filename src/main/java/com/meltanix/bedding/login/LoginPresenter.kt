/*
 * Sends a phone-and-password login through the base presenter's API service and passes the result
 * to the LoginImpl view: user data goes to loginSuccess, and a data failure or error goes to
 * loginFailed after the base observer's own handling.
 */
package com.meltanix.bedding.login

import com.meltanix.pbase.base.BaseObserver
import com.meltanix.pbase.base.BasePresenter
import com.meltanix.pbase.been.BaseResponse
import com.meltanix.pbase.been.UserInfo

class LoginPresenter(private val ui: LoginImpl) : BasePresenter<LoginImpl>(ui) {
    fun loginWithPhone(phone:String,pwd:String){
        doSubscribe(mApiService.loginWithPhone(phone,pwd), object :
            BaseObserver<BaseResponse<UserInfo>>(ui, true) {
            override fun onSuccess(date: BaseResponse<UserInfo>) {
                // A success response with null data calls neither callback, so the login button
                // stays unclickable.
                date.data?.let { ui.loginSuccess(it) }
            }

            override fun onDataFailure(t: BaseResponse<UserInfo>) {
                super.onDataFailure(t)
                ui.loginFailed()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                ui.loginFailed()
            }
        })
    }

}

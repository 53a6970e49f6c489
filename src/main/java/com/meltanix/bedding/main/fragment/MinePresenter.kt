/*
 * Wraps two API calls for the mine screen: getInfo fetches the user profile and getVersion fetches
 * the latest app version. doSubscribe runs each request, and a BaseObserver bound to the UI
 * unwraps the response. When the response carries data, it is forwarded to the matching MineImpl
 * callback.
 */
package com.meltanix.bedding.main.fragment

import com.meltanix.pbase.base.BaseObserver
import com.meltanix.pbase.base.BasePresenter
import com.meltanix.pbase.been.BaseResponse
import com.meltanix.pbase.been.UserInfo
import com.meltanix.pbase.been.VersionBeen

class MinePresenter(private val ui: MineImpl) : BasePresenter<MineImpl>(ui) {
    fun getInfo() {
        doSubscribe(
            mApiService.getInfo(),
            object : BaseObserver<BaseResponse<UserInfo>>(ui) {
                override fun onSuccess(date: BaseResponse<UserInfo>) {
                    // A response with null data is dropped silently, so the screen keeps its
                    // previous name and avatar.
                    date.data?.let { ui.getInfoSuccess(it) }

                }
            }
        )
    }

    fun getVersion() {
        doSubscribe(
            mApiService.getVersion(),
            object : BaseObserver<BaseResponse<VersionBeen>>(ui) {
                override fun onSuccess(date: BaseResponse<VersionBeen>) {
                    // The callback accepts null, but null data is still filtered out here, so
                    // getVersionSuccess only ever receives a value.
                    date.data?.let { ui.getVersionSuccess(it) }
                }
            }
        )
    }
}

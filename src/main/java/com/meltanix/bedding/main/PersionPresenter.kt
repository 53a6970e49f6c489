/*
 * Sends profile edits, avatar uploads and account cancellation requests through mApiService and
 * reports outcomes to the PersionImpl callbacks. Each call goes through doSubscribe with a
 * BaseObserver bound to the UI. Only responses with non-null data reach the success callbacks.
 */
package com.meltanix.bedding.main

import com.meltanix.pbase.base.BaseObserver
import com.meltanix.pbase.base.BasePresenter
import com.meltanix.pbase.been.BaseResponse
import com.meltanix.pbase.been.UserInfo
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PersionPresenter(private val ui: PersionImpl) : BasePresenter<PersionImpl>(ui) {

    fun update(head: String?, name: String, gender: String, stature: Double, weight: Double, birthday: Long?) {

        doSubscribe(mApiService.update(head, name, gender, stature, weight, birthday), object : BaseObserver<BaseResponse<UserInfo>>(ui) {
            override fun onSuccess(date: BaseResponse<UserInfo>) {
                date.data?.let { ui.resetSuccess(it) }
            }

            // Server-reported failures and transport errors both call resetFailed after the base
            // handling; a success with null data calls neither callback.
            override fun onDataFailure(t: BaseResponse<UserInfo>) {
                super.onDataFailure(t)
                ui.resetFailed()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                ui.resetFailed()
            }
        })
    }

    fun updataUserHead(file: File?) {
        // The file is sent as a multipart part named file, with an image/jpg content type and the
        // file's own name.
        val requestFile = RequestBody.create(MediaType.parse("image/jpg"), file)
        val body = MultipartBody.Part.createFormData("file", file?.name, requestFile)
        doSubscribe(mApiService.updataUserHead(body), object : BaseObserver<BaseResponse<String>>(ui) {
            // updataHeadFinish is tied to onFinish rather than to success, so it runs whenever
            // BaseObserver calls onFinish.
            override fun onFinish() {
                ui.updataHeadFinish()
            }

            override fun onSuccess(date: BaseResponse<String>) {
                date.data?.let { ui.updataHeadSuccess(it) }
            }
        })
    }

    fun cancellation(userId: String) {
        doSubscribe(mApiService.cancellation(userId), object : BaseObserver<BaseResponse<String>>(ui) {
            override fun onSuccess(date: BaseResponse<String>) {
                date.data?.let { ui.cancellationSuccess(it) }
            }
        })
    }
}

/*
 * Fetches the music list through mApiService and passes a mutable copy to the UI's getInfoSuccess;
 * a response with null data triggers no callback.
 */
package com.meltanix.bedding.main

import com.meltanix.pbase.base.BaseObserver
import com.meltanix.pbase.base.BasePresenter
import com.meltanix.pbase.been.BaseResponse
import com.meltanix.pbase.been.MusicBeen

class MainPresenter(private val ui: MainImpl) : BasePresenter<MainImpl>(ui) {

    fun getMusicList(){
        doSubscribe(mApiService.getMusicList(), object : BaseObserver<BaseResponse<List<MusicBeen>>>(ui) {
            override fun onSuccess(date: BaseResponse<List<MusicBeen>>) {
                date.data?.let { ui.getInfoSuccess(it.toMutableList()) }
            }
        })
    }

}

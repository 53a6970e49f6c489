/*
 * Requests the music list through the base presenter's API service and hands the result to the
 * MusicImpl screen.
 */
package com.meltanix.bedding.beddings.base.music

import com.meltanix.pbase.base.BaseObserver
import com.meltanix.pbase.base.BasePresenter
import com.meltanix.pbase.been.BaseResponse
import com.meltanix.pbase.been.MusicBeen

class MusicPresenter(private val ui: MusicImpl) : BasePresenter<MusicImpl>(ui) {
    fun getMusicList() {
        doSubscribe(mApiService.getMusicList(), object : BaseObserver<BaseResponse<List<MusicBeen>>>(ui) {
            override fun onSuccess(date: BaseResponse<List<MusicBeen>>) {
                // A response whose data is null calls nothing on the screen.
                date.data?.let {
                    ui.getInfoSuccess(
                        it
                    )
                }
            }
        })
    }
}

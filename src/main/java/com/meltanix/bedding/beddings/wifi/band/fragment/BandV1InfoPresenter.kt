/*
 * Fetches a BandSuggestBeen and a TimeAndWeek through the shared API service in two independent
 * calls. Each call hands its non-null data to the matching view callback.
 */
package com.meltanix.bedding.beddings.wifi.band.fragment

import com.meltanix.pbase.base.BaseObserver
import com.meltanix.pbase.base.BasePresenter
import com.meltanix.pbase.been.BandSuggestBeen
import com.meltanix.pbase.been.BaseResponse
import com.meltanix.pbase.been.TimeAndWeek

class BandV1InfoPresenter(private val ui: BandV1InfoImpl) :
    BasePresenter<BandV1InfoImpl>(ui) {

    fun getSuggest() {
        doSubscribe(
            getMApiService().suggest(),
            object : BaseObserver<BaseResponse<BandSuggestBeen>>(ui) {
                override fun onSuccess(date: BaseResponse<BandSuggestBeen>) {
                    // Null data is dropped here, so getSuggestSuccess only ever receives a value.
                    date.data?.let { ui.getSuggestSuccess(it) }
                }
            }
        )
    }

    fun getTimeAndWeek() {
        doSubscribe(
            getMApiService().getTimeAndWeek(),
            object : BaseObserver<BaseResponse<TimeAndWeek>>(ui) {
                override fun onSuccess(date: BaseResponse<TimeAndWeek>) {
                    // The same rule applies: the view's getTimeAndWeek is skipped when data is
                    // null.
                    date.data?.let { ui.getTimeAndWeek(it) }
                }
            }
        )
    }
}

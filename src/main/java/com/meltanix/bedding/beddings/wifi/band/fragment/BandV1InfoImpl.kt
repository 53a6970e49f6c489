/*
 * Callbacks a view implements to receive the sleep suggestion and the time-and-week data.
 */
package com.meltanix.bedding.beddings.wifi.band.fragment

import com.meltanix.pbase.base.BaseUiInterface
import com.meltanix.pbase.been.BandSuggestBeen
import com.meltanix.pbase.been.TimeAndWeek

interface BandV1InfoImpl : BaseUiInterface {
    fun getSuggestSuccess(info: BandSuggestBeen)
    fun getTimeAndWeek(time: TimeAndWeek)
}

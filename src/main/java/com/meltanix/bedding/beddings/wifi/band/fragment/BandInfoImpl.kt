/*
 * Callback a view implements to receive the list of BandTimeBeen entries.
 */
package com.meltanix.bedding.beddings.wifi.band.fragment

import com.meltanix.pbase.base.BaseUiInterface
import com.meltanix.pbase.been.BandTimeBeen

interface BandInfoImpl : BaseUiInterface {
    fun getTimeSuccess(info: MutableList<BandTimeBeen>)
}

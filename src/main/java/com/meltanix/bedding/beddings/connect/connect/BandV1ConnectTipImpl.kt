/*
 * View contract through which the presenter returns fetched BindStatueBeen data.
 */
package com.meltanix.bedding.beddings.connect.connect

import com.meltanix.pbase.base.BaseUiInterface
import com.meltanix.pbase.bleservice.been.BindStatueBeen

interface BandV1ConnectTipImpl : BaseUiInterface {
    fun getData(data: BindStatueBeen)
}

/*
 * Callbacks through which HomeOnlinePresenter reports the fetched device series and the results of
 * rename and delete requests.
 */
package com.meltanix.bedding.main.fragment.home

import com.meltanix.pbase.base.BaseUiInterface
import com.meltanix.pbase.been.DeviceSeriesBeen

interface HomeOnlineImpl : BaseUiInterface {
    fun getData(data: DeviceSeriesBeen)

    fun edtSuccess()

    fun edtFailure()

    fun deleateSuccess()

}

/*
 * Callbacks for the results of profile update, avatar upload and account cancellation requests.
 */
package com.meltanix.bedding.main

import com.meltanix.pbase.base.BaseUiInterface
import com.meltanix.pbase.been.UserInfo

interface PersionImpl : BaseUiInterface {

    fun resetSuccess(info: UserInfo)

    fun resetFailed()

    fun updataHeadSuccess(string: String)

    fun updataHeadFinish()

    fun cancellationSuccess(tring: String)
}

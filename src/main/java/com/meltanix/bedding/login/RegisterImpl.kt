/*
 * Callbacks through which the registration presenter reports results to its screen.
 */
package com.meltanix.bedding.login

import com.meltanix.pbase.base.BaseUiInterface
import com.meltanix.pbase.been.UserInfo

interface RegisterImpl : BaseUiInterface {
    fun registerSuccess(info: UserInfo)
    fun registerFailed()
}

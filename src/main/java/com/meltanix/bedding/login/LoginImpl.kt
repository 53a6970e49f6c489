/*
 * Callbacks the login presenter uses to report each login's outcome.
 */
package com.meltanix.bedding.login

import com.meltanix.pbase.base.BaseUiInterface
import com.meltanix.pbase.been.UserInfo

interface LoginImpl : BaseUiInterface {
    fun loginSuccess(info: UserInfo)
    fun loginFailed()
}

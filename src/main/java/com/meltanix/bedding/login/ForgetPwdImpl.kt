/*
 * Callbacks the presenter uses to report the password reset outcome.
 */
package com.meltanix.bedding.login

import com.meltanix.pbase.base.BaseUiInterface

interface ForgetPwdImpl : BaseUiInterface {

    fun rePasswordSuccess(info: Boolean)

    fun rePasswordFailed()

}

/*
 * Callbacks the presenter uses to report code and bind results.
 */
package com.meltanix.bedding.beddings.wifi.band

import com.meltanix.pbase.base.BaseUiInterface

interface BandRegisterImpl : BaseUiInterface {
    fun sendCodeSuccess()
    fun registerSuccess()
    fun registerFailed()
}

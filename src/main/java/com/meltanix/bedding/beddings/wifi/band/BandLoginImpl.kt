package com.meltanix.bedding.beddings.wifi.band

import com.meltanix.pbase.base.BaseUiInterface

/**
 * Callbacks the presenter uses to report the bind result to the screen.
 */
interface BandLoginImpl : BaseUiInterface {
    fun loginSuccess()
    fun loginFailed()
}

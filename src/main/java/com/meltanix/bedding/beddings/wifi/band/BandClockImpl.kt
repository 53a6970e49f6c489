/*
 * This is the screen callback the presenter invokes after the settings are saved.
 */
package com.meltanix.bedding.beddings.wifi.band

import com.meltanix.pbase.base.BaseUiInterface

interface BandClockImpl : BaseUiInterface {
    fun bindSuccess()
}

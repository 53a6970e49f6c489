/*
 * Callbacks a screen implements to hear whether binding a device succeeded.
 */
package com.meltanix.bedding.beddings.connect

import com.meltanix.pbase.base.BaseUiInterface

interface BandHumanBodySensorImpl : BaseUiInterface {
    fun bandSuccess()
    fun bandFail()
}

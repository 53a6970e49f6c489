/*
 * View callbacks that report whether a device bind request succeeded or failed.
 */
package com.meltanix.bedding.beddings.connect.connect

import com.meltanix.pbase.base.BaseUiInterface

interface BleConnectImpl : BaseUiInterface {
   fun bandSuccess()
   fun bandFail()
}

/*
 * Request naming a device and a target version number held as a Double.
 */
package com.meltanix.pbase.socket

data class WsDeviceUpdate(
    val method: String,
    var deviceId: String?,
    var derviceVersion: Double
) : WsRequest {

}

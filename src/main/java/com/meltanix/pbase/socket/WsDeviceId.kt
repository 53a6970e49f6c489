/*
 * Request whose four fields are all mutable, pairing a device and uid with a boolean switch.
 */
package com.meltanix.pbase.socket

data class WsDeviceId(
    var method: String,
    var deviceId: String?,
    var uid: String,
    var switch: Boolean
) : WsRequest

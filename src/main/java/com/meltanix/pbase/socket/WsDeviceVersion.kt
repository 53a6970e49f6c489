/*
 * Request with just a method and a mutable deviceId that may be null.
 */
package com.meltanix.pbase.socket

data class WsDeviceVersion(
    val method: String,
    var deviceId: String?
) : WsRequest

/*
 * Request carrying a method and uid, with a mutable deviceId that may be null.
 */
package com.meltanix.pbase.socket

data class WsBedInit(
    val method: String,
    val uid: String,
    var deviceId:String?
) : WsRequest {
}

/*
 * Request shaped like WsBedInit, plus an instruct list that stays null unless supplied.
 */
package com.meltanix.pbase.socket

data class WsBedOrder(
    val method: String,
    val uid: String,
    var deviceId: String?,
    var instruct: List<String>? = null
) : WsRequest {

}

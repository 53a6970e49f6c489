/*
 * Response for one device whose statusCode defaults to 0 when not passed.
 */
package com.meltanix.pbase.socket

data class WsBedDataInfo(
    val type: String,
    val deviceId: String,
    val statusCode: Int = 0,
    val data: List<String>,
) : WsResponse {
}

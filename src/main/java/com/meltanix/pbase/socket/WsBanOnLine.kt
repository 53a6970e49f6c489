/*
 * Response holding a nullable type tag and a non-null list of WsOnlineBeen entries.
 */
package com.meltanix.pbase.socket

data class WsBanOnLine(
    val type: String?,
    val data: List<WsOnlineBeen>,
) : WsResponse {

}

/*
 * Request carrying a nullable token and uid, with deviceType defaulting to "Android".
 */
package com.meltanix.pbase.socket

data class WsBindUid(
    val token: String?,
    val method: String,
    val uid: String?,
    val deviceType: String = "Android"
) : WsRequest {
}

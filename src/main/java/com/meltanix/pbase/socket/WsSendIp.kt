/*
 * Outgoing message pairing a caller-chosen method string with a client IP.
 */
package com.meltanix.pbase.socket

data class WsSendIp(
    var method: String,
    var clientIp: String
) : WsRequest

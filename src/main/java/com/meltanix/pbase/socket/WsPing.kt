/*
 * Response payload carrying one nullable type string and nothing else.
 */
package com.meltanix.pbase.socket

data class WsPing(//ping
        val type: String?
) : WsResponse

/*
 * Request payload carrying only a method name, with no other fields.
 */
package com.meltanix.pbase.socket

data class WsPong(val method: String) : WsRequest

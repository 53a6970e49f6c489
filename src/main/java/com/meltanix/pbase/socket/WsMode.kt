/*
 * Request payload with a fixed method name and mutable mode and device id.
 */
package com.meltanix.pbase.socket

data class WsMode(val method: String, var mode: String?, var deviceId: String?) : WsRequest

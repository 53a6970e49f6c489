/*
 * Request payload with a fixed method name and mutable on/off switch and device id.
 */
package com.meltanix.pbase.socket

data class WsMonitor(val method: String, var switch: Boolean, var deviceId: String?) : WsRequest

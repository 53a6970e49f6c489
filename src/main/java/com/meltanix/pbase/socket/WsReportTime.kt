/*
 * Inbound socket message carrying a device's optional left and right sleep-data times.
 */
package com.meltanix.pbase.socket

data class WsReportTime(
    val type: String,
    val deviceId: String,
    val leftSleepDataTime: String? = null,
    val rightSleepDataTime: String? = null,
) : WsResponse

/*
 * Inbound message reporting a device's new and old version numbers as doubles.
 */
package com.meltanix.pbase.socket

data class WsVersionInfo(
    val type: String?,
    val deviceNewVersion: Double,
    val deviceOldVersion: Double,
) : WsResponse

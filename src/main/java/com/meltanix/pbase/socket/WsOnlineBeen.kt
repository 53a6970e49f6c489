/*
 * Plain holder pairing a device id with a boolean status flag.
 */
package com.meltanix.pbase.socket

data class WsOnlineBeen(var deviceId: String, var status: Boolean)

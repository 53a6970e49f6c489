/*
 * Inbound message giving a device id, a type, and an integer offset and length.
 */
package com.meltanix.pbase.socket

data class WsUpdatnfo(
    val deviceId:String,
    val length:Int,
    val offset:Int,
    val type:String,
) : WsResponse

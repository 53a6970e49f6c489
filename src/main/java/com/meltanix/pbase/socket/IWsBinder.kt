/*
 * Single generic entry point for sending any WsRequest subtype; implementers decide how it is
 * delivered.
 */
package com.meltanix.pbase.socket

interface IWsBinder {
    fun <T : WsRequest> sendWsMessage(obj: T)
}

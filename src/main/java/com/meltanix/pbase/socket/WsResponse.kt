/*
 * Empty marker type shared by inbound socket message data classes.
 */
package com.meltanix.pbase.socket

interface WsResponse {
}

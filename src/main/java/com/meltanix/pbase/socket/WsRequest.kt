/*
 * Empty marker type for outgoing socket messages; WsSendIp implements it.
 */
package com.meltanix.pbase.socket

interface WsRequest {

}

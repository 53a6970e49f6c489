package com.meltanix.pbase.socket

/**
 *     desc   : 推送数据
 */
data class WsPushStatus(
        val status: String
) : WsResponse

package com.meltanix.pbase.socket

/**
 * 实时数据
 * */

data class WsRealTimeInfo(
        var breath:Int=0,
        var heart: Int=0,
        var trunOver: Int=0,
        var temp: Int=0,
        var hum: Int=0,
        var bedStatus: Int=0,
        var uid: String?=""
)

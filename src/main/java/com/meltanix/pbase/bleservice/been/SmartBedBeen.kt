/*
 * Holds one mutable snapshot of smart-bed state as plain fields: Wi-Fi setup statuses, heat level,
 * left and right pressure-board values, per-side heartbeat, breathing, snore and body-movement
 * readings, four height values, mode, and the tire and awake time settings, each defaulting to
 * zero or false.
 */
package com.meltanix.pbase.bleservice.been

/**
 * As a data class with var properties, its equals, hashCode, copy and toString cover every
 * constructor field, so changing any field after use as a map key changes its hash. okcall is the
 * only nullable field, so readers must handle null there.
 */
data class SmartBedBeen(
    var wifiNameStatue : Byte = 0,
    var wifiPwdStatue : Byte = 0,
    var wifiorderID : Byte = 0,
    var wifipack : Byte = 0,
    var wifistatue : Byte = 0,
    var okcall : Byte? = 0,

    var setTimeOk : Byte = 0,

    /**智能床温度档位*/
    var heatLevel          : Byte = 0,
    /**左侧压力板设定值*/
    var lPresureSetVal     : Byte = 0,
    /**右侧压力板设定值*/
    var rPresureSetVal     : Byte = 0,
    /**左侧压力板记忆值*/
    var lPresureMemVal     : Byte = 0,
    /**右侧压力板记忆值*/
    var rPresureMemVal     : Byte = 0,
    /**左侧压力板当前值*/
    var  lPresureCurVal    : Byte = 0,
    /**右侧压力板当前值*/
    var  rPresureCurVal    : Byte = 0,

    /**WiFi 连接标志*/
    var isWiFiConnSign : Byte = 0,

    /**左侧心跳*/
    var lHeartBeat : Byte = 0,
    /**左侧呼吸*/
    var lBreathFreq : Byte = 0,
    /**左侧打鼾标志*/
    var lSnoreSign         : Byte= 0,
    /**左侧每分钟体动标志*/
    var lBodyMoveByMinuteSign : Byte = 0,
    /**左侧每秒体动标志*/
    var lBodyMoveBySecondSign : Byte = 0,
    /**左侧体动信号值（两字节)*/
    var  lBodyMoveValH    : Int = 0,
    var  lBodyMoveValL    : Int = 0,
    /**右侧心跳*/
    var rHeartBeat :Byte = 0,
     /**右侧呼吸*/
    var rBreathFreq : Byte = 0,
    /**右侧打鼾标志*/
    var rSnoreSign         : Byte= 0,
    /**右侧每分钟体动标志*/
    var rBodyMoveByMinuteSign : Byte = 0,
    /**右侧每秒体动标志*/
    var rBodyMoveBySecondSign : Byte = 0,
    /**右侧体动信号值（两字节)*/
    var  rBodyMoveValH    : Int = 0,
    var  rBodyMoveValL    : Int = 0,
    /**高度值*/
     var high1 : Byte = 0,

     var high2 : Byte = 0,

     var high3 : Byte = 0,

     var high4 : Byte = 0,

    /** 模式 */
    var mode : Byte = 0,

    var tire_hour : Byte = 0,
     var tire_minute : Byte = 0,
     var weeks  : Byte = 0,

    var liftTime:Byte = 0,

     var awake_hour : Byte = 0,
     var awake_minute : Byte = 0,
     var awake_weeks : Byte = 0,

    var isPackSuccess : Boolean = false
)

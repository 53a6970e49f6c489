/*
 * Groups the string keys for websocket message kinds. Being const vals, they are inlined at
 * compile time wherever they are referenced. Several keys share one value, so comparing a received
 * string against one of them also matches its twin.
 */
package com.meltanix.pbase.socket

object SocketConsts {
    /*ws定义key*/
    const val KEY_WS_BIND_UID = "bindUser"  //绑定uid
    const val KEY_WS_PING = "ping"  //心跳
    const val KEY_WS_PONG = "pong"

    const val KEY_GET_DATA_Left = "leftRealtime" //实时数据（左床垫）
    const val KEY_GET_DATA_Right = "rightRealtime" //实时数据（右床垫）
    const val KEY_SET_BIND_ID = "realtime" //绑定设备id（左、右）
    /**
     * Same value as KEY_SET_BIND_ID, so the key alone cannot tell unbinding from binding.
     */
    const val KEY_SET_UNBIND_ID = "realtime" //解绑设备id（左、右）
    const val KEY_GET_REPORT_DATA = "deviceSleepDataTime" //报告数据（左、右）
    const val KEY_SET_MOMERY = "memory" //设置记忆调节（左、右）
    const val KEY_SET_MODE = "setMode" //设置模式（左、右）
    const val KEY_GET_BED_DATA = "initDevice" //床初始化数据（左、右）
    const val KEY_SEND_BED_ORDER = "instruct" //发送床指令（左、右）
    const val KEY_GET_VERSION = "getDeviceVersion" //获取版本号（左、右）
    const val KEY_UPDATE_VERSION = "deviceUpdate" //升级（左、右）
    const val KEY_GET_ONLINE = "deviceOnLineStatus" //获取床在线状态（左、右）
    /**
     * Equals KEY_GET_BED_DATA; code matching on either string matches both.
     */
    const val KEY_INIT_BED = "initDevice" //初始化床（左、右）
    /**
     * Shares its value with KEY_UPDATE_VERSION.
     */
    const val KEY_GET_UPDATE = "deviceUpdate" //升级（左、右）
    const val KEY_SET_BIND_BED = "controlDevice" //绑定床（左、右）
    const val KEY_HUMAN_BODY_SENSOR = "humanBodySensor" //人体传感器开关（左、右）
    /**
     * Same string as KEY_GET_VERSION.
     */
    const val KEY_GET_DEVICE_VERSION = "getDeviceVersion" //获取版本号
    const val KEY_SET_MONITOR = "setMonitor" //防夹感、实时监测
    /**
     * Same string as KEY_SET_BIND_BED, so bind and unbind share this key.
     */
    const val KEY_SET_UNBIND_BED = "controlDevice" //解绑床（左、右）
    const val KEY_SEND_IP = "gainClientIpInfo" //发送公网IP
}

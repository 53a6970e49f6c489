/*
 * Top-level factory functions that build outgoing socket message objects. Each function fills in a
 * fixed command string, such as "setMode", "getDeviceVersion" or "instruct", next to the caller's
 * device id, user id, flag or version. The JvmName annotation makes Java callers see these
 * functions as static methods of WsRequestKt.
 */
@file:JvmName("WsRequestKt")

package com.meltanix.pbase.socket

fun pongOf(): WsPong {
    return WsPong("pong")
}

fun bindUidOf(token: String?, uid: String?): WsBindUid {
    return WsBindUid(token, "bindUser", uid)
}


fun setMonitor(monitor: Boolean, deviceId: String?): WsMonitor {
    return WsMonitor("setMonitor", monitor, deviceId)
}

fun setMode(mode: String?, deviceId: String?): WsMode {
    return WsMode("setMode", mode, deviceId)
}

/**
 * Reuses the WsMode shape with "memory" as the command string, so the memory value travels in the
 * same slot that setMode uses for the mode.
 */
fun setMemory(memory: String?, deviceId: String?): WsMode {
    return WsMode("memory", memory, deviceId)
}

fun setdDeviceId(
    method: String,
    deviceId: String?,
    uid: String,
    state: Boolean
): WsDeviceId {
    return WsDeviceId(method, deviceId, uid, state)
}

fun setUnbindDeviceId(
    method: String,
    deviceId: String?,
    uid: String,
    state: Boolean
): WsDeviceId {
    return WsDeviceId(method, deviceId, uid, state)
}

fun getDeviceVersionRequest(
    deviceId: String?
): WsDeviceVersion {
    return WsDeviceVersion("getDeviceVersion", deviceId)
}

fun getDeviceUpdateRequest(
    deviceId: String?,
    derviceVersion: Double
): WsDeviceUpdate {
    return WsDeviceUpdate("deviceUpdate", deviceId, derviceVersion)
}

fun getBedInitRequest(
    deviceId: String?,
    uid: String
): WsBedInit {
    // The argument order is swapped from the parameter order, so uid is passed second and deviceId
    // third.
    return WsBedInit("initDevice", uid, deviceId)
}

fun getBedOrder(
    deviceId: String?,
    uid: String
): WsBedOrder {
    return WsBedOrder("instruct", uid, deviceId)
}

fun getSendIpData(
    method: String,
    clientIp: String
): WsSendIp {
    return WsSendIp(method, clientIp)
}

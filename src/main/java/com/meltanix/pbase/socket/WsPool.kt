/*
 * Hands out request objects from a per-user pool. init builds one instance per key, filling in the
 * user's token and id. Each accessor fetches that instance, overwrites its per-call fields and
 * returns it. Because the same object comes back on every call for a key, a caller holding an
 * earlier result sees its fields change on the next call. init must have run, or a login user must
 * be stored locally, before an accessor returns a request.
 */
package com.meltanix.pbase.socket

import android.util.ArrayMap
import com.meltanix.pbase.been.UserInfo
import com.meltanix.pbase.local.LocalDataManager

object WsPool {
    /**
     * Pool keys: each maps to one request instance created in init.
     */
    private const val KEY_PONG_BEAN: Int = 1
    private const val KEY_BIND_UID: Int = 2
    private const val KEY_BMONITOR: Int = 3
    private const val KEY_MODE: Int = 4
    private const val KEY_MEMORY: Int = 5
    private const val KEY_BIND_ID: Int = 6
    private const val KEY_UNBIND_ID = 7
    private const val KEY_GET_VERSION = 8
    private const val KEY_UPDATE = 9
    private const val KEY_INIT_BED = 10
    private const val KEY_SEND_ORDER = 11
    private const val KEY_SEND_IP = 12
    private var mPool: ArrayMap<Int, WsRequest>? = null

    /**
     * Replaces the whole map, so calling it again after a user change swaps in requests carrying
     * the new token and id. The empty device ids and 0.0 are overwritten by the accessors.
     */
    fun init(userInfo: UserInfo) {
        mPool = ArrayMap()
        mPool!!.put(KEY_PONG_BEAN, pongOf())
        mPool!!.put(KEY_BIND_UID, bindUidOf(userInfo.token, userInfo.id))
        mPool!!.put(KEY_BMONITOR, setMonitor(false, ""))
        mPool!!.put(KEY_MODE, setMode("", ""))
        mPool!!.put(KEY_MEMORY, setMemory("", ""))
        mPool!!.put(KEY_BIND_ID, setdDeviceId("", "", userInfo.id, true))
        // Bind and unbind use separate instances, so filling one never alters the other's method
        // or device id.
        mPool!!.put(KEY_UNBIND_ID, setUnbindDeviceId("", "", userInfo.id, false))
        mPool!!.put(KEY_GET_VERSION, getDeviceVersionRequest(""))
        mPool!!.put(KEY_UPDATE, getDeviceUpdateRequest("", 0.0))
        mPool!!.put(KEY_INIT_BED, getBedInitRequest("", userInfo.id))
        mPool!!.put(KEY_SEND_ORDER, getBedOrder("", userInfo.id))
        mPool!!.put(KEY_SEND_IP, getSendIpData("", ""))
    }

    /**
     * When the pool is missing, it is built from the locally stored login user. With no stored
     * user the pool stays null and the lookup still goes to get.
     */
    private fun <T : WsRequest> checkIsNullable(key: Int): T {
        if (mPool == null) {
            val info = LocalDataManager.getCurrentLoginUserInfo()
            if (info != null) {
                init(info)
            }
        }
        return get(key)
    }

    private fun <T : WsRequest> get(key: Int): T {
        val item = if (mPool == null) null else mPool!!.get(key)
        return item as T
    }

    /**
     * Returns the pooled pong unchanged, because no field is set per call.
     */
    fun newHeartBet(): WsPong {
        return checkIsNullable(KEY_PONG_BEAN)
    }

    /**
     * Carries the token and id fixed by the last init, with no per-call fields.
     */
    fun newBindUid(): WsBindUid {
        return checkIsNullable(KEY_BIND_UID)
    }

    fun newSetMonitor(isMonitor: Boolean, deviceId: String): WsMonitor {
        val monitor: WsMonitor = checkIsNullable(KEY_BMONITOR)
        monitor.switch = isMonitor
        monitor.deviceId = deviceId
        return monitor
    }

    fun newSetMode(mode: String, deviceId: String): WsMode {
        val nmode: WsMode = checkIsNullable(KEY_MODE)
        nmode.mode = mode
        nmode.deviceId = deviceId
        return nmode
    }

    /**
     * Uses a WsMode under its own key and writes the memory value into the mode field.
     */
    fun newSetMemory(memory: String, deviceId: String): WsMode {
        val memoryRequest: WsMode = checkIsNullable(KEY_MEMORY)
        memoryRequest.mode = memory
        memoryRequest.deviceId = deviceId
        return memoryRequest
    }

    fun bindMac(deviceId: String?, method: String): WsDeviceId {
        val id: WsDeviceId = checkIsNullable(KEY_BIND_ID)
        id.method = method
        id.deviceId = deviceId
        return id
    }

    fun unBindMac(deviceId: String?, method: String): WsDeviceId {
        val id: WsDeviceId = checkIsNullable(KEY_UNBIND_ID)
        id.method = method
        id.deviceId = deviceId
        return id
    }

    fun getVersionInfo(deviceId: String?): WsDeviceVersion {
        val versionInfo: WsDeviceVersion = checkIsNullable(KEY_GET_VERSION)
        versionInfo.deviceId = deviceId
        return versionInfo
    }

    fun deviceUpdatae(deviceId: String?, derviceVersion: Double): WsDeviceUpdate {
        val update: WsDeviceUpdate = checkIsNullable(KEY_UPDATE)
        update.deviceId = deviceId
        update.derviceVersion = derviceVersion
        return update
    }

    fun initEquiment(deviceId: String?): WsBedInit {
        val bedInit: WsBedInit = checkIsNullable(KEY_INIT_BED)
        bedInit.deviceId = deviceId
        return bedInit
    }

    fun sendBedOrder(deviceId: String?, instruct: List<String>): WsBedOrder {
        val bedOrder: WsBedOrder = checkIsNullable(KEY_SEND_ORDER)
        bedOrder.deviceId = deviceId
        bedOrder.instruct = instruct
        return bedOrder
    }

    fun sendIp(clientIp: String): WsSendIp {
        val send: WsSendIp = checkIsNullable(KEY_SEND_IP)
        // The method is reassigned on every call, whatever init put there.
        send.method = "gainClientIpInfo"
        send.clientIp = clientIp
        return send
    }
}

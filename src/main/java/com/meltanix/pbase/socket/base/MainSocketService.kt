/*
 * Runs a WebSocket service that parses each incoming text frame as JSON, reads its "type" field
 * and stores the decoded payload on the matching SwDataManager property. On creation it may report
 * the outbound IP, but only when no send time is stored or handleDate accepts the stored time. The
 * send time is then saved in shared preferences. After each successful connection it sends a
 * user-id bind after 1.5 seconds, and a MAC bind after 2 seconds if the companion's mac is
 * non-empty.
 */
package com.meltanix.pbase.socket.base

import com.meltanix.pbase.Config
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.extend.handleDate
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.utils.IpUtils
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper
import com.meltanix.pbase.socket.SwDataManager
import com.meltanix.pbase.socket.WsBanOnLine
import com.meltanix.pbase.socket.WsBedDataInfo
import com.meltanix.pbase.socket.WsPool
import com.meltanix.pbase.socket.WsRealTimeInfo
import com.meltanix.pbase.socket.WsReportTime
import com.meltanix.pbase.socket.WsUpdatnfo
import com.meltanix.pbase.socket.WsVersionInfo
import java.util.Date
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class MainSocketService : BaseWsService() {
    private var ip = ""


    /**
     * Frames that are not JSON objects, or that have an empty or missing type, are dropped. Parse
     * errors are only printed, so one bad frame does not stop the service.
     */
    override fun dispachMessage(msg: String) {
        L.d(getTAG(), "get some message :\n $msg")
        try {
            JSONObject(msg).optString(FILTER_TYPE_CMD).let {
                if (!TextUtils.isEmpty(it)) {
                    notifyListener(it, msg)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreate() {
        super.onCreate()
        // getIp runs off the main thread in GlobalScope, so this coroutine is not cancelled when
        // the service is destroyed.
        GlobalScope.launch {
            getIp()
        }
    }

    private fun getIp() {
        var lastTime = SharepreferenceHelper.getLastTime()
        // A null last time means no send was ever recorded, so the IP is sent unconditionally.
        if (lastTime == null) {
            getAndSendIp()
            L.d(getTAG(), "首次保存!!")
        } else {
            val isNewDay = handleDate(lastTime)
            if (isNewDay) {
                getAndSendIp()
            } else {
                L.d(getTAG(), "时间间隔少于一天!!")
            }
        }
    }


    private fun getAndSendIp() {
        ip = IpUtils.getOutNetIP(this, 0)
        // An empty IP sends nothing and leaves the stored time unchanged, so the next service
        // start tries again.
        if (ip.isNotEmpty()) {
            runOnUiThreadDelayed(2000) {
                sendMsg(WsPool.sendIp(ip))
                // The time is stored right after sendMsg is called, and it gates the next check in
                // getIp.
                SharepreferenceHelper.setLastTime(Date().time)
            }
        }
    }

    /**
     * Each known type overwrites the previous value on SwDataManager, so only the latest message
     * of each kind is kept. ping is only logged, and unknown types are ignored.
     */
    private fun notifyListener(type: String, msg: String) {
        when (type) {
            /**
             * 以下为数据更新通知
             */
            "getDeviceVersion" -> {
                SwDataManager.instance.versionMessage = getGson().fromJson(msg, WsVersionInfo::class.java)
            }

            "deviceUpdate" -> {
                SwDataManager.instance.updateMessage = getGson().fromJson(msg, WsUpdatnfo::class.java)
            }
            //初始化设备
            "initDevice" -> {
                SwDataManager.instance.bedDataChangedMessage = getGson().fromJson(msg, WsBedDataInfo::class.java)
            }
            "ping" -> {
                L.d("pingmessage", type)
            }
            //上报时间间隔
            "deviceSleepDataTime" -> {
                SwDataManager.instance.bandReportTimeChangedMessage = getGson().fromJson(msg, WsReportTime::class.java)
            }
            //左侧实时数据
            "leftRealtime" -> {

                SwDataManager.instance.dataLeftChangedMessage = getGson().fromJson(msg, WsRealTimeInfo::class.java)
            }
            //右侧实时数据
            "rightRealtime" -> {
                // Left and right realtime data share WsRealTimeInfo and differ only by their type
                // string.
                SwDataManager.instance.dataRightChangedMessage = getGson().fromJson(msg, WsRealTimeInfo::class.java)
            }
            "deviceOnLineStatus" -> SwDataManager.instance.onLineStatueMessage=getGson().fromJson(msg, WsBanOnLine::class.java)

            else -> {
            }
        }
    }

    override fun connectionSuccess(isRe: Boolean) {
        super.connectionSuccess(isRe)
        /**
         * 绑定用户id
         */
        runOnUiThreadDelayed(1500) {
            sendMsg(WsPool.newBindUid())
        }
        /**
         * 绑定设备mac地址
         */
        runOnUiThreadDelayed(2000) {
            // mac is read when the delay fires, not at connection time, so a value set within
            // those 2 seconds is still used.
            if (mac.isNotEmpty()) {
                sendMsg(WsPool.bindMac(mac, type))
            }
        }
    }

    override fun getWebSocketAddress(): String {
        return Config.url("wss://api.company.example/ws")
    }


    companion object {
        /**
         * 是哪个类型
         */
        var type = ""
        /**
         * mac地址
         */
        var mac = ""
        /**
         * socket 默认筛选参数key
         */
        const val FILTER_TYPE_CMD = "type"

        /**
         * Only builds the explicit intent; the caller must start or bind the service with it.
         */
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, MainSocketService::class.java)
        }
    }
}

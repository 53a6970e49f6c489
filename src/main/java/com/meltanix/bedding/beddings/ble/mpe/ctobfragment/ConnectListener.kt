/*
 * Handles smart-mattress SDK callbacks for an MPECTBSmartAdaptByWIFIFragment and turns them into
 * fragment state, UI changes and broadcasts. Mattress status strings are stored on the fragment
 * and parsed with its Gson into left and right state objects. The fragment's getCurrentState is
 * then called at most once per three seconds. Connection changes update setConnect and the
 * dialogs, and a connection error cancels any pending reconnect before starting a new one. Wi-Fi
 * setting results and AI-setting replies are rebroadcast with the raw text under the "msg" extra.
 */
package com.meltanix.bedding.beddings.ble.mpe.ctobfragment

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.google.gson.JsonSyntaxException
import com.google.gson.stream.MalformedJsonException
import com.meltanix.bedding.R
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.been.SmartAdaptStateBeen
import com.meltanix.pbase.extend.runOnUiThread
import mirivia.cn.smartbedsdk.MattressConnInfo
import mirivia.cn.smartbedsdk.MattressInfo
import mirivia.cn.smartbedsdk.MsgType
import mirivia.cn.smartbedsdk.OnSmartMattressMsgArrivedListener

class ConnectListener(val fragment : MPECTBSmartAdaptByWIFIFragment): OnSmartMattressMsgArrivedListener{
    override fun onWlanListArrived(msg: String) {
        L.d(fragment.TAG, "onWlanListArrived: $msg\n")
    }

    override fun onWlanSettingChanged(status: Int, msg: String) {
        // The toast appears only when the text contains "success", but the broadcast below is sent
        // for every result.
        if (msg.contains("success")) {
            fragment.toastshort("配网成功")
        }
        val intent = Intent();
        intent.action = "com.meltanix.smart.adapt.CONNECT";
        intent.putExtra("msg", msg)
        // If the fragment has no context, the call is skipped and no broadcast is sent.
        fragment.context?.sendBroadcast(intent)
    }

    override fun onMattressInfoArrived(mattressInfo: MattressInfo) {
        // The raw JSON strings are stored before parsing, so they change even when parsing then
        // throws.
        fragment.leftStateJson = mattressInfo.status_0
        fragment.rightStateJson = mattressInfo.status_1
        L.d(fragment.TAG, "json0 = ${fragment.leftStateJson} \njson1 = ${fragment.rightStateJson}")

        try {
            fragment.leftStateBeen = fragment.gson.fromJson(fragment.leftStateJson, SmartAdaptStateBeen::class.java);
            // If the left side parses and the right side throws, leftStateBeen holds the new value
            // and rightStateBeen keeps its old one.
            fragment.rightStateBeen = fragment.gson.fromJson(fragment.rightStateJson, SmartAdaptStateBeen::class.java);
            // Refresh the state at most once every 3 seconds
            if (System.currentTimeMillis() - fragment.lastParseTime < 3000) {
                // The parsed beans are still updated while throttled; only getCurrentState is
                // skipped. For example, with lastParseTime 10000, data at 12500 gives 2500 < 3000
                // and returns, while data at 13000 refreshes and sets lastParseTime to 13000.
                return
            }
            fragment.lastParseTime = System.currentTimeMillis()
            fragment.getCurrentState();
        } catch (e: MalformedJsonException) {
            // A parse error is only logged, and the throttle time is left unchanged.
            L.d(fragment.TAG, e.toString())
        } catch (e: JsonSyntaxException) {
            L.d(fragment.TAG, e.toString())
        }
    }

    override fun onBedDataArrived() {

    }

    override fun onConnectInfoMsgArrived(conn: Int) {
        when (conn) {
            MattressConnInfo.CONNECTED -> {
                L.d("connectState", "onConnectInfoMsgArrived: connected");
                // Cancelling the pending reconnect and clearing the flag stops further retries
                // once a connection is made.
                fragment.reConnectDisposable?.cancel()
                fragment.isReConnecting = false
                // When isSleepWifi is set, disNetworkDialog2 is shown instead of hiding the
                // pairing layout and closing the dialogs.
                if (fragment.isSleepWifi) {
                    runOnUiThread {
                        fragment.disNetworkDialog2.show()
                    }
                } else {
                    runOnUiThread {
                        // view!! throws if the fragment's view is gone when this block runs.
                        val ll_peiwang: LinearLayout =
                            fragment.view!!.findViewById<LinearLayout>(R.id.ll_peiwang)
                        ll_peiwang.visibility = View.INVISIBLE
                        fragment.disNetworkDialog.dismiss()
                        fragment.disNetworkDialog2.dismiss()
                        fragment.toastshort("连接成功")
                    }
                }
                // This runs on the callback's own thread, not inside runOnUiThread, so it may run
                // before the dialog changes above.
                fragment.setConnect(true)
            }
            MattressConnInfo.CONNECTING -> {
                L.d("connectState", "onConnectInfoMsgArrived: connecting");
                fragment.setConnect(false)
            }
            MattressConnInfo.DISCONNECTED -> {
                L.d(fragment.TAG, "onConnectInfoMsgArrived: disconnected");
                fragment.setConnect(false)
            }
            MattressConnInfo.CONNECT_ERR -> {
                L.d(fragment.TAG, "onConnectInfoMsgArrived: connect ERR");
                fragment.setConnect(false)
                // Cancelling first keeps a single reconnect schedule pending when errors repeat.
                fragment.reConnectDisposable?.cancel();
                fragment.startReconnect();
            }
            MattressConnInfo.CLIENT_FULL -> {
                L.d(fragment.TAG, "onConnectInfoMsgArrived: client Full");
                fragment.setConnect(false)
            }
        }
    }

    override fun onCmdReceiveMsgArrived(msgType: MsgType, msg: String) {
        when (msgType) {
            MsgType.GearRegulate -> {
                L.d(fragment.TAG, "onCmdReceiveMsgArrived: GearRegulate $msg");
            }
            MsgType.ModeRegulate -> {
                L.d(fragment.TAG, "onCmdModeRegulate: $msg");

            }
            MsgType.SetClockSetting -> {
                L.d(fragment.TAG, "闹钟设置，结果 : \n$msg\n\n");
            }
            MsgType.GetClockSetting -> {
                L.d(fragment.TAG, "获取当前闹钟设置 : \n$msg\n\n");
                L.d(fragment.TAG, "onCmdReceiveMsgArrived: GetClockSetting $msg")
            }
            MsgType.SetAiSetting -> {
                L.d(fragment.TAG, "设置智适应模式 $msg");
                // This follows the onWlanSettingChanged pattern but uses the SETTING action.
                val intent = Intent();
                intent.action = "com.meltanix.smart.adapt.SETTING";
                intent.putExtra("msg", msg)
                fragment.context?.sendBroadcast(intent)
            }
            MsgType.GetAiSetting -> {
                L.d(fragment.TAG, "获取智适应模式设置 : \n$msg\n\n");
            }
            MsgType.GetSleepReport -> {
                L.d(fragment.TAG, "获取睡眠报告 : \n$msg\n\n");
                L.d(fragment.TAG, "onCmdReceiveMsgArrived: GetSleepReport $msg");
            }
            MsgType.GetMac -> {
                // Colons are removed before storing, so "AA:BB:CC" becomes "AABBCC".
                fragment.mac = msg.replace(":", "");
                L.d(fragment.TAG, "床Mac地址： $msg\n\n");
            }
            else -> {
            }
        }
    }

}

/*
 * Turns incoming events into listener callbacks. Network-configuration status codes become
 * onWlanSettingChanged calls with a text message. Command reply codes become
 * onCmdReceiveMsgArrived calls with a MsgType, keyed by the same byte codes MattressCommander
 * sends. Codes outside either table return without any callback.
 */
package app.netconfig;

import smartbed.sdk.core.event.CmdEvent;

import mirivia.cn.smartbedsdk.MsgType;
import mirivia.cn.smartbedsdk.NetConfigureInfo;
import mirivia.cn.smartbedsdk.OnSmartMattressMsgArrivedListener;

public class MsgResolver {
    public void resolve(OnSmartMattressMsgArrivedListener listener, NetConfigureInfo netConfigureInfo) {
        int status = netConfigureInfo.getStatus();
        String msg;
        // Statuses 160 to 164 each get a message: 163 passes the carried text through unchanged,
        // while 161 puts a prefix in front of it.
        switch (status){
            case 160:
                msg = "configuration network result:success";
                break;
            case 163:
                msg = netConfigureInfo.getMsg();
                break;
            case 162:
                msg = "configuration network result:timeout check failed";
                break;
            case 161:
                msg = "phone net err :"+netConfigureInfo.getMsg();
                break;
            case 164:
                msg = "configuration network is on processing，checking result...";
                break;
            default:
                return;
        }
        listener.onWlanSettingChanged(status, msg);
    }

    public void resolve(OnSmartMattressMsgArrivedListener listener, CmdEvent event) {

        String payload = event.getPayload();
        int code = event.getCode();
        MsgType msgType;
        // Codes compare as signed byte values, matching the casts in MattressCommander. For
        // example, -35 covers both setting and resetting the network.
        switch (code) {


            case 74:
                msgType = MsgType.ReadVersion;
                break;

            case -103:
                // The WLAN list skips the MsgType path and goes raw to onWlanListArrived;
                // RouterClient posts it under this code.
                listener.onWlanListArrived(payload);
                return;                //联网列表返回结果
            case 114:
                msgType = MsgType.GetMac; //mac返回结果
                break;
            case -35:
                msgType = MsgType.SetNetwork;
                break;
            case 64:
                msgType = MsgType.ModeRegulate;
                break;
            case -108:
                msgType = MsgType.GearRegulate;
                break;
            case 57:
                msgType = MsgType.SetAiSetting;
                break;
            case 82:
                msgType = MsgType.GetAiSetting;
                break;
            case 105:
                msgType = MsgType.GetActionStrength;
                break;
            case 104:
                msgType = MsgType.SetActionStrength;
                break;
            case -104:
                msgType = MsgType.GetClockSetting;
                break;
            case -105:
                msgType = MsgType.SetClockSetting;
                break;
            case -95:
                msgType = MsgType.GetInitSetting;
                break;
            case -96:
                msgType = MsgType.SetInitSetting;
                break;
            case -93:
                msgType = MsgType.GetPressureDefend;
                break;
            case -94:
                msgType = MsgType.SetPressureDefend;
                break;
            case -109:
                msgType = MsgType.GetSleepReport;
                break;
            default:
                return;
        }
        listener.onCmdReceiveMsgArrived(msgType, payload);
    }
}

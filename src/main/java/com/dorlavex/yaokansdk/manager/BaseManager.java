/*
 * Turns raw text messages from devices into typed SDK events and finishes device network
 * configuration when a device comes online. parseMsg strips line breaks, drops a repeated message,
 * then tests the text for marker substrings in a fixed order; the first branch that matches parses
 * the JSON into a model object and hands it to Yaokan.instance().onBBC with a MsgType. The
 * learning branch uses the shared key and remoteCtrl fields to build and upload a learned code,
 * then updates the local database and publishes the new id. setKey and setRemoteCtrl must be
 * called before a learning reply arrives, because remoteCtrl is cleared after each upload attempt.
 */
package com.dorlavex.yaokansdk.manager;

import android.app.Application;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.dorlavex.yaokansdk.Contants;
import com.dorlavex.yaokansdk.R;
import com.dorlavex.yaokansdk.callback.DeviceCallBack;
import com.dorlavex.yaokansdk.callback.YaokanSDKListener;
import com.dorlavex.yaokansdk.model.AirPower;
import com.dorlavex.yaokansdk.model.AirStatus;
import com.dorlavex.yaokansdk.model.AppleStudyResult;
import com.dorlavex.yaokansdk.model.BaseR;
import com.dorlavex.yaokansdk.model.BigAppleCtrlList;
import com.dorlavex.yaokansdk.model.CheckVersionResult;
import com.dorlavex.yaokansdk.model.CtrlStatus;
import com.dorlavex.yaokansdk.model.CtrlSynStatus;
import com.dorlavex.yaokansdk.model.CtrlSynStatusStatus;
import com.dorlavex.yaokansdk.model.DeviceResult;
import com.dorlavex.yaokansdk.model.DownloadResult;
import com.dorlavex.yaokansdk.model.HardInfo;
import com.dorlavex.yaokansdk.model.LanDevice;
import com.dorlavex.yaokansdk.model.MpeBindResult;
import com.dorlavex.yaokansdk.model.MpeStatusReport;
import com.dorlavex.yaokansdk.model.ProgressResult;
import com.dorlavex.yaokansdk.model.RemoteCtrl;
import com.dorlavex.yaokansdk.model.RoomResult;
import com.dorlavex.yaokansdk.model.SetVoiceResult;
import com.dorlavex.yaokansdk.model.SmartConfigResult;
import com.dorlavex.yaokansdk.model.SoftApConfigResult;
import com.dorlavex.yaokansdk.model.StudyResult;
import com.dorlavex.yaokansdk.model.UpdateKeyMsg;
import com.dorlavex.yaokansdk.model.YkDevice;
import com.dorlavex.yaokansdk.model.YkMessage;
import com.dorlavex.yaokansdk.model.e.ErrorCode;
import com.dorlavex.yaokansdk.model.e.MsgType;
import com.dorlavex.yaokansdk.utils.DBUtils;
import com.dorlavex.yaokansdk.utils.Logger;
import com.dorlavex.yk.YKTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseManager {
    List<DeviceCallBack> callBacks = new ArrayList<>();
    Gson gson = new Gson();
    /**
     * 与学习返回调用的接口
     */
    YkanIRInterfaceImpl irInterface = new YkanIRInterfaceImpl();
    /**
     * 当前APP的key
     */
    String key;
    /**
     * 当前正在进行学习的遥控器
     */
    RemoteCtrl remoteCtrl;

    /**
     * Passed to onBBC only by the air-conditioner status, MPE bind, MPE status and
     * hardware-register-error branches; every other event goes out with a null listener.
     */
    YaokanSDKListener sdkListener;
    /**
     * Read by both notify methods, to build WANManager and to load the config-success string.
     */
    Application ctx;

    /**
     * 设置key
     *
     * @param key key
     */
    public void setKey(String key) {
        // An empty key makes every learning reply end in StudyError -3 without any upload.
        this.key = key;
    }

    /**
     * 设置当前学习中的遥控器
     *
     * @param remoteCtrl 当前学习中的遥控器
     */
    public void setRemoteCtrl(RemoteCtrl remoteCtrl) {
        // Cleared after each upload attempt, whether it succeeds, fails or throws, so it must be
        // set again before each learning session.
        this.remoteCtrl = remoteCtrl;
    }

    /**
     * 解析相应返回的数据
     *
     * @param did     从哪台设备返回的
     * @param subtype 消息来源类型，用作日志标签前缀
     * @param msgs    信息
     */
    void parseMsg(String did, String subtype, String msgs) {
        // The log tag is built before validation so that it holds the id exactly as the device
        // sent it.
        String msg = subtype + "_" + did;
        if (TextUtils.isEmpty(msgs) || TextUtils.isEmpty(did)) {
            return;
        } else {
            // A 16-character id is swapped for the MAC that WANManager maps it to, but only when a
            // WANManager instance already exists.
            if (did.length() == 16 && WANManager.instanceWANManager()!= null) {
                did = WANManager.instanceWANManager().getMac(did);
            }
        }
        // Line breaks are removed so that the duplicate check and the substring markers below work
        // on single-line text.
        msgs = msgs.replaceAll("\r", "");
        msgs = msgs.replaceAll("\n", "");
        long time = System.currentTimeMillis();
        // A message identical to the last one and less than 1000 ms after it is dropped. lastTime
        // is refreshed even on a drop, so repeats keep being dropped: text at t=0, again at 600
        // (dropped, lastTime=600), again at 1500 (1500-600=900, dropped too). The state lives in
        // Contants, so it is shared by every caller.
        if (Contants.lastString.equals(msgs) && time - Contants.lastTime < 1000) {
            Contants.lastTime = time;
            Logger.e(msg, "return :" + msgs);
            return;
        }
        Logger.e(msg, msgs);
        Contants.lastTime = time;
        Contants.lastString = msgs;

        // The branches are tested in order and the first match wins. The specific "type" markers
        // must come before the loose "download" test further down, because "downloadrid" also
        // contains "download". The quoted markers match only JSON written without spaces around
        // the colon.
        if (msgs.contains("\"type\":\"downloadrid\"")) {
            DeviceResult result = gson.fromJson(msgs, DeviceResult.class);
            if (result != null) {
                result.setMac(did);
                Yaokan.instance().onBBC(MsgType.DownloadCode,
                        new YkMessage(0, new Gson().toJson(result),
                                result, did), null);
            }
        } else if (msgs.contains("\"type\":\"delrid\"")) {
            DeviceResult result = gson.fromJson(msgs, DeviceResult.class);
            if (result != null) {
                result.setMac(did);
                Yaokan.instance().onBBC(MsgType.DelAppleCtrl,
                        new YkMessage(0, new Gson().toJson(result),
                                result, did), null);
            }
        } else if (msgs.contains("\"type\":\"readrid\"")) {
            BigAppleCtrlList list = gson.fromJson(msgs, BigAppleCtrlList.class);
            if (list != null) {
                list.setMac(did);
                List<CtrlStatus> ctrlStatusList = new ArrayList<>();
                // Each row needs at least four entries: entry 0 is read as a String, and entry 2
                // as a Double, because Gson turns untyped JSON numbers into Double, then truncated
                // to int. Shorter rows are skipped.
                if (list.getData() != null && list.getData().length > 0) {
                    for (int i = 0; i < list.getData().length; i++) {
                        Object[] objects = list.getData()[i];
                        if (objects != null && objects.length >= 4) {
                            CtrlStatus ctrlStatus = new CtrlStatus((String) objects[0], ((Double) objects[2]).intValue());
                            // Duplicate rows are dropped through CtrlStatus.equals, so the first
                            // occurrence keeps its place in the list.
                            if (!ctrlStatusList.contains(ctrlStatus)) {
                                ctrlStatusList.add(ctrlStatus);
                            }
                        }
                    }
                }
                Yaokan.instance().onBBC(MsgType.AppleCtrlList,
                        new YkMessage(0, "", ctrlStatusList, did), null);
            }
        } else if (msgs.contains("\"type\":\"set_volume\"")) {
            // The raw message is forwarded as the text, and no device id is attached to this
            // event.
            SetVoiceResult result = gson.fromJson(msgs, SetVoiceResult.class);
            Yaokan.instance().onBBC(MsgType.setVoiceResult,
                    new YkMessage(0, msgs, result), null);
        } else if (msgs.contains("\"type\":\"report_status\"")) {
            CtrlSynStatus ctrlSynStatus = gson.fromJson(msgs, CtrlSynStatus.class);
            if (ctrlSynStatus != null && !TextUtils.isEmpty(ctrlSynStatus.getRc_id())) {
                // Status reports are ignored unless hasRidRc knows the rc_id.
                if (Yaokan.instance().hasRidRc(ctrlSynStatus.getRc_id())) {
                    if (ctrlSynStatus.getStatus() != null && ctrlSynStatus.getStatus().length > 0) {
                        CtrlSynStatusStatus[] statusStatuses = ctrlSynStatus.getStatus();
                        String acStatus = "";
                        boolean power = false;
                        // Power is true only when its status is exactly "1". If ac_status appears
                        // more than once, the last non-empty value wins.
                        for (CtrlSynStatusStatus status : statusStatuses) {
                            if ("power".equals(status.getKey())) {
                                power = "1".equals(status.getStatus());
                            } else if ("ac_status".equals(status.getKey())) {
                                if (!TextUtils.isEmpty(status.getStatus())) {
                                    acStatus = status.getStatus();
                                }
                            }
                        }
                        // ac_status is an underscore-separated list that needs at least five
                        // parts, or nothing is reported. Example: "r_s2_26_u1_l0" becomes
                        // ["cold","2","26","verticalOn","horizontalOff"]. Part 2 and any code not
                        // listed below are passed on unchanged.
                        String[] status = TextUtils.isEmpty(acStatus) ? new String[0] : acStatus.split("_");
                        if (status.length >= 5) {
                            if (!TextUtils.isEmpty(status[0])) {
                                switch (status[0]) {
                                    case "w":
                                        status[0] = "wind";
                                        break;
                                    case "r":
                                        status[0] = "cold";
                                        break;
                                    case "h":
                                        status[0] = "hot";
                                        break;
                                    case "d":
                                        status[0] = "dry";
                                        break;
                                    case "a":
                                        status[0] = "auto";
                                        break;
                                }
                            }
                            if (!TextUtils.isEmpty(status[1])) {
                                switch (status[1]) {
                                    case "s0":
                                        status[1] = "0";
                                        break;
                                    case "s1":
                                        status[1] = "1";
                                        break;
                                    case "s2":
                                        status[1] = "2";
                                        break;
                                    case "s3":
                                        status[1] = "3";
                                        break;
                                }
                            }
                            if (!TextUtils.isEmpty(status[3])) {
                                switch (status[3]) {
                                    case "u0":
                                        status[3] = "verticalOff";
                                        break;
                                    case "u1":
                                        status[3] = "verticalOn";
                                        break;
                                }
                            }
                            if (!TextUtils.isEmpty(status[4])) {
                                switch (status[4]) {
                                    case "l0":
                                        status[4] = "horizontalOff";
                                        break;
                                    case "l1":
                                        status[4] = "horizontalOn";
                                        break;
                                }
                            }
                            AirStatus airStatus = new AirStatus();
                            airStatus.setOpen(power);
                            airStatus.setStatus(status);
                            Yaokan.instance().onBBC(MsgType.CtrlStatus, new YkMessage(0, "", airStatus), sdkListener);
                        }
                    }
                }
            }
        } else if (msgs.contains("{") && msgs.contains("MPE_BIND_RESULT")) {
            // This and the next five branches also require a "{", so they only fire on
            // JSON-looking text that holds the marker.
            MpeBindResult bindMsg = gson.fromJson(msgs, MpeBindResult.class);
            Yaokan.instance().onBBC(MsgType.MpeBindResult, new YkMessage(0, "", bindMsg), sdkListener);
        } else if (msgs.contains("{") && msgs.contains("MPE_STATUS_REPORT")) {
            MpeStatusReport statusMpe = gson.fromJson(msgs, MpeStatusReport.class);
            Yaokan.instance().onBBC(MsgType.MpeStatusReport, new YkMessage(0, "", statusMpe), sdkListener);
        } else if (msgs.contains("{") && msgs.contains("powerCon")) {
            // Power data is saved to the database under the device id, and no event is sent.
            AirPower airPower = gson.fromJson(msgs, AirPower.class);
            airPower.setMac(did);
            DBUtils.saveAirPower(airPower);
        } else if (msgs.contains("{") && msgs.contains("otaversion")) {
            CheckVersionResult result = gson.fromJson(msgs, CheckVersionResult.class);
            // Failure is recognised only by this exact otaversion text; any other content is
            // reported as a normal version reply.
            if (result != null && "get ota version fail".equals(result.getOtaversion())) {
                Yaokan.instance().onBBC(MsgType.getOtaVersionFail, new YkMessage(0, new Gson().toJson(result), result, did), null);
            } else {
                Yaokan.instance().onBBC(MsgType.otaVersion, new YkMessage(0, new Gson().toJson(result), result, did), null);
            }
        } else if (msgs.contains("{") && msgs.contains("zhuce data ok")) {
            // 注册成功，无需处理
        } else if (msgs.contains("{") && msgs.contains("zhuce data error")) {
            // A hardware registration failure is reported as a failed SmartConfigResult. The error
            // code is used both inside the result and as the message code, and a fixed marker
            // takes the place of the MAC.
            SmartConfigResult smartConfigResult = new SmartConfigResult();
            //失败返回-5
            smartConfigResult.setErrcode(ErrorCode.HARD_REGISTER_ERROR);
            smartConfigResult.setMac("HARD_REGISTER_ERROR");
            smartConfigResult.setResult(false);
            Yaokan.instance().onBBC(MsgType.SmartConfigResult, new YkMessage(ErrorCode.HARD_REGISTER_ERROR, new Gson().toJson(smartConfigResult), smartConfigResult), sdkListener);
        } else if (msgs.contains("\"type\":\"IR\"") || msgs.contains("\"type\":\"433\"")
                || msgs.contains("\"type\":\"315\"") || msgs.contains("\"type\":\"OTHER\"")) {
            // For a learning reply, result.getData() carries a two-character encoding prefix
            // followed by the encoded signal, except for OTHER, whose whole data is decoded.
            AppleStudyResult result = new Gson().fromJson(msgs, AppleStudyResult.class);
            /**
             * 0获取学习信号成功
             * -1 study result is null 学习返回结果为空
             * -2 decode error 学习信号解码错误
             * -3 key is empty KEY为空
             * -4 RemoteCtrl is null 遥控器为空
             * -5 上传异常
             * -6 upload fail 上传错误
             */
            String encode = "";
            String study = "";
            String code = "";
            if (result != null && !TextUtils.isEmpty(result.getData())) {
                if ("OTHER".equals(result.getType())) {
                    // OTHER signals are decoded, then trailing '0' characters are cut by scanning
                    // back to the last non-'0' character: "AB1200" becomes "AB12". If every
                    // character is '0', temp is left as it was.
                    String temp = new YKTools().decode(YKTools.TEXT, result.getData()).trim();
                    for (int index = temp.length(); index > 0; index--) {
                        if (temp.charAt(index - 1) != '0') {
                            temp = temp.substring(0, index);
                            break;
                        }
                    }
                    // An odd-length hex string is padded with "0" so that it holds whole bytes:
                    // "ABC" becomes "ABC0".
                    if (temp.length() % 2 == 1) {
                        temp += "0";
                    }
                    // OTHER always uploads with encode "02" and study "10", whatever the signal
                    // holds.
                    encode = "02";
                    // sub is the byte count in uppercase hex. When the data starts with "0600",
                    // that prefix is dropped and the count redone: "0600ABCD" becomes "ABCD", 2
                    // bytes, sub "02". Only a single-digit count is padded, so more than 255 bytes
                    // gives three digits. The fixed header chosen by the branch is then put before
                    // sub and the data.
                    String sub = Integer.toHexString(temp.length() / 2).toUpperCase();
                    if (temp.startsWith("0600")) {
                        temp = temp.substring(4);
                        sub = Integer.toHexString(temp.length() / 2).toUpperCase();
                        if (sub.length() == 1) {
                            sub = "0" + sub;
                        }
                        temp = "0066EC1D30801408910202D0AEE0350000F410E2422000814271CE1C425B1C1C9DD879102C210F0A1F7D2920E06800532800B40000010000220400AA060000000091D391D3051F010000000003FFFF60FF00001F1070033F000030008A18FF7F" + sub + temp;
                    } else {
                        if (sub.length() == 1) {
                            sub = "0" + sub;
                        }
                        temp = "0066EC1D70801408910202D0AEE0350000F410E2422000814260481B424A961A3FF0631063120B089F6C2929C00401532000B4000001000022080055060000000023A421540006000000000000000060FF00001F1050A117000030008A187F7F" + sub + temp;
                    }
                    code = temp;
                    study = "10";
                } else {
                    // For IR and RF replies, the first two characters are the encoding and the
                    // rest, from the substring further down, is decoded as the code.
                    encode = result.getData().substring(0, 2);
                    if ("315".equals(result.getType()) || "433".equals(result.getType())) {
                        // 射频信号的编码归并为01或02
                        String rfEncode = encode;
                        // RF encodings are merged: 03 and 05 become 01, 04 and 06 become 02, and
                        // others stay as they are. study keeps the raw encoding unless the
                        // remote's bid is 3168, which sets "1608" for merged 01 and "1708"
                        // otherwise. Example: a 433 reply starting "05" gives encode "01" and
                        // study "05", or "1608" when bid is 3168.
                        if ("03".equals(encode) || "05".equals(encode)) {
                            rfEncode = "01";
                        } else if ("04".equals(encode) || "06".equals(encode)) {
                            rfEncode = "02";
                        }
                        study = encode;
                        if (remoteCtrl != null) {
                            if (remoteCtrl.getBid() == 3168) {
                                if ("01".equals(rfEncode)) {
                                    study = "1608";
                                } else {
                                    study = "1708";
                                }
                            }
                        }
                        encode = rfEncode;
                    }
                    // For IR, study equals the unchanged two-character encoding.
                    if ("IR".equals(result.getType())) {
                        study = encode;
                    }
                    code = result.getData().substring(2);
                    code = new YKTools().decode(YKTools.TEXT, code);
                }

                // An empty decoded code ends in StudyError -2 without touching remoteCtrl.
                if (!TextUtils.isEmpty(code)) {
                    /**
                     * 学习解码成功
                     */
                    code = code.trim();
                    // Both a target remote and a key are needed to upload. Otherwise -4 is sent
                    // for a missing remote, or -3 for an empty key, and remoteCtrl is kept.
                    if (remoteCtrl != null && !TextUtils.isEmpty(key)) {
                        /**
                         * 上传到服务器
                         */
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("key", key);
                            // Integer.valueOf needs a decimal prefix: "02" becomes 2. A prefix
                            // that is not a number throws, and the catch below reports -5.
                            jsonObject.put("encode", Integer.valueOf(encode));
                            jsonObject.put("src", new YKTools().encode(YKTools.HEX, code));

                            JSONObject object = new JSONObject();
                            // The payload nests the fields under the key itself: {key: {key,
                            // encode, src}}. It is then Base64-encoded, and the line breaks that
                            // Base64.DEFAULT inserts are stripped.
                            object.put(key, jsonObject);
                            // An id that is still 16 characters long is swapped once more for the
                            // MAC of the matching WAN device, when that device has one.
                            if (did.length() == 16) {
                                YkDevice ykDevice = WANManager.instanceWANManager().getWanDevices(did);
                                if (ykDevice != null && !TextUtils.isEmpty(ykDevice.getMac())) {
                                    did = ykDevice.getMac();
                                }
                            }
                            // The upload runs synchronously on the calling thread. A null response
                            // or null data counts as failure and is logged to the crash log with
                            // the payload.
                            BaseR<StudyResult> r = irInterface.uploadLearnRemote(did, remoteCtrl, Base64.encodeToString(object.toString().getBytes(), Base64.DEFAULT).replaceAll("\n", ""), study);
                            if (r != null && r.getData() != null) {
                                // The remote's rid is replaced only when study is not "01" or
                                // "02". The study id, the database row keyed by uuid, the
                                // published key update and the StudySuccess event are always
                                // applied on success.
                                if (!"01".equals(study) && !"02".equals(study)) {
                                    remoteCtrl.setRid(r.getData().getId());
                                    remoteCtrl.update(remoteCtrl.getId());
                                }
                                remoteCtrl.setStudyId(r.getData().getId());
                                DBUtils.updateRcRid(remoteCtrl.getUuid(), r.getData().getId());
                                WANManager.instanceWANManager().publishMessage(WANManager.studyTopic, new Gson().toJson(new UpdateKeyMsg(r.getData().getId(), key)));
                                Yaokan.instance().onBBC(MsgType.StudySuccess,
                                        new YkMessage(0, key, remoteCtrl, did), null);
                                // Once learned, the key is removed from the reverse-key records
                                // for this remote, if present.
                                if (DBUtils.isContainR(remoteCtrl.getUuid(), key)) {
                                    DBUtils.deleteReverseKey(remoteCtrl.getUuid(), key);
                                }
                            } else {
                                DBUtils.saveCrashLog("Study", did + " " + object.toString() + " " + study);
                                Yaokan.instance().onBBC(MsgType.StudyError,
                                        new YkMessage(-6, "upload fail", null, did), null);
                            }
                        } catch (Exception e) {
                            Logger.e(e.getMessage());
                            DBUtils.saveCrashLog("Study", e.getMessage());
                            Yaokan.instance().onBBC(MsgType.StudyError,
                                    new YkMessage(-5, e.getMessage(), null, did), null);
                        }
                        // The remote is cleared after success, upload failure or exception, so a
                        // later learning reply without a new setRemoteCtrl gets -4.
                        remoteCtrl = null;
                    } else {
                        if (remoteCtrl == null) {
                            /**
                             * RemoteCtrl is null
                             */
                            Yaokan.instance().onBBC(MsgType.StudyError,
                                    new YkMessage(-4, "RemoteCtrl is null", null, did), null);
                        } else if (TextUtils.isEmpty(key)) {
                            /**
                             * key is empty
                             */
                            Yaokan.instance().onBBC(MsgType.StudyError,
                                    new YkMessage(-3, "key is empty", null, did), null);
                        }
                    }
                } else {
                    /**
                     * 解码错误
                     */
                    Yaokan.instance().onBBC(MsgType.StudyError,
                            new YkMessage(-2, "decode error", null, did), null);
                }
            } else {
                /**
                 * 学习结果为空
                 */
                Yaokan.instance().onBBC(MsgType.StudyError,
                        new YkMessage(-1, "study result is null", null, did), null);
            }
        } else if (msgs.contains("{") && msgs.contains("download")) {
            // Download progress is matched by substring in a fixed order: start, sucess, fail,
            // then progress. Start and fail report "0%", and success reports "100%".
            DownloadResult result = new Gson().fromJson(msgs, DownloadResult.class);
            if (result != null && !TextUtils.isEmpty(result.getDownload())) {
                if (result.getDownload().contains("start")) {
                    Yaokan.instance().onBBC(MsgType.UpdateStart,
                            new YkMessage(0, "download start",
                                    new ProgressResult(did, "0%"), did), null);
                } else if (result.getDownload().contains("sucess")) {
                    Yaokan.instance().onBBC(MsgType.UpdateSuc,
                            new YkMessage(0, "download suc",
                                    new ProgressResult(did, "100%"), did), null);
                } else if (result.getDownload().contains("fail")) {
                    Yaokan.instance().onBBC(MsgType.UpdateFail,
                            new YkMessage(0, "download fail",
                                    new ProgressResult(did, "0%"), did), null);
                } else if (result.getDownload().contains("progress")) {
                    String progress = result.getDownload();
                    if (!TextUtils.isEmpty(progress)) {
                        // A progress value must split into exactly two parts on ":", and the
                        // second part is passed on as the progress text: "progress:45%" gives
                        // "45%".
                        String arrays[] = progress.split(":");
                        if (arrays != null && arrays.length == 2) {
                            Yaokan.instance().onBBC(MsgType.UpdateProgress,
                                    new YkMessage(0, "download progress",
                                            new ProgressResult(did, arrays[1]), did), null);
                        }
                    }
                }
            }
        } else if (msgs.contains("\"type\":\"updata\"")) {
            // Room updates are forwarded as parsed, without a null check on the result.
            RoomResult result = new Gson().fromJson(msgs, RoomResult.class);
            Yaokan.instance().onBBC(MsgType.RoomUpdate,
                    new YkMessage(0, "", result, did), null);
        } else if (!msgs.contains("{")) {
            /**
             * 设备端的硬件信息
             */
            String ykback = new YKTools().decode(YKTools.TEXT, msgs);
            // Text with no "{" is decoded as a whole, and it counts as hardware info only if the
            // decoded text contains "mac", "ip" and "signal". Anything else is dropped without an
            // event.
            ykback = ykback.trim();
            if (!TextUtils.isEmpty(ykback) && !TextUtils.isEmpty(ykback)
                    && ykback.contains("mac") && ykback.contains("ip") && ykback.contains("signal")) {
                Logger.e(ykback);
                HardInfo info = new Gson().fromJson(ykback, HardInfo.class);
                Yaokan.instance().onBBC(MsgType.DeviceInfo,
                        new YkMessage(0, new Gson().toJson(info), info, did), null);
            }
        }
    }

    /**
     * Only the branches of parseMsg listed at the field pass this listener on.
     */
    public void setSdkListener(YaokanSDKListener sdkListener) {
        this.sdkListener = sdkListener;
    }

    /**
     * Sends a freshly constructed HardInfo serialized to JSON, with no device id and no payload
     * object.
     */
    public void reportDeviceInfo() {
        HardInfo info = new HardInfo();
        Yaokan.instance().onBBC(MsgType.DeviceInfo,
                new YkMessage(0, new Gson().toJson(info)), null);
    }


    /**
     * 设备热点掉线
     *
     * @param device 发布这个消息的设备
     * @param flag   是否在线
     */
    public void notify(LanDevice device, boolean flag) {
        // Only the offline case does anything; an online LanDevice produces no event here. Devices
        // that WANManager knows by did are not reported offline, because they are still listed as
        // WAN devices.
        YkDevice ykDevice = device.transToDevice();
        if (!flag) {
            WANManager manager = WANManager.instanceWANManager(ctx, Yaokan.instance().getMUrl());
            YkDevice wanDevice = manager.getWanDevices(device.getDid());
            if (wanDevice != null) {
                /**
                 * 这是外网设备
                 */
                return;
            }
            Yaokan.instance().onBBC(MsgType.DeviceOffline,
                    new YkMessage(0, "", ykDevice), null);
        }
    }

    /**
     * When a device comes online and its MAC equals the configuring MAC, the configuration is
     * finished first. Soft-AP mode sends a SoftApConfigResult and stops soft-AP config; otherwise
     * the device is stored, a SmartConfigResult with errcode 0 is sent and smart config is
     * stopped.
     */
    public void notify(YkDevice ykDevice, boolean flag) {
        if (flag) {
            if (Yaokan.instance() != null && !TextUtils.isEmpty(Yaokan.instance().getConfigMac())
                    && Yaokan.instance().getConfigMac().equals(ykDevice.getMac())) {
                Log.e("YKK", "配网成功回调4");
                if (Yaokan.instance().isApConfig()) {
                    SoftApConfigResult softApConfigResult = new SoftApConfigResult();
                    softApConfigResult.setResult(true);
                    softApConfigResult.setDid(Yaokan.instance().getConfigDid());
                    softApConfigResult.setMac(Yaokan.instance().getConfigMac());
                    softApConfigResult.setMsg(ctx.getResources().getString(R.string.config_suc));
                    Yaokan.instance().onBBC(MsgType.SoftApConfigResult,
                            new YkMessage(0, new Gson().toJson(softApConfigResult), softApConfigResult), null);
                    Yaokan.instance().stopSoftApConfig();
                } else {
                    SmartConfigResult result = new SmartConfigResult();
                    /**
                     * 配网成功
                     */
                    result.setErrcode(0);
                    result.setMac(ykDevice.getMac());
                    result.setDid(ykDevice.getDid());
                    result.setResult(true);
                    /**
                     * 将数据存入数据库
                     */
                    Yaokan.instance().inputYkDeviceToDB(ykDevice);
                    Yaokan.instance().onBBC(MsgType.SmartConfigResult,
                            new YkMessage(0, new Gson().toJson(result), result), null);
                    Yaokan.instance().stopSmartConfig();
                }
                // The configuring MAC is cleared so that later online events for the same device
                // do not repeat the configuration result.
                Yaokan.instance().setConfigMac("", "");
            }
        }
        // Sent for every call, after any configuration result, so listeners see the config outcome
        // before the online event.
        Yaokan.instance().onBBC(flag ? MsgType.DeviceOnline : MsgType.DeviceOffline,
                new YkMessage(0, "", ykDevice), null);
    }
}

/*
 * Builds command frames for the mattress and posts each one twice on the RxBus: once as a CmdFrame
 * for the local network path, and once as an MqttCmd carrying the code and a Base64 payload for
 * the MQTT path. Public methods check their input, serialise a bean or hand-built JSON, and pass
 * it to sendCmd with a fixed byte code. Network setup also stores the target SSID in
 * NetConfig2.ssid. It then starts a NetConfigPoller thread that reports progress as
 * NetConfigureInfo events, first locally and then by checking the device's cloud record.
 */
package app.netconfig;

import com.google.gson.Gson;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import smartbed.sdk.core.event.CmdFrame;
import smartbed.sdk.core.config.NetConfig2;
import app.net.http.DeviceService;
import app.util.ByteUtil2;
import app.util.LogUtil;
import app.util.PacketBuilder;
import app.util.RetrofitFactory;
import app.util.RxBus;
import app.util.TimeChecker;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import mirivia.cn.smartbedsdk.AiSettingBean;
import mirivia.cn.smartbedsdk.InitParamErr;
import mirivia.cn.smartbedsdk.NetConfigureInfo;
import mirivia.cn.smartbedsdk.RegulateParm;
import mirivia.cn.smartbedsdk.RegulationParamError;
import mirivia.cn.smartbedsdk.beans.CalLevelBean;
import mirivia.cn.smartbedsdk.beans.MqttCmd;
import mirivia.cn.smartbedsdk.beans.NetInfoCloudBean;
import mirivia.cn.smartbedsdk.regulate.AutoCmdBean;
import mirivia.cn.smartbedsdk.regulate.ClockSettingBean;
import mirivia.cn.smartbedsdk.regulate.PartCtrlCmdBean;
import mirivia.cn.smartbedsdk.regulate.net.NetConfig;

public class MattressCommander {

    public static final String TAG = "MSL";

    /**
     * 设置AI联动
     */
    public void switchAiSetting(List<AiSettingBean> list) throws RegulationParamError {
        // Exactly two entries are required; any other size throws before anything is sent.
        if (list.size() != 2)
            throw new RegulationParamError("err:AiSettingBean list != 2");
        sendCmd((byte) 57, new Gson().toJson(list));
    }

    public void getActionStrength() {
        // Query commands pass an empty payload, which sendCmd turns into a frame with a
        // zero-length body.
        sendCmd((byte) 105, "");
    }

    public void getAiSetting() {
        sendCmd((byte) 82, "");
    }

    public void getClockSetting() {
        sendCmd((byte) -104, "");
    }

    public void getConnectableNetInfo(Context context) throws InitParamErr {
        if (context == null)
            throw new InitParamErr("context is null.");
        // A fresh RouterClient is made on each call, so its retry counter starts at zero. The WLAN
        // list comes back asynchronously as a CmdEvent with code -103, not as a return value.
        RouterClient client = new RouterClient(context);
        client.login();
    }

    public void getInitSetting() {
        sendCmd((byte) -95, "");
    }

    public void getPressureDefend() {
        sendCmd((byte) -93, "");
    }

    public void getSleepReport() {
        sendCmd((byte) -109, "");
    }

    public void modeRegulate(RegulateParm.BEDSIDE bedside, RegulateParm.MODE mode) {
        int side = bedside.value();
        int md = mode.value();
        AutoCmdBean bean = new AutoCmdBean();
        bean.setBedSide(side);
        bean.setModel(md);
        sendCmd((byte) 64, new Gson().toJson(bean));
    }

    /**
     * 重置智能床的网络
     */
    public void resetNet() {
        // Uses the same code -35 as setMattressNetConfig, with apsta set to reset and blank
        // credentials.
        NetConfig cmdJson = new NetConfig();
        cmdJson.setApsta("reset");
        cmdJson.setSsid("");
        cmdJson.setPassword("");
        sendCmd((byte) -35, new Gson().toJson(cmdJson));
        // Clearing the stored SSID drops the network that a later poll would compare the cloud
        // record against.
        NetConfig2.ssid = "";
    }


    /**
     * 创建指令并发送给硬件
     */
    private void sendCmd(byte code, String payload) {
        byte[] frame2Send;
        // An empty payload gives a zero-length frame body instead of encoding the string.
        if (TextUtils.isEmpty(payload)) {
            frame2Send = PacketBuilder.buildPacket(code, new byte[]{});
        } else {
            frame2Send = PacketBuilder.buildPacket(code, payload.getBytes());
        }
        // Both transports get the same command: the local frame is posted first. The MQTT form
        // follows, with the code passed through ByteUtil2.unsignedByteValue and the raw payload
        // bytes Base64-encoded. It uses the DEFAULT flag, so long output is line-wrapped and ends
        // with a newline.
        CmdFrame cmd = new CmdFrame(frame2Send);
        //在局域网发送发送
        RxBus.getInstance().post(cmd);

        //在mqtt发送
        MqttCmd mqttCmd = new MqttCmd(ByteUtil2.unsignedByteValue(code), Base64.encodeToString(payload.getBytes(), android.util.Base64.DEFAULT));
        RxBus.getInstance().post(mqttCmd);

    }

    /**
     * 头腿位置手动调节
     */
    public void gearRegulate(RegulateParm.BEDSIDE side, RegulateParm.POSITION position, RegulateParm.GEAR gear) {
        int si = side.value();
        int pos = position.value();
        int ge = gear.value();
        PartCtrlCmdBean bean = new PartCtrlCmdBean();
        bean.setSide(si);
        // The pump type is fixed at 7 on every call. The position's value is used as an index into
        // RegulateParm.positions, so it must fall within that array.
        bean.setPumpType(7);
        bean.setGear(ge);
        bean.setPosition(RegulateParm.positions[pos]);
        sendCmd((byte) -108,
                new Gson().toJson(bean));
    }


    /**
     * 设置智能床的网络
     */
    public void setMattressNetConfig(String ssid, String psw) {
        NetConfig cmdJson = new NetConfig();
        cmdJson.setApsta("sta");
        cmdJson.setSsid(ssid);
        cmdJson.setPassword(psw);
        sendCmd((byte) -35, new Gson().toJson(cmdJson));
        // The SSID must be stored before the poller starts, because the cloud check compares the
        // reported router SSID against NetConfig2.ssid.
        NetConfig2.ssid = ssid;
        checkWlanSwitchResult();
    }

    private void checkWlanSwitchResult() {
        // Each call starts its own plain thread, so repeated calls run independent pollers side by
        // side.
        new Thread(new NetConfigPoller(this)).start();
    }

    /**
     * 设置车控档位速度
     */
    public void setActionStrength(RegulateParm.ACTION_STRENGTH strength) {
        CalLevelBean cmdJson = new CalLevelBean();
        cmdJson.setCalLevel(strength.value());
        sendCmd((byte) 104, new Gson().toJson(cmdJson));
    }

    /**
     * 设置定时闹钟
     *
     * @param repeat        true开启重复定闹
     * @throws RegulationParamError
     */
    public void setClockSetting(RegulateParm.BEDSIDE bedSide, RegulateParm.SWITCH_STATUS switch_status, String timeStr, boolean repeat) throws RegulationParamError {
        // 1 时间校验
        if (!new TimeChecker().isValidTime(timeStr)) {
            // The message quotes an hour:minute pattern such as 23:59; the real check is whatever
            // TimeChecker.isValidTime decides.
            throw new RegulationParamError("timeStr param illegal：([01]?[0-9]|2[0-3]):[0-5][0-9]");
        }

        ClockSettingBean bean = new ClockSettingBean();
        bean.setBedSide(bedSide.value());
        bean.setClockSwitch(switch_status.value());
        // Repeat goes into the bean as 1 or 0.
        bean.setRepeat(repeat ? 1 : 0);
        bean.setTime(timeStr);
        sendCmd((byte) -105, new Gson().toJson(bean));

    }

    /**
     * 重载
     */
    public void setClockSetting(RegulateParm.BEDSIDE bedSide, RegulateParm.CLOCKSWITCH switch_status, String timeStr, boolean repeat) throws RegulationParamError {
        // 1 时间校验
        if (!new TimeChecker().isValidTime(timeStr)) {
            // Same body as the SWITCH_STATUS overload; only the enum type that supplies the clock
            // switch value differs.
            throw new RegulationParamError("timeStr param illegal：([01]?[0-9]|2[0-3]):[0-5][0-9]");
        }
        ClockSettingBean bean = new ClockSettingBean();
        bean.setBedSide(bedSide.value());
        bean.setClockSwitch(switch_status.value());
        bean.setRepeat(repeat ? 1 : 0);
        bean.setTime(timeStr);
        sendCmd((byte) -105, new Gson().toJson(bean));
    }

    public void setInitSetting(RegulateParm.SWITCH_STATUS status) {
        // The JSON is built by concatenation; for example, a status value of 1 gives {"switch":1}.
        String json = "{\"switch\":" + status.value() + "}";
        sendCmd((byte) -96, json);
    }

    public void setPressureDefend(RegulateParm.SWITCH_STATUS status) {
        String json = "{\"switch\":" + status.value() + "}";
        // Same JSON shape as setInitSetting, sent under code -94.
        sendCmd((byte) -94, json);
    }

    /**
     * 轮询智能床的配网结果
     */
    public static class NetConfigPoller implements Runnable {
        /**
         * Created on the first cloud query and reused in later rounds of the same poller.
         */
        public Retrofit retrofit;
        /**
         * Set by CloudCallback on success; it ends the loop in run and stops the timeout event
         * from being posted.
         */
        public boolean finished = false;

        public NetConfigPoller(MattressCommander commander) {
        }

        @Override
        public void run() {
            // Runs at most 18 rounds with a 5-second sleep after each, about 90 seconds in all.
            // Rounds 0 to 4 only post status 164 (in progress); rounds 5 to 17 query the cloud, 13
            // queries in total. The cloud answer arrives asynchronously, so finished may change
            // during a sleep and is seen at the next loop check.
            for (int i = 0; i < 18 && !finished; i++) {
                try {
                    if (i > 4) {
                        queryCloud();
                    } else {
                        RxBus.getInstance().post(new NetConfigureInfo(164));
                    }
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the loop goes on to the next round.
                    e.printStackTrace();
                }
            }
            // Ending the loop without a success posts 162, which MsgResolver reports as a timeout.
            if (!finished) {
                RxBus.getInstance().post(new NetConfigureInfo(162));
            }
        }

        public final void queryCloud() throws InterruptedException {

            if (retrofit == null)
                retrofit = RetrofitFactory.createHttpService(false, 5);
            assert retrofit != null;
            DeviceService service = retrofit.create(DeviceService.class);
            //3 阻塞获取mac
            if (TextUtils.isEmpty(NetConfig2.mac)) {
                // If no MAC is known yet, a code 114 frame is posted locally (MsgResolver maps its
                // reply to GetMac) and the thread waits one second. The query then uses whatever
                // NetConfig2.mac holds at that point.
                byte[] frames = PacketBuilder.buildPacket((byte) 114, new byte[]{});
                CmdFrame cmd = new CmdFrame(frames);
                RxBus.getInstance().post(cmd);

                //延时
                Thread.sleep(1000);
            }
            LogUtil.logDebug("mac:" + NetConfig2.mac);
            //4网络查询结果
            Call<ResponseBody> netInfoCall = service.getDeviceNetInfo(NetConfig2.mac);
            // The request is enqueued, and the poller's loop does not wait for its answer.
            netInfoCall.enqueue(new CloudCallback(this));

        }

        public static class CloudCallback implements Callback<ResponseBody> {

            public final NetConfigPoller poller;

            public CloudCallback(NetConfigPoller poller) {
                this.poller = poller;
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any failure here, including a null body or malformed JSON, falls to the catch
                // and is reported as status 163 with the exception text.
                try {
                    assert response.body() != null;
                    String cloudResult = response.body().string();
                    LogUtil.logDebug("cloud response : " + cloudResult);
                    JSONObject jsonObj = new JSONObject(cloudResult);
                    if (jsonObj.getInt("status") == 200) {
                        String msg = jsonObj.getString("msg");
                        // The msg field holds a JSON array encoded as a string; only its first
                        // element is read.
                        JSONArray jsonArray = new JSONArray(msg);
                        JSONObject object = jsonArray.getJSONObject(0);
                        String content = object.toString();
                        Gson gson = new Gson();
                        NetInfoCloudBean json = gson.fromJson(content, NetInfoCloudBean.class);
                        LogUtil.logDebug("cloud json: " + json);
                        String ssid = json.getRouterSSID();
                        long lastUpdateTime = json.getLastUpdateTimeMillis();
                        long delta = System.currentTimeMillis() - lastUpdateTime;
                        LogUtil.logInfo(System.currentTimeMillis() + ", " + ssid + " , " + delta + " , " + NetConfig2.ssid);

                        // Success needs a cloud update within the last 120000 ms and a router SSID
                        // equal to the one sent. For example, an update 90 s old with the same
                        // SSID posts 160 and stops the poller, while one 3 minutes old posts 164
                        // and polling goes on.
                        if (delta < 1000 * 60 * 2/*2分钟*/ && NetConfig2.ssid.equals(ssid)) {

                            RxBus.getInstance().post(new NetConfigureInfo(160));
                            poller.finished = true;
                        } else {
                            RxBus.getInstance().post(new NetConfigureInfo(164));
                        }
                    } else {
                        // A status other than 200 forwards the server's msg under status 163.
                        RxBus.getInstance().post(new NetConfigureInfo(163, jsonObj.getString("msg")));
                    }

                } catch (Exception e) {

                    RxBus.getInstance().post(new NetConfigureInfo(163, e.toString()));
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure is posted as 161, which MsgResolver prefixes as a phone
                // network error; the poller keeps looping.
                RxBus.getInstance().post(new NetConfigureInfo(161, t.getMessage()));
            }
        }
    }

}

/*
 * Connects the app to an MQTT broker over the WAN and keeps a did-keyed map of device online
 * state. It publishes status queries and commands, and routes incoming messages to status updates
 * and network-config result callbacks. connect creates one MqttAsyncClient and wraps every Paho
 * callback so the real work is posted to the main thread. Per-device online/, offline/ and up/
 * topics are subscribed through queryStatus(List), subDid and subDid2; status-query replies come
 * back on phone/cmd. The map mDevices is shared by the lookup, subscription and receive paths, and
 * publishing is silently skipped while disconnected.
 */
package com.dorlavex.yaokansdk.manager;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dorlavex.litepal.LitePal;
import com.dorlavex.yaokansdk.R;
import com.dorlavex.yaokansdk.callback.DeviceCallBack;
import com.dorlavex.yaokansdk.model.CmdResponse;
import com.dorlavex.yaokansdk.model.DidList;
import com.dorlavex.yaokansdk.model.LanDevice;
import com.dorlavex.yaokansdk.model.MpeStatusQuery;
import com.dorlavex.yaokansdk.model.Order;
import com.dorlavex.yaokansdk.model.QueryCtrlStatus;
import com.dorlavex.yaokansdk.model.SmartConfigResult;
import com.dorlavex.yaokansdk.model.SoftApConfigResult;
import com.dorlavex.yaokansdk.model.YkDevice;
import com.dorlavex.yaokansdk.model.YkMessage;
import com.dorlavex.yaokansdk.model.YkNetStatus;
import com.dorlavex.yaokansdk.model.e.MsgType;
import com.dorlavex.yaokansdk.utils.DBUtils;
import com.dorlavex.yaokansdk.utils.Logger;
import com.dorlavex.yaokansdk.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton; ctx and callBacks are inherited from BaseManager, since neither is
 * declared here.
 */
public class WANManager extends BaseManager {

    public static final String TAG = WANManager.class.getName();

    /**
     * Topic prefixes joined with a 16-character did, e.g. "up/" + "0123456789ABCDEF" gives
     * "up/0123456789ABCDEF".
     */
    public static final String UP = "up/";
    public static final String DOWN = "down/";
    public static final String ONLINE = "online/";
    public static final String OFFLINE = "offline/";
    /**
     * Bare words that receive matches with String.contains against the incoming topic, checked in
     * the order online, offline, up, down.
     */
    public static final String CMD_UP = "up";
    public static final String CMD_DOWN = "down";
    public static final String CMD_ONLINE = "online";
    public static final String CMD_OFFLINE = "offline";
    public static final String studyTopic = "cache/update";
    /**
     * Default topic for publishMessage(String); receive recognises status replies by this same
     * literal.
     */
    final String publishTopic = "phone/cmd";

    /**
     * Set only by the first two-argument instanceWANManager call; a different URI passed later is
     * ignored.
     */
    static String serverUri = "";
    /**
     * volatile so the double-checked locking in instanceWANManager never hands out a partly
     * constructed instance.
     */
    private static volatile WANManager wanManager;
    /**
     * Vibrator pattern in milliseconds: wait 300, vibrate 200, wait 300, vibrate 10; sendOrder
     * plays it once with repeat index -1.
     */
    private static long[] vibratePattern = new long[]{300, 200, 300, 10};
    // Paho's Android client needs its MqttService, whose ping alarm and receivers Android 12+ refuse
    // for this app's target: the plain client, its callbacks handed to the main thread as the
    // Android client did.
    MqttAsyncClient mqttAndroidClient; //Mqtt客户端
    /**
     * Every Paho callback and listener posts its work here, so receive and the connect handlers
     * run on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Key is the did; putDevice, queryStatus and the subDid methods replace entries, and
     * connectionLost empties it.
     */
    private HashMap<String, YkDevice> mDevices = new HashMap<>();//在线状态设备列表



    private WANManager(Application application){
        this.ctx = application;
    }

    /**
     * Returns null until instanceWANManager(Application, String) has run once.
     */
    public static WANManager instanceWANManager(){
        return wanManager;
    }

    /**
     * The lock is taken only while the instance is still null, and the URI is stored together with
     * the first instance.
     */
    public static WANManager instanceWANManager(Application application,String serverUri) {

        if (wanManager == null) {
            synchronized (WANManager.class) {
                if (wanManager == null) {
                    wanManager = new WANManager(application);
                    WANManager.serverUri = serverUri;
                }
            }
        }
        return wanManager;
    }

    /**
     * False before connect has created the client, and false while it is reconnecting.
     */
    public boolean isConnect(){
        if (mqttAndroidClient == null){
            return false;
        }
        return mqttAndroidClient.isConnected();
    }

    /**
     * 根据mac获取did
     *
     * @param mac
     * @return
     */
    public String getDid(String mac) {
        if (!TextUtils.isEmpty(mac) && mDevices != null && mDevices.size() > 0) {
           HashMap<String, YkDevice> mDevices2 = new HashMap<>();
            mDevices2.putAll(mDevices);
            for (Map.Entry<String, YkDevice> item : mDevices2.entrySet()) {
                YkDevice device = item.getValue();
                if (device != null && mac.equals(device.getMac())) {
                    return item.getValue().getDid();
                }
            }
        }
        return "";
    }

    /**
     * The list is serialised by Gson into a JSON array and published on query/status; nothing is
     * sent while disconnected.
     */
    public void queryCtrlStatus(List<QueryCtrlStatus> list){
        Gson gson = new Gson();
        publishMessage("query/status",gson.toJson(list));
    }

    /**
     * mqtt connect
     */
    public void connect() {
        if ( !isConnect() && Utility.isNetworkAvailable(ctx)) {
            String clientId = "phone" + android.provider.Settings.Secure.getString(ctx.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID) + Utility.getAppProcessName(ctx);
            connect(clientId);
        }
    }

    /**
     * mqtt connect
     */
    public void connect(String cid) {
        Logger.e(TAG,"cid:"+cid);
        if (mqttAndroidClient == null) {
            try {
                mqttAndroidClient = new MqttAsyncClient(serverUri, cid, new MemoryPersistence());
            } catch (MqttException e) {
                DBUtils.saveCrashLog("Mqtt",e.getMessage());
                return;
            }
            // Holds the actual handling logic; the wrapper installed below only moves each call
            // onto the main thread.
            final MqttCallbackExtended callback = new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // With a clean session the broker forgets subscriptions, so after an automatic
                    // reconnect queryStatus(List) subscribes to every stored device again and
                    // re-queries its status.
                    if (reconnect) {
                        Logger.e(TAG, "Reconnected to : " + serverURI);
                        List<YkDevice> storedDevices = Yaokan.instance().exportDeviceListFromDB();
                        queryStatus(storedDevices);
                    } else {
                        Logger.e(TAG, "Connected to: " + serverURI);
                        // A first connect during AP config reloads the stored devices; other first
                        // connects are handled by the connect listener's onSuccess.
                        if(Yaokan.instance() != null && Yaokan.instance().isApConfig()){
                            List<YkDevice> storedDevices = Yaokan.instance().exportDeviceListFromDB();
                            if(storedDevices != null && storedDevices.size()>0){
                                Yaokan.instance().loadDevices(storedDevices);
                            }
                        }
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    // The map is emptied only when a cause is supplied; statuses are rebuilt
                    // through queryStatus after the reconnect.
                    if (cause != null) {
                        Logger.e(TAG, "The Connection was lost："+cause.getMessage());
                        clearDidSet();
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    receive(topic, message);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) { }
            };
            mqttAndroidClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    main.post(() -> callback.connectComplete(reconnect, serverURI));
                }

                @Override
                public void connectionLost(Throwable cause) {
                    main.post(() -> callback.connectionLost(cause));
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    main.post(() -> receive(topic, message));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) { }
            });
        }
        // Paho reconnects automatically after a loss; the keep-alive ping interval is 59 seconds.
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        mqttConnectOptions.setAutomaticReconnect(true);
        mqttConnectOptions.setCleanSession(true);
        mqttConnectOptions.setKeepAliveInterval(59);
        mqttConnectOptions.setUserName("YOUR_MQTT_USERNAME");
        mqttConnectOptions.setPassword("YOUR_MQTT_PASSWORD".toCharArray());
        try {
            // Runs only for the initial connect, not for automatic reconnects. Up to 100 publishes
            // are held in memory while offline, and new ones are refused rather than evicting the
            // oldest when the buffer is full. Every stored device is then marked offline and
            // non-LAN and announced as DeviceOffline, so listeners start from offline until status
            // replies arrive.
            final IMqttActionListener connected = new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    DisconnectedBufferOptions buffOpts = new DisconnectedBufferOptions();
                    buffOpts.setBufferEnabled(true);
                    buffOpts.setBufferSize(100);
                    buffOpts.setPersistBuffer(false);
                    buffOpts.setDeleteOldestMessages(false);
                    mqttAndroidClient.setBufferOpts(buffOpts);
                    List<YkDevice> storedDevices = Yaokan.instance().exportDeviceListFromDB();
                    if (storedDevices != null && storedDevices.size() > 0) {
                        for (YkDevice device : storedDevices) {
                            device.setOnline(false);
                            device.setLan(false);
                            Yaokan.instance().onBBC(MsgType.DeviceOffline,
                                    new YkMessage(0,"",device),null);
                        }
                        Yaokan.instance().loadDevices(storedDevices);
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Logger.e(TAG, "Failed to connect to: " + serverUri+exception.getMessage());
                    DBUtils.saveCrashLog("Mqtt","Failed to connect to: " + serverUri+exception.getMessage());
                }
            };
            // The connect is asynchronous; both outcomes are posted to the main thread before
            // reaching the handler above.
            mqttAndroidClient.connect(mqttConnectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    main.post(() -> connected.onSuccess(asyncActionToken));
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    main.post(() -> connected.onFailure(asyncActionToken, exception));
                }
            });
        } catch (MqttException e) {
            DBUtils.saveCrashLog("Mqtt",e.getMessage());
        }

    }

    /**
     * 发布MQTT消息
     * @param msg 消息内容的json
     */
    public void publishMessage(String msg) {
        publishMessage(publishTopic,msg);
    }

    /**
     * Vibrates first when Yaokan's isVibrate flag is set, then publishes the Order as JSON on
     * command/<did>. Unlike publishDown, the did is not checked here.
     */
    public void sendOrder(String did, Order order){
        if(Yaokan.instance().isVibrate){
            Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(vibratePattern, -1);
        }
        Gson gson = new Gson();
        publishMessage("command/"+did,gson.toJson(order));
    }
        /**
     * 添加设备到设备列表
     *
     * @param did
     */
    public void putDevice(String did, YkDevice device) {
        if (mDevices.containsKey(did)) {
            mDevices.remove(did);
        }
        mDevices.put(did, device);

    }

    /**
     * 查询设备网络状态
     *
     * @param did
     */
    public void queryStatus(String did) {
        if (!TextUtils.isEmpty(did)) {
            Logger.e("queryStatus1");
            Gson gson = new Gson();
            publishMessage(gson.toJson(new DidList(did)));
        }
    }

    /**
     * 查询设备网络状态
     *
     * @param device
     */
    public void queryStatus(YkDevice device) {
        if (device != null && !TextUtils.isEmpty(device.getDid())) {
            Logger.e("queryStatus2");
            putDevice(device.getDid(), device);
            Gson gson = new Gson();
            publishMessage(gson.toJson(new DidList(device)));
        }
    }

    /**
     * 添加订阅并查询设备在线状态
     *
     * @param devices
     */
    public void queryStatus(List<YkDevice> devices) {
        List<String> topicList = new ArrayList<>();
        for (YkDevice device : devices) {
            if (device != null
                    && !TextUtils.isEmpty(device.getDid())
                    && device.getDid().length()==16) {
                topicList.add(ONLINE + device.getDid());
                topicList.add(OFFLINE + device.getDid());
                topicList.add(UP + device.getDid());
                mDevices.put(device.getDid(),device);
                if (topicList.size() > 0) {
                    String[] topics = new String[topicList.size()];
                    int index = 0;
                    for (String topic : topicList) {
                        topics[index] = topic;
                        index++;
                    }
                    subscribe(topics);
                }
                topicList.clear();
            } else {
                return;
            }
        }
        // Reached only when every device passed; one DidList covering all of them is published on
        // phone/cmd.
        if (devices != null && devices.size() > 0) {
            for (YkDevice device : devices) {
                putDevice(device.getDid(),device);
            }
            Logger.e("queryStatus3");
            Gson gson = new Gson();
            publishMessage(gson.toJson(new DidList(devices)));
        }
    }

    /**
     * 发布数据
     *
     * @param did
     * @param msg
     */
    public void publishDown(String did, String msg) {
        if (!TextUtils.isEmpty(did) && did.length() == 16) {
            publishMessage(DOWN + did, msg);
        }
    }

    /**
     * MpeStatusQuery builds the JSON payload, which is published on query/mpe_status.
     */
    public void mpeStatusQuery(String did, String mac, String duan,String command) {
        publishMessage("query/mpe_status",new MpeStatusQuery(did,mac,duan,command).getJson());
    }

    /**
     * @param topic 发布的主题
     * @param msg   消息
     */
    public void publishMessage(String topic, String msg) {

        // Because of this early return, the disconnected buffer only catches a message when the
        // link drops between this check and publish. The check below logs the buffered count in
        // that case.
        if (!isConnect()){
            return;
        }

        try {
            MqttMessage message = new MqttMessage();
            message.setPayload(msg.getBytes());
            message.setQos(0);
            mqttAndroidClient.publish(topic, message);
            Logger.e(TAG,"topic："+topic+"  msg:"+msg);
            if (!mqttAndroidClient.isConnected()) {
                DBUtils.saveCrashLog("MqttDisconnect", mqttAndroidClient.getBufferedMessageCount() + " messages in buffer.");
            }
        } catch (MqttException e) {
            Logger.e(TAG,"publishMessage Exception: "+e.toString());
            DBUtils.saveCrashLog("publishMessageException",e.toString());
        }
    }

    public void clearDidSet() {
        mDevices.clear();
    }

    /**
     * With a non-empty map, an unknown did or a device without a MAC gives "". With an empty map
     * the lookup finds nothing, so the did itself is returned.
     */
    public String getMac(String s) {
        String mac = "";
        if (mDevices.size() > 0) {
            YkDevice device = mDevices.get(s);
            if (device != null && !TextUtils.isEmpty(device.getMac())) {
                return device.getMac();
            }
        } else {
            YkDevice devices = getWanDevices(s);
            if (devices!=null){
                mac = devices.getMac();
            }
            if (TextUtils.isEmpty(mac)){
                return s;
            }
        }
        return mac;
    }

    /**
     * 删除当前mac所关联的设备
     *
     * @param mac
     */
    public void delDevice(String mac) {
        if (!TextUtils.isEmpty(mac) && mDevices.size() > 0) {
            HashMap<String,YkDevice> mDevice = new HashMap<>();
            mDevice.putAll(mDevices);
            for (Map.Entry<String, YkDevice> item : mDevice.entrySet()) {
                YkDevice device = item.getValue();
                if (mac.equals(device.getMac())){
                    String did = item.getKey();
                    mDevices.remove(did);
                    if (LitePal.count(YkDevice.class)>0){
                        LitePal.deleteAll(YkDevice.class, "did =?", did);
                    }
                    Logger.e("delDevice:"+mac);
                }
            }
        }
    }

    /**
     * 添加新的did到列表并开始订阅
     *
     * @param did
     */
    public void subDid(String did, YkDevice device) {
        if (isConnect() && !TextUtils.isEmpty(did) &&
                !mDevices.containsKey(did)
                && did.length() == 16) {
            delDevice(device.getMac());
            mDevices.put(did, device);
            WANManager.instanceWANManager().subscribe(new String[]{ONLINE + did, OFFLINE + did, UP + did});
            queryStatus(did);
        }
    }

    /**
     * 添加新的did到列表并开始订阅
     *
     * @param did
     */
    public void subDid2(String did,YkDevice device) {
        if (isConnect() && !TextUtils.isEmpty(did) &&
                did.length() == 16 && !mDevices.containsKey(did)){
            WANManager.instanceWANManager().subscribe(new String[]{ONLINE + did, OFFLINE + did, UP + did});
            if (device != null){
                mDevices.put(did,device);
            }
        }
    }

    /**
     * 订阅多个主题
     *
     * @param topic
     */
    public void subscribe(String[] topic) {
        int[] qos_level = new int[topic.length];
        IMqttMessageListener[] msgListener = new IMqttMessageListener[topic.length];
        int counter = 0;
        for (int size : qos_level) {
            qos_level[counter] = 0;
            msgListener[counter] = iMqttMessageListener;
            counter++;
        }
        try {
            for(String topi : topic){
                Logger.e(TAG,"subscribe 2 "+topi);
            }
            mqttAndroidClient.subscribe(topic, qos_level, null, iMqttActionListener, msgListener);
        } catch (MqttException e) {
            Logger.e(TAG,"subscribe Exception: "+e.toString());
            DBUtils.saveCrashLog("subscribe Exception",e.toString());
        }
    }

    /**
     * 订阅主题
     * @param topic
     */
    public void subscribe(String topic) {
        try {
            Logger.e(TAG,"subscribe 1 "+topic);
            mqttAndroidClient.subscribe(topic, 0, null, iMqttActionListener, iMqttMessageListener);
        } catch (MqttException e) {
            Logger.e(TAG,"subscribe Exception: "+e.toString());
            DBUtils.saveCrashLog("subscribe Exception",e.toString());
        }
    }

    /**
     * Returns a new list of the same device objects, and as a side effect marks each one non-LAN.
     */
    public List<YkDevice> getWanDevices() {
        List<YkDevice> devices = new ArrayList<>();
        for (HashMap.Entry<String, YkDevice> item : mDevices.entrySet()) {
            YkDevice device = item.getValue();
            device.setLan(false);
            devices.add(device);
        }
        return devices;
    }

    /**
     * False for a did that is not in the map.
     */
    public boolean isOnline(String did) {
        YkDevice wanDevice2 = getWanDevices(did);
        return wanDevice2 != null && wanDevice2.isOnline();
    }

    public YkDevice getWanDevices(String did) {
        return mDevices == null ? null : mDevices.get(did);
    }

    /**
     * Runs on the main thread and handles two kinds of message. Any phone/cmd payload containing
     * query_status is parsed as an object whose result array holds entries with a did and an
     * online flag. Every other topic is routed by the words it contains. A device coming online
     * whose MAC equals Yaokan's pending config MAC also completes the network configuration.
     */
    private void receive(String topic, MqttMessage message) {
        String msg = new String(message.getPayload());
        Logger.e(TAG,"messageArrived topic:"+topic+"  msg:"+msg);
        if ("phone/cmd".equals(topic)) {
            if (msg.contains("query_status")) {
                try {
                    JSONObject object = new JSONObject(msg);
                    JSONArray array = object.getJSONArray("result");
                    YkDevice device;
                    // A missing "result" array and a missing "online" flag both throw; both end
                    // in the JSONException handler, which drops the rest of the
                    // batch.
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject object1 = array.getJSONObject(j);
                        if (object1 == null) {
                            continue;
                        }
                        // optString yields "" for a missing did, and the map lookup then finds
                        // nothing.
                        String did = object1.optString("did");
                        boolean isNetwork = object1.getBoolean("online");
                        device = getWanDevices(did);
                        if (device != null) {
                            if (isNetwork && Yaokan.instance() != null
                                    && !TextUtils.isEmpty(Yaokan.instance().getConfigMac())
                                    && Yaokan.instance().getConfigMac().equals(device.getMac())){
                                Log.e("YKK","配网成功回调1");
                                // The AP result takes its did and MAC from Yaokan's pending
                                // config; the smart-config result uses the device and stores it in
                                // the database first.
                                if(Yaokan.instance().isApConfig()){//softapconfig
                                    Yaokan.instance().stopSoftApConfig();
                                    SoftApConfigResult res = new SoftApConfigResult();
                                    res.setResult(true);
                                    res.setDid(Yaokan.instance().getConfigDid());
                                    res.setMac(Yaokan.instance().getConfigMac());
                                    res.setMsg(ctx.getResources().getString(R.string.config_suc));
                                    Yaokan.instance().onBBC(MsgType.SoftApConfigResult,
                                            new YkMessage(0,ctx.getResources().getString(R.string.config_suc),res),null);
                                }else {
                                    SmartConfigResult result = new SmartConfigResult();
                                    result.setErrcode(0);
                                    result.setMac(device.getMac());
                                    result.setDid(did);
                                    result.setResult(true);
                                    Yaokan.instance().inputYkDeviceToDB(device);
                                    Yaokan.instance().onBBC(MsgType.SmartConfigResult,
                                            new YkMessage(0,new Gson().toJson(result),result),null);
                                    Yaokan.instance().stopSmartConfig();
                                }
                                // Clearing the pending MAC makes the config result fire only once;
                                // later online reports for the same device just broadcast
                                // DeviceOnline.
                                Yaokan.instance().setConfigMac("","");
                            }
                            // State is updated in the map before DeviceOnline or DeviceOffline is
                            // broadcast.
                            device.setOnline(isNetwork);
                            device.setLan(false);
                            putDevice(did, device);
                            Yaokan.instance().onBBC(isNetwork
                                    ? MsgType.DeviceOnline : MsgType.DeviceOffline,
                                    new YkMessage(0,"",device),null);
                        } else {
                            if (mDevices.get(did) != null){
                                LanDevice lanDevice = LANManager.instanceLANManager().LanDevice(mDevices.get(did).getMac());
                                if (lanDevice != null) {
                                    if (isNetwork && Yaokan.instance() != null
                                            && !TextUtils.isEmpty(Yaokan.instance().getConfigMac())
                                            && Yaokan.instance().getConfigMac().equals(lanDevice.getMac())){
                                        Log.e("YKK","配网成功回调2");
                                        if(Yaokan.instance().isApConfig()){//softapconfig
                                            SoftApConfigResult res = new SoftApConfigResult();
                                            Yaokan.instance().stopSoftApConfig();
                                            res.setResult(true);
                                            res.setDid(Yaokan.instance().getConfigDid());
                                            res.setMac(Yaokan.instance().getConfigMac());
                                            res.setMsg(ctx.getResources().getString(R.string.config_suc));
                                            Yaokan.instance().onBBC(MsgType.SoftApConfigResult,
                                                    new YkMessage(0,ctx.getResources().getString(R.string.config_suc),res),null);
                                        }else {
                                            SmartConfigResult result = new SmartConfigResult();
                                            result.setErrcode(0);
                                            result.setMac(lanDevice.getMac());
                                            result.setDid(did);
                                            result.setResult(true);
                                            Yaokan.instance().inputYkDeviceToDB(lanDevice.transToDevice());
                                            Yaokan.instance().onBBC(MsgType.SmartConfigResult,
                                                    new YkMessage(0,new Gson().toJson(result),result),null);
                                            Yaokan.instance().stopSmartConfig();
                                        }

                                        Yaokan.instance().setConfigMac("","");
                                    }
                                    Yaokan.instance().onBBC(isNetwork
                                                    ? MsgType.DeviceOnline : MsgType.DeviceOffline,
                                            new YkMessage(0,"",lanDevice.transToDevice()),null);
                                }
                            }

                        }
                    }
                } catch (JSONException e) {
                    DBUtils.saveCrashLog("receiveJSON",e.getMessage());
                }
            }
        } else {
            // Empty payloads are ignored. Online and offline topics share one handler, which takes
            // the did and status from the payload rather than the topic.
            if (!TextUtils.isEmpty(msg)) {
                if (topic.contains(CMD_ONLINE)) {
                    deviceNetStatusChange(msg);
                } else if (topic.contains(CMD_OFFLINE)) {
                    deviceNetStatusChange(msg);
                }else if (topic.contains(CMD_UP)) {
                    try {
                        if (topic.contains("/")) {
                            // The did is the text after the first slash: up/0123456789ABCDEF gives
                            // 0123456789ABCDEF. The payload goes to the inherited parseMsg
                            // together with the map key, and any exception is written to the crash
                            // log.
                            String did = topic.substring(topic.indexOf("/") + 1);
                            for (HashMap.Entry<String, YkDevice> item : mDevices.entrySet()) {
                                if (!TextUtils.isEmpty(item.getValue().getDid()) && item.getValue().getDid().equals(did)) {
                                    parseMsg(item.getKey(),TAG,msg);
                                }
                            }
                        }
                    } catch (Exception e) {
                        DBUtils.saveCrashLog("Map",e.getMessage());
                    }
                }else if (topic.contains(CMD_DOWN)){
                    // The reply is parsed as a CmdResponse; unsuccessful ones are written to the
                    // crash log. Its code and message are then broadcast as SendCodeResponse with
                    // its key blanked.
                    Gson gson = new Gson();
                    CmdResponse cmdResponse = gson.fromJson(msg,CmdResponse.class);
                    if (cmdResponse != null){
                        if (!cmdResponse.getSuccess()){
                            DBUtils.saveCrashLog("SendCodeError",msg);
                        }
                        cmdResponse.setKey("");
                    }
                    Yaokan.instance().onBBC(MsgType.SendCodeResponse,
                            new YkMessage(cmdResponse.getCode(),cmdResponse.getMsg(),null),null);
                }
            }
        }
    }

    /**
     * set mqtt message receive callBack
     */
    IMqttMessageListener iMqttMessageListener = new IMqttMessageListener() {
        @Override
        public void messageArrived(String topic, MqttMessage message) {
            main.post(() -> receive(topic, message));
        }
    };
    /**
     * mqttAndroidClient subscribe Action Listener
     */
    IMqttActionListener iMqttActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            for (String topic : asyncActionToken.getTopics()) Logger.e(TAG, topic + " Subscribed!");
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            for (String topic : asyncActionToken.getTopics()) Logger.e(TAG, topic + " Failed to subscribe");
        }
    };
    /**
     * Appends to the inherited callBacks list, skipping null and any listener already present
     * according to equals.
     */
    public void setCallBack(DeviceCallBack wancallBack) {
        if (wancallBack != null){
            if (!callBacks.contains(wancallBack)) {
                callBacks.add(wancallBack);
            }
        }
    }
    public void disconnect(){

    }

    /**
     * Parses the payload as YkNetStatus; status 1 means online, and any other value means offline.
     * The matching device is found through getWanDevices, which marks every tracked device non-LAN
     * on the way. The device is updated in the map, and the inherited notify is called with its
     * new state. Payloads without a did, or with a did that is not tracked, change nothing here.
     */
    private void deviceNetStatusChange(String msg) {
        YkNetStatus netStatus = new Gson().fromJson(msg, YkNetStatus.class);
        if (netStatus != null && !TextUtils.isEmpty(netStatus.getDid())) {
            boolean isHave = false;
            for (YkDevice device : getWanDevices()) {
                if (netStatus.getDid().equals(device.getDid())) {
                    device.setOnline(netStatus.getStatus()==1);
                    device.setLan(false);
                    putDevice(device.getDid(),device);
                    notify(device,device.isOnline());
                    isHave = true;
                    break;
                }
            }
            if (!isHave){
                if (mDevices.get(netStatus.getDid()) != null){
                    LanDevice lanDevice = LANManager.instanceLANManager().LanDevice(mDevices.get(netStatus.getDid()).getMac());
                    if (lanDevice != null) {
                        if (netStatus.getStatus()==1 && Yaokan.instance() != null
                                && !TextUtils.isEmpty(Yaokan.instance().getConfigMac())
                                && Yaokan.instance().getConfigMac().equals(lanDevice.getMac())){
                            Log.e("YKK","配网成功回调3");
                            if(Yaokan.instance().isApConfig()){//softapconfig
                                SoftApConfigResult res = new SoftApConfigResult();
                                res.setResult(true);
                                res.setDid(Yaokan.instance().getConfigDid());
                                res.setMac(Yaokan.instance().getConfigMac());
                                res.setMsg(ctx.getResources().getString(R.string.config_suc));
                                Yaokan.instance().onBBC(MsgType.SoftApConfigResult,
                                        new YkMessage(0,new Gson().toJson(res),res),null);
                                Yaokan.instance().stopSoftApConfig();
                            }else {
                                SmartConfigResult result = new SmartConfigResult();
                                result.setErrcode(0);
                                result.setMac(lanDevice.getMac());
                                result.setDid(netStatus.getDid());
                                result.setResult(true);
                                Yaokan.instance().inputYkDeviceToDB(lanDevice.transToDevice());
                                Yaokan.instance().onBBC(MsgType.SmartConfigResult,
                                        new YkMessage(0,new Gson().toJson(result),result),null);
                                Yaokan.instance().stopSmartConfig();
                            }
                            Yaokan.instance().setConfigMac("","");
                        }
                        Yaokan.instance().onBBC(netStatus.getStatus()==1 ?
                                        MsgType.DeviceOnline : MsgType.DeviceOffline,
                                new YkMessage(0,"",lanDevice.transToDevice()),null);
                    }

                }
            }
        }
    }
}

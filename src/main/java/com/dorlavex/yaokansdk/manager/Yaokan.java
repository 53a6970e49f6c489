/*
 * Acts as the process-wide entry point of an Android SDK for remote-control hubs. It sets up
 * storage and network hooks, provisions hubs onto Wi-Fi (soft-AP hotspot and Esptouch smart
 * config), runs server queries through imp on short-lived threads and stores hubs and remote
 * controls with LitePal. Results and events of all kinds go through onBBC, which passes them to
 * registered YaokanSDKListener objects, while WANManager carries commands to a hub's did. Callers
 * are expected to run initialize(app) once and then init(app, appId, appSecret); most query and
 * command methods report MsgType.NotInit until the server reply has set HOST and PORT. Several
 * fields (app, HOST, PORT, isInit, isApConfig, softApConfig) are shared between the caller's
 * thread, worker threads, timers and the UI thread.
 */
package com.dorlavex.yaokansdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltanix.pbase.Config;
import com.dorlavex.litepal.LitePal;
import com.dorlavex.litepal.tablemanager.Connector;
import com.dorlavex.yaokansdk.callback.NetStateChangeObserver;
import com.dorlavex.yaokansdk.callback.YaokanSDKListener;
import com.dorlavex.yaokansdk.esptouch.EsptouchTask;
import com.dorlavex.yaokansdk.esptouch.IEsptouchListener;
import com.dorlavex.yaokansdk.esptouch.IEsptouchResult;
import com.dorlavex.yaokansdk.esptouch.util.ByteUtil;
import com.dorlavex.yaokansdk.esptouch.util.TouchNetUtil;
import com.dorlavex.yaokansdk.model.AirOrder;
import com.dorlavex.yaokansdk.model.ApReturn;
import com.dorlavex.yaokansdk.model.Area;
import com.dorlavex.yaokansdk.model.AreaResult;
import com.dorlavex.yaokansdk.model.BaseR;
import com.dorlavex.yaokansdk.model.BigAppleStudy;
import com.dorlavex.yaokansdk.model.BigAppleTreaty;
import com.dorlavex.yaokansdk.model.BrandResult;
import com.dorlavex.yaokansdk.model.CrashLog;
import com.dorlavex.yaokansdk.model.DeviceTypeResult;
import com.dorlavex.yaokansdk.model.DidResult;
import com.dorlavex.yaokansdk.model.HardRcStatus;
import com.dorlavex.yaokansdk.model.InitR;
import com.dorlavex.yaokansdk.model.JsonDevice;
import com.dorlavex.yaokansdk.model.KeyStatus;
import com.dorlavex.yaokansdk.model.KeyValue;
import com.dorlavex.yaokansdk.model.MatchingData;
import com.dorlavex.yaokansdk.model.MatchingResult;
import com.dorlavex.yaokansdk.model.NetworkType;
import com.dorlavex.yaokansdk.model.OperatorResult;
import com.dorlavex.yaokansdk.model.Operators;
import com.dorlavex.yaokansdk.model.Order;
import com.dorlavex.yaokansdk.model.RcCmd;
import com.dorlavex.yaokansdk.model.ReceiveMode;
import com.dorlavex.yaokansdk.model.RemoteCtrl;
import com.dorlavex.yaokansdk.model.Room;
import com.dorlavex.yaokansdk.model.SmartConfigResult;
import com.dorlavex.yaokansdk.model.SoftApConfig;
import com.dorlavex.yaokansdk.model.SoftApConfigResult;
import com.dorlavex.yaokansdk.model.StudyResult;
import com.dorlavex.yaokansdk.model.Swing;
import com.dorlavex.yaokansdk.model.WhereBean;
import com.dorlavex.yaokansdk.model.WifiBean;
import com.dorlavex.yaokansdk.model.YkDevice;
import com.dorlavex.yaokansdk.model.YkMessage;
import com.dorlavex.yaokansdk.model.e.ErrorCode;
import com.dorlavex.yaokansdk.model.e.MsgType;
import com.dorlavex.yaokansdk.netlib.NetThread;
import com.dorlavex.yaokansdk.utils.AppFrontBackHelper;
import com.dorlavex.yaokansdk.utils.DBUtils;
import com.dorlavex.yaokansdk.utils.JsonUtil;
import com.dorlavex.yaokansdk.utils.Logger;
import com.dorlavex.yaokansdk.utils.WifiSupport;
import com.dorlavex.yk.YKTools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the single shared instance; as a NetStateChangeObserver it is registered only by
 * netRegitster, and its onNetDisconnected marks every WAN device offline.
 */
public class Yaokan implements NetStateChangeObserver {
    public static final String RELEASE_DATA = "2020.08.07_1707";
    public static final String SDK_VERSION = "5.2.4";
    /**
     * A copy-on-write list lets onBBC iterate from worker threads, timers or the UI thread while
     * listeners are added or removed; each loop sees a snapshot taken when it starts.
     */
    List<YaokanSDKListener> sdkListenerList = new CopyOnWriteArrayList<>();
    public static final String TAG = Yaokan.class.getCanonicalName();

    final String PRO_ = "0066EC1D70801408910202D0AEE0350000F410E2422000814271CE1C425B1C1C1FF8211062120F0A9F6C2929C00802531800B40000010000220400AA060000000091D391D3051F010000000003FFFF60FF00001F1050C00F000230008A183F7F";
    final String BED_ = "15FFAA010100";

    public Application getApp() {
        return app;
    }

    public void setVibrate(boolean vibrate) {
        isVibrate = vibrate;
    }

    public boolean isVibrate = true;
    /**
     * Static, so the Application given to initialize or init serves every later call that needs a
     * context, such as startService and the Wi-Fi rejoin steps.
     */
    private static Application app;
    /**
     * Guards initialize so that receivers, LitePal and the foreground helper are set up only on
     * the first call in the process.
     */
    private static boolean isInitial;
    /**
     * Created eagerly when the class loads, so instance() never returns null and never builds a
     * second object.
     */
    private static final Yaokan mInstance = new Yaokan();
    /**
     * configMac and configDid are set together by setConfigMac when a hub registers during soft-AP
     * setup, and reset to empty strings when a provisioning timer runs out.
     */
    private  String configMac = "";
    private  String configDid = "";

    /**
     * APP_ID and APP_SECRET are written only by init, after both have been checked to be
     * non-empty.
     */
    public static String APP_ID = "";
    public static String APP_SECRET = "";

    /**
     * HOST and PORT come from the init reply; until it arrives they stay "" and 0, and init treats
     * either value left unset as a failed request.
     */
    static String HOST = "";
    static int PORT = 0;

    /**
     * Tracks whether the app is in the foreground; the helper registered in initialize updates it
     * as the app moves between front and back.
     */
    static boolean IS_FRONT = true;

    /**
     * Opened on the UI thread once the phone sits on the hub's hotspot, and disconnected in onBBC
     * when the hub's registration reply arrives.
     */
    NettyTcpClient nettyTcpClient;
    /**
     * Built only in init, so every imp call in the methods below depends on init having run first.
     */
    YkanIRInterfaceImpl imp;

    /**
     * Safe to call more than once; only the first call registers the network receiver, initialises
     * LitePal and the LAN manager, and hooks foreground changes so the WAN link connects when the
     * app comes forward and disconnects when it goes back.
     */
    public static void initialize(Application app) {
        if (isInitial) {
            return;
        }
        isInitial = true;
        Yaokan.app = app;

        NetStateChangeReceiver.registerReceiver(app);
        LitePal.initialize(app);
        LANManager.instanceLANManager(app);


        AppFrontBackHelper helper = new AppFrontBackHelper();
        helper.register(app, new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onFront() {
                IS_FRONT = true;
                Logger.e(TAG, "FRONT");
                // The WAN manager may not exist yet, for example before any hub is stored, so both
                // callbacks check for null before they touch it.
                if (WANManager.instanceWANManager() != null) {
                    WANManager.instanceWANManager().connect();
                }
            }

            @Override
            public void onBack() {
                IS_FRONT = false;
                Logger.e(TAG, "BACK");
                if (WANManager.instanceWANManager() != null) {
                    WANManager.instanceWANManager().disconnect();
                }
            }
        });
    }


    /**
     * Reads a text asset line by line; any exception, such as a missing file, returns "" instead
     * of throwing.
     */
    private static String getJsonFile(Context context, String fileName) {
        String line = null;
        try {

            InputStream is = context.getAssets().open(fileName);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuffer stringBuffer = new StringBuffer();
            // readLine drops line breaks, so an asset holding "{" and "}" on two lines comes back
            // as "{}"; that is harmless for JSON but changes other text.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }

            isr.close();
            bufferedReader.close();
            return stringBuffer.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the eagerly built singleton; the lock only makes callers take turns and creates
     * nothing.
     */
    public static synchronized Yaokan instance() {
        return mInstance;
    }


    /**
     * Undoes what initialize and startService registered: removes the network receiver and this
     * observer and stops WanService. A null application does nothing.
     */
    public void onTerminate(Application application) {
        if (application != null) {
            NetStateChangeReceiver.unRegisterReceiver(application);
            NetStateChangeReceiver.unRegisterObserver(this);
            application.stopService(new Intent(application, WanService.class));

        }
    }

    /**
     * Stops WanService and then ends the whole process with System.exit(1), so nothing after this
     * call runs; a null application does nothing.
     */
    public void onDestroy(Application application) {
        if (application != null) {
            application.stopService(new Intent(application, WanService.class));
            System.exit(1);
        }
    }

    /**
     * Inserts or updates a hub keyed by mac. It returns false at once when the device, its did or
     * its mac is empty; a new mac is saved as a new row, while a known mac has its version, model,
     * did, name and lan flag copied onto the stored row.
     */
    public boolean inputYkDeviceToDB(YkDevice ykDevice) {
        boolean result = false;
        if (ykDevice == null || TextUtils.isEmpty(ykDevice.getDid()) || TextUtils.isEmpty(ykDevice.getMac())) {
            return false;
        }
        // The count is taken before the save, so WanService starts only when the first hub ever is
        // stored; with one row already present nothing is restarted.
        if (LitePal.count(YkDevice.class) == 0) {
            startService();
        }
        YkDevice old = LitePal.where("mac = ?", ykDevice.getMac()).findFirst(YkDevice.class);
        if (old == null) {
            return ykDevice.save();
        }
        old.setVersion(ykDevice.getVersion());
        old.setModel(ykDevice.getModel());
        old.setDid(ykDevice.getDid());
        old.setName(ykDevice.getName());
        old.setLan(ykDevice.isLan());
        // update returns the number of rows changed, so a 0 here makes the method return false
        // even though the row exists.
        int state = old.update(old.getId());
        if (state > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Stores each hub one by one, ignoring single failures, then asks the WAN manager once to
     * query the status of the whole list; a null or empty list does nothing.
     */
    public void inputYkDevicesToDB(List<YkDevice> ykDevices) {
        if (ykDevices != null && ykDevices.size() > 0) {
            for (YkDevice i : ykDevices) {
                inputYkDeviceToDB(i);
            }
            if (WANManager.instanceWANManager() != null) {
                WANManager.instanceWANManager().queryStatus(ykDevices);
            }
        }
    }

    /**
     * Null listeners and ones already present by equals are ignored, so each listener gets each
     * message once from the broadcast loop in onBBC.
     */
    public void addSdkListener(YaokanSDKListener listener) {
        if (listener == null) {
            return;
        }
        if (sdkListenerList.contains(listener)) {
            return;
        }
        sdkListenerList.add(listener);
    }

    public void removeSdkListener(YaokanSDKListener listener) {
        if (listener == null) {
            return;
        }
        sdkListenerList.remove(listener);
    }

    public void removeAllSdkListener() {
        sdkListenerList.clear();
    }

    /**
     * Ends a soft-AP run: cancels the shared countdown, lets onBBC pass WiFiStatus messages to
     * listeners again and empties the stored provisioning data.
     */
    public void stopSoftApConfig() {
        if (apCountDownTimer != null) {
            apCountDownTimer.cancel();
        }
        isApConfig = false;
        softApConfig.clear();

    }

    /**
     * Android reports the SSID wrapped in double quotes, so a connection to Home comes back as
     * "\"Home\"" and is trimmed to Home; the application context is used to reach WifiManager.
     */
    public String getSsid(Context context) {
        WifiManager wifiManger = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManger.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }

        return ssid;
    }

    String getConfigMac() {
        return configMac;
    }

    String getConfigDid() {
        return configDid;
    }

    public void setConfigMac(String mac,String did) {
        this.configMac = mac;
        this.configDid = did;
    }

    /**
     * Maps the mac to a did through the WAN manager, then asks whether that did is online; an
     * unknown mac or a missing manager yields false.
     */
    public boolean isDeviceOnline(String mac) {
        String did = getDid(mac);
        if (!TextUtils.isEmpty(did) && WANManager.instanceWANManager() != null) {
            return WANManager.instanceWANManager().isOnline(did);
        }
        return false;
    }

    /**
     * Time of the last WiFiStatus code 0 message seen during soft-AP setup; onBBC uses it to
     * ignore reports less than one second apart.
     */
    long lastWfiTime;

    /**
     * One timer is shared by softApConfig and softApConfigSwitch: whichever runs first builds it,
     * and later calls of either method only cancel and restart that same object, so its length and
     * tick logic stay those of its creator.
     */
    CountDownTimer apCountDownTimer;

    /**
     * Holds the state of one soft-AP run: hotspot name (model), activity, did, home SSID and
     * password, plus the pk and device type filled in from the hub's reply. A non-empty pk marks
     * that the hub has registered.
     */
    private SoftApConfig softApConfig = new SoftApConfig();
    /**
     * While true, onBBC handles WiFiStatus messages itself and they never reach listeners.
     */
    boolean isApConfig = false;


    /**
     * Unlike getSsid, it accepts a null context and a null WifiInfo, returning "" for both; the
     * length check keeps substring from failing on an empty SSID.
     */
    public static String getCurrentWifiSSID(Context context) {
        String ssid = "";
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                ssid = wifiInfo.getSSID();
                if (ssid.length() > 0 && ssid.substring(0, 1).equals("\"") && ssid.substring(ssid.length() - 1).equals("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
            }
        }
        return ssid;
    }

    /**
     * Lets callers tell whether a soft-AP run is in progress.
     */
    public boolean isApConfig() {
        return isApConfig;
    }

    /**
     * Starts soft-AP provisioning: resets the stored config with the hotspot name and activity,
     * refuses to start a second run, starts a countdown and, on a new thread, fetches a did from
     * the server before joining the hub's open hotspot. The TCP handshake and the return to home
     * Wi-Fi are driven by the timer ticks and by onBBC.
     */
    public void softApConfig(final Activity context, final String ssid, final String psw, final String hotspot) {
        if (softApConfig != null) {
            softApConfig.clear();
            softApConfig.setModel(hotspot);
            softApConfig.setActivity(context);
        }
        if (isApConfig) {
            return;
        }
        isApConfig = true;
        if (apCountDownTimer == null) {
            // Runs 90 seconds with a tick every 5 seconds. Ticks while more than 45 seconds remain
            // return early, giving the phone time to join the hotspot: a tick at 85000 ms left is
            // skipped, one at 40000 ms checks the current network.
            apCountDownTimer = new CountDownTimer(90 * 1000, 5000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String cSsid = getCurrentWifiSSID(context);
                    Logger.e("check wifi:" + cSsid + "   " + millisUntilFinished);
                    if (millisUntilFinished > 45 * 1000) {
                        return;
                    }

                    // On a network whose name contains "YKK-" and before the hub has sent its pk,
                    // a TCP client is opened on the UI thread, but only while the activity is
                    // still alive.
                    if (!TextUtils.isEmpty(cSsid) && cSsid.contains("YKK-")) {
                        if (TextUtils.isEmpty(softApConfig.getPk())) {
                            if (softApConfig.getActivity() != null && !softApConfig.getActivity().isFinishing()) {
                                softApConfig.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        nettyTcpClient = new NettyTcpClient(softApConfig);
                                        nettyTcpClient.connect();
                                    }
                                });
                            }
                        }

                    } else if (!TextUtils.isEmpty(cSsid) && !TextUtils.isEmpty(softApConfig.getPk())) {
                        Logger.e("queryStatus did:" + softApConfig.getDid());
                        WANManager.instanceWANManager().queryStatus(softApConfig.getDid());
                    }
                }

                @Override
                public void onFinish() {
                    setConfigMac("", "");
                    isApConfig = false;
                    SoftApConfigResult result = new SoftApConfigResult();
                    result.setResult(false);
                    result.setMac("配网超时");
                    result.setErrCode(1);
                    onBBC(MsgType.SoftApConfigResult, new YkMessage(1002, new Gson().toJson(result)), null);

                    stopSoftApConfig();
                }
            };
            apCountDownTimer.start();
        } else {
            if (true) {
                // Cancel followed by start resets the countdown to its full length, so a repeated
                // run gets the whole time again.
                apCountDownTimer.cancel();
                apCountDownTimer.start();
            }
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                // Listeners get SoftApConfigStart before the blocking did request begins.
                onBBC(MsgType.SoftApConfigStart, null, null);
                Log.e(TAG, "开始配网");
                SoftApConfigResult result = new SoftApConfigResult();
                Log.e(TAG, "获取DID");
                BaseR<DidResult> ret = imp.getDid();
                // If the run was stopped while getDid was blocking, the thread gives up here
                // without touching the config or joining any network.
                if (!isApConfig) {
                    return;
                }
                if (ret != null && ret.getData() != null && !TextUtils.isEmpty(ret.getData().getDid())) {
                    String did = ret.getData().getDid();
                    softApConfig.setDid(did);
                    Log.e(TAG, "获得DID：" + did);
                } else {
                    Log.e(TAG, "DID获取失败");
                    // Without a did the hub cannot be registered, so the countdown is cancelled
                    // and listeners get SoftApConfigResult with code -1 and ErrorCode.GET_DID_FAIL
                    // before the run flag is cleared.
                    apCountDownTimer.cancel();
                    result.setErrCode(ErrorCode.GET_DID_FAIL);
                    result.setMsg("DID获取失败");
                    onBBC(MsgType.SoftApConfigResult, new YkMessage(-1, "", result), null);
                    isApConfig = false;
                    return;

                }
                // SSID and password are kept for later, when onBBC or a tick rejoins the home
                // network as WPA after the hub has answered.
                softApConfig.setSsid(ssid);
                softApConfig.setPsw(psw);
                Log.e(TAG, "连接热点");

                // A saved network entry for the hotspot is reused when one exists; otherwise an
                // open one with no password is created, and either is handed to addNetWork.
                WifiConfiguration exist = WifiSupport.isExsits(hotspot, context);

                if (exist == null) {
                    Log.e(TAG, "连接热点    1");
                    WifiConfiguration wifiConfig = WifiSupport.createWifiConfig(hotspot, "", WifiSupport.WifiCipherType.WIFICIPHER_NOPASS);
                    Log.e(TAG, "连接热点    2");
                    WifiSupport.addNetWork(wifiConfig, context);
                } else {
                    Log.e(TAG, "连接热点    3");
                    WifiSupport.addNetWork(exist, context);
                }


            }
        }).start();


    }

    //ap配网切换SSID
    public void softApConfigSwitch(final Activity context, final String ssid, final String psw, final String hotspot) {
        if (softApConfig != null) {
            softApConfig.clear();
            softApConfig.setModel(hotspot);
            softApConfig.setActivity(context);
        }
        if (isApConfig) {
            return;
        }
        isApConfig = true;
        if (apCountDownTimer == null) {
            apCountDownTimer = new CountDownTimer(180 * 1000, 5000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String cSsid = getCurrentWifiSSID(context);
                    Logger.e("check wifi:" + cSsid + "   " + millisUntilFinished);
                    // Ticks while more than 160 seconds remain are skipped, so checks begin about
                    // 20 seconds after the start.
                    if (millisUntilFinished > 160 * 1000) {
                        return;
                    }

                    // Branch order matters: with no pk yet and any network not containing "YKK-",
                    // listeners get SwitchWifi on every tick; on a "YKK-" network a TCP client
                    // opens before the pk and the home WPA network is rejoined after it.
                    if (!TextUtils.isEmpty(cSsid) && !cSsid.contains("YKK-") && TextUtils.isEmpty(softApConfig.getPk())) {
                        onBBC(MsgType.SwitchWifi, new YkMessage(0, "", null), null);
                    } else if (!TextUtils.isEmpty(cSsid) && cSsid.contains("YKK-")) {
                        if (TextUtils.isEmpty(softApConfig.getPk())) {
                            if (softApConfig.getActivity() != null && !softApConfig.getActivity().isFinishing()) {
                                softApConfig.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        nettyTcpClient = new NettyTcpClient(softApConfig);
                                        nettyTcpClient.connect();
                                    }
                                });
                            }
                        } else {
                            // Joins the home network with the stored SSID and password as WPA,
                            // through the application context rather than the activity.
                            WifiConfiguration exist = WifiSupport.isExsits(softApConfig.getSsid(), app);
                            if (exist == null) {
                                WifiConfiguration configuration = WifiSupport.createWifiConfig(softApConfig.getSsid(), softApConfig.getPsw(), WifiSupport.WifiCipherType.WIFICIPHER_WPA);
                                WifiSupport.addNetWork(configuration, app);

                            } else {
                                WifiSupport.addNetWork(exist, app);
                            }
                        }
                    }
                    else if (!TextUtils.isEmpty(cSsid) && cSsid.contains("unknown ssid")  && !TextUtils.isEmpty(softApConfig.getPk())) {
                        WifiConfiguration exist = WifiSupport.isExsits(softApConfig.getSsid(), app);
                        if (exist == null) {
                            WifiConfiguration configuration = WifiSupport.createWifiConfig(softApConfig.getSsid(), softApConfig.getPsw(), WifiSupport.WifiCipherType.WIFICIPHER_WPA);
                            WifiSupport.addNetWork(configuration, app);

                        } else {
                            WifiSupport.addNetWork(exist, app);
                        }
                    }
                    else if (!TextUtils.isEmpty(cSsid) && !TextUtils.isEmpty(softApConfig.getPk())) {
                        Logger.e("queryStatus did:" + softApConfig.getDid());
                        WANManager.instanceWANManager().queryStatus(softApConfig.getDid());
                    }
                }

                @Override
                public void onFinish() {
                    setConfigMac("", "");
                    isApConfig = false;
                    SoftApConfigResult result = new SoftApConfigResult();
                    result.setResult(false);
                    result.setMac("配网超时");
                    result.setErrCode(1);
                    onBBC(MsgType.SoftApConfigResult, new YkMessage(1002, new Gson().toJson(result)), null);

                    stopSoftApConfig();
                }
            };
            apCountDownTimer.start();
        } else {
            if (true) {
                apCountDownTimer.cancel();
                apCountDownTimer.start();
            }
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                onBBC(MsgType.SoftApConfigStart, null, null);
                Log.e(TAG, "开始配网");
                SoftApConfigResult result = new SoftApConfigResult();
                Log.e(TAG, "获取DID");
                BaseR<DidResult> ret = imp.getDid();
                if (!isApConfig) {
                    return;
                }
                if (ret != null && ret.getData() != null && !TextUtils.isEmpty(ret.getData().getDid())) {
                    String did = ret.getData().getDid();
                    softApConfig.setDid(did);
                    Log.e(TAG, "获得DID：" + did);
                } else {
                    Log.e(TAG, "DID获取失败");
                    apCountDownTimer.cancel();
                    result.setErrCode(ErrorCode.GET_DID_FAIL);
                    result.setMsg("DID获取失败");
                    onBBC(MsgType.SoftApConfigResult, new YkMessage(-1, "", result), null);
                    isApConfig = false;
                    return;

                }
                softApConfig.setSsid(ssid);
                softApConfig.setPsw(psw);
                Log.e(TAG, "连接热点");

                WifiConfiguration exist = WifiSupport.isExsits(hotspot, context);

                if (exist == null) {
                    Log.e(TAG, "连接热点    1");
                    WifiConfiguration wifiConfig = WifiSupport.createWifiConfig(hotspot, "", WifiSupport.WifiCipherType.WIFICIPHER_NOPASS);
                    Log.e(TAG, "连接热点    2");
                    WifiSupport.addNetWork(wifiConfig, context);
                } else {
                    Log.e(TAG, "连接热点    3");
                    WifiSupport.addNetWork(exist, context);
                }


            }
        }).start();


    }


    /**
     * Adds the named network as an open network and enables it. The first try also sets an empty
     * WEP key; if addNetwork returns -1, a second config without it is tried. Returns true only
     * when a network id was obtained and enableNetwork was called.
     */
    public static boolean connectToSocketWifi(final WifiManager wifiManager, String ssid)
    {
        Log.e(TAG, "要連接的socket wifi====>" + ssid);
        boolean bol = false;
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = "\"" + ssid + "\"";
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiConfig.wepKeys[0] = "\"\"";
        int netId = wifiManager.addNetwork(wifiConfig);
        if(netId == -1){
            Log.e(TAG, "第一次連接失敗，嘗試第二次。");
            WifiConfiguration retryConfig = new WifiConfiguration();
            retryConfig.SSID = "\"" + ssid + "\"";
            retryConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            netId = wifiManager.addNetwork(retryConfig);
        }
        if (netId != -1)
        {
            // Passing true to enableNetwork asks Android to connect to this network and disable
            // the others.
            wifiManager.enableNetwork(netId, true);
            Log.e(TAG, "連接設備成功");
            bol = true;
        }
        else
        {
            Log.e(TAG, "連接設備失敗");
        }
        return bol;
    }


    /**
     * The Esptouch task of the current smart-config run; kept so a stop or a timeout can interrupt
     * it.
     */
    EsptouchTask mEsptouchTask;

    /**
     * Interrupts any running Esptouch task, cancels the countdown and always tells listeners
     * CancelSmartConfig; the run flag is cleared only when a countdown exists.
     */
    public void stopSmartConfig() {
        if (mEsptouchTask != null) {
            mEsptouchTask.interrupt();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            isSmartConfig = false;
        }
        onBBC(MsgType.CancelSmartConfig, null, null);
    }

    CountDownTimer countDownTimer;

    /**
     * Static guard that keeps smartConfig from starting a second run while one is in progress.
     */
    public static boolean isSmartConfig = false;

    /**
     * Used on the early failure paths of the smart-config thread: stops the countdown and clears
     * the run flag before the failure is broadcast.
     */
    private void finishSmartConfig() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        isSmartConfig = false;
    }

    /**
     * Starts smart config: a guarded 90-second countdown whose onFinish reports a timeout, plus a
     * thread that checks the current Wi-Fi, builds an EsptouchTask from the SSID, BSSID and
     * password and waits for up to five hubs. Hubs found are recorded with the LAN manager by mac.
     */
    public void smartConfig(final Context context, final String psw) {
        if (isSmartConfig) {
            return;
        }
        isSmartConfig = true;
        if (countDownTimer == null) {
            // Ticks every second only for logging; the timeout logic lives in onFinish.
            countDownTimer = new CountDownTimer(90 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Logger.e("onTick:" + millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // On timeout the run is marked over and the Esptouch task interrupted before
                    // listeners get SmartConfigResult with ErrorCode.YKSDK_SMARTCONFIG_TIMEOUT and
                    // the result as JSON.
                    setConfigMac("", "");
                    isSmartConfig = false;
                    if (mEsptouchTask != null) {
                        mEsptouchTask.interrupt();
                    }
                    SmartConfigResult result = new SmartConfigResult();
                    result.setResult(false);
                    result.setMac("配网超时");
                    result.setErrcode(1);
                    onBBC(MsgType.SmartConfigResult, new YkMessage(ErrorCode.YKSDK_SMARTCONFIG_TIMEOUT, new Gson().toJson(result)), null);

                }
            };
            countDownTimer.start();
        } else {
            if (true) {
                countDownTimer.cancel();
                countDownTimer.start();
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The LAN manager is reset before a new run so results from an earlier run do not
                // carry over.
                if (LANManager.instanceLANManager(app) != null) {
                    LANManager.instanceLANManager(app).reset();
                }

                onBBC(MsgType.StartSmartConfig, null, null);
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String ssid;
                final SmartConfigResult result = new SmartConfigResult();
                // getFrequency exists only from Android 5.0 (API 21), so the 5 GHz check is
                // skipped on older systems.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //5GHz频段的频率
                    int LOWER_BOUND_5GHZ = 4900;
                    int UPPER_BOUND_5GHZ = 5900;
                    int mWifiInfoFrequency = wifiInfo.getFrequency();
                    // Frequencies strictly between 4900 and 5900 MHz count as 5 GHz and end the
                    // run with code -1: 5180 MHz is rejected, 2437 MHz passes.
                    if (mWifiInfoFrequency > LOWER_BOUND_5GHZ
                            && mWifiInfoFrequency < UPPER_BOUND_5GHZ) {
                        result.setResult(false);
                        result.setMac("不支持5G");
                        result.setErrcode(1);
                        LogU.i(MsgType.SmartConfigResult.name(), "不支持5G");
                        finishSmartConfig();
                        onBBC(MsgType.SmartConfigResult, new YkMessage(-1, new Gson().toJson(result)), null);
                        return;
                    }
                }
                ssid = wifiInfo.getSSID();
                if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
                String fixSSID = (ssid);
                String apBssid = wifiInfo.getBSSID();
                // The Esptouch task needs the access point's BSSID, so an empty value ends the run
                // with code -1 before any packets are sent.
                if (TextUtils.isEmpty(apBssid)) {
                    result.setResult(false);
                    result.setMac("BSSID获取失败");
                    result.setErrcode(1);
                    LogU.i(MsgType.SmartConfigResult.name(), "BSSID获取失败");
                    finishSmartConfig();
                    onBBC(MsgType.SmartConfigResult, new YkMessage(-1, new Gson().toJson(result)), null);
                    return;
                }
                LogU.i(MsgType.StartSmartConfig.name(), (fixSSID + "&" + apBssid));
                mEsptouchTask =
                        new EsptouchTask(ByteUtil.getBytesByString(fixSSID), TouchNetUtil
                                .parseBssid2bytes(apBssid), ByteUtil.getBytesByString(psw), context);
                // Sends the provisioning packets as broadcast.
                mEsptouchTask.setPackageBroadcast(true);
                mEsptouchTask.setEsptouchListener(new IEsptouchListener() {
                    @Override
                    public void onEsptouchResultAdded(IEsptouchResult esptouchResult) {
                        result.setResult(esptouchResult.isSuc());
                        result.setIp(esptouchResult.getInetAddress().getHostAddress());
                        // Each hub is stored with its BSSID in upper case and without colons, so
                        // a0:b1:c2:d3:e4:f5 becomes A0B1C2D3E4F5 before it is handed to the LAN
                        // manager.
                        result.setMac(esptouchResult.getBssid().toUpperCase().replaceAll(":", ""));
                        if (LANManager.instanceLANManager() != null) {
                            LANManager.instanceLANManager().putSc(result.getMac());
                        }
                    }
                });
                Log.e("YKK", "开始配网");
                // Blocks this thread until up to 5 hubs answer or the task ends; a null list is
                // reported as the port being in use, with code -1 and the result attached.
                List<IEsptouchResult> resultList = mEsptouchTask.executeForResults(5);
                if (resultList == null) {
                    result.setResult(false);
                    result.setMac("配网端口被占用");
                    result.setErrcode(1);
                    LogU.i(MsgType.SmartConfigResult.name(), "配网端口被占用");
                    finishSmartConfig();
                    onBBC(MsgType.SmartConfigResult, new YkMessage(-1, new Gson().toJson(result), result), null);
                    return;
                }
                // Walks the final list; each non-cancelled entry overwrites the shared result, so
                // the last one decides it, and each success is registered again with its mac in
                // upper case.
                for (IEsptouchResult e : resultList) {
                    if (!e.isCancelled()) {
                        result.setResult(e.isSuc());
                        if (e.isSuc()) {
                            result.setIp(e.getInetAddress().getHostAddress());
                            result.setMac(e.getBssid());
                            if (LANManager.instanceLANManager() != null) {
                                LANManager.instanceLANManager().putSc(result.getMac().toUpperCase());
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Routes every SDK event. During soft-AP setup, WiFiStatus messages drive the provisioning
     * steps here and go no further; ConfigTake is dropped; any other message reaches all
     * registered listeners, then the DeviceOnline and error-log handling below, and finally the
     * listener passed in, if any.
     */
    public void onBBC(MsgType msgType, YkMessage message, YaokanSDKListener listener) {
        // AP配网期间的WiFi状态由SDK内部处理，不分发给监听者
        if (isApConfig && msgType == MsgType.WiFiStatus) {
            switch (message.getCode()) {
                case 2: {
                    // Code 2 with a payload containing "mac" is parsed as the hub's registration
                    // reply; listeners are told SendToDevice before the reply is checked.
                    if (message.getMsg().contains("mac")) {
                        ApReturn apReturn = new Gson().fromJson(message.getMsg(), ApReturn.class);
                        onBBC(MsgType.SendToDevice, new YkMessage(),null);
                        Log.e(TAG, "获得注册信息");
                        if (apReturn == null || TextUtils.isEmpty(apReturn.getMac())) {
                            return;
                        }

                        // Storing the pk changes how later timer ticks behave: they stop opening
                        // TCP clients and start rejoining the home network and polling the did.
                        softApConfig.setPk(apReturn.getPk());
                        softApConfig.setD_type(apReturn.getD_type());

                        if(nettyTcpClient != null) {
                            nettyTcpClient.disconnect();
                            Log.e(TAG, "断开TCP");
                        }
                        YkDevice ykDevice = new YkDevice();
                        ykDevice.setModel(apReturn.getD_type());
                        ykDevice.setMac(apReturn.getMac());
                        ykDevice.setDid(softApConfig.getDid());

                        YkDevice ykDeviceWAN = new YkDevice();
                        ykDeviceWAN.setDid(softApConfig.getDid());
                        ykDeviceWAN.setMac(apReturn.getMac());
                        ykDeviceWAN.setName("YKK");
                        ykDeviceWAN.setName(apReturn.getD_type());

                        // The new hub is saved by mac (which starts WanService if it is the first
                        // one), then subscribed and registered with the WAN manager under the did
                        // fetched at the start of the run.
                        Yaokan.instance().inputYkDeviceToDB(ykDeviceWAN);
                        String did = softApConfig.getDid();
                        if (WANManager.instanceWANManager() != null) {
                            Log.e(TAG, "订阅");
                            WANManager.instanceWANManager().subDid2(did, ykDeviceWAN);
                            WANManager.instanceWANManager().putDevice(did, ykDeviceWAN);
                        }
                        setConfigMac(apReturn.getMac(),softApConfig.getDid());
                        Log.e(TAG, "连接WI-FI");
                        // Last step of registration: rejoin the home network as WPA with the
                        // stored SSID and password, reusing a saved network entry when present.
                        WifiConfiguration exist = WifiSupport.isExsits(softApConfig.getSsid(), app);
                        if (exist == null) {
                            WifiConfiguration configuration = WifiSupport.createWifiConfig(softApConfig.getSsid(), softApConfig.getPsw(), WifiSupport.WifiCipherType.WIFICIPHER_WPA);
                            WifiSupport.addNetWork(configuration, app);

                        } else {
                            WifiSupport.addNetWork(exist, app);
                        }
                    }

                }
                break;
                case 0: {
                    // Code 0 with a WifiBean means the phone reports a named network; the TCP
                    // client opens two seconds later, on the UI thread, while the activity lives.
                    if (!isApConfig) {
                        return;
                    }
                    long nowTime = System.currentTimeMillis();

                    if (message.getCode() == 0 && message.getData() != null) {
                        // lastWfiTime is updated for every code 0 report with data, even ignored
                        // ones, so reports at 0, 600 and 1500 ms trigger only once: the gaps are
                        // 600 and 900 ms. An empty config returns before the update, leaving the
                        // old time in place.
                        if ((nowTime - lastWfiTime) > 1000 && !TextUtils.isEmpty(((WifiBean) message.getData()).getWifiName())) {
                            if (softApConfig.isEmpty()) {
                                return;
                            }
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (softApConfig.getActivity() != null && !softApConfig.getActivity().isFinishing()) {
                                        softApConfig.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                nettyTcpClient = new NettyTcpClient(softApConfig);
                                                nettyTcpClient.connect();
                                            }
                                        });

                                    }
                                }
                            }, 2000);


                        }
                        lastWfiTime = nowTime;
                    }
                }
                break;
                case 3: {
                    // Code 3 before any pk rejoins the hub's hotspot as an open network; the
                    // hotspot name is kept in the config's model field.
                    if (TextUtils.isEmpty(softApConfig.getPk())) {
                        String ssid = softApConfig.getModel();

                        WifiConfiguration exist = WifiSupport.isExsits(ssid, app);
                        if (exist == null) {
                            WifiConfiguration configuration = WifiSupport.createWifiConfig(ssid, "", WifiSupport.WifiCipherType.WIFICIPHER_NOPASS);
                            WifiSupport.addNetWork(configuration, app);
                        } else {
                            WifiSupport.addNetWork(exist, app);
                        }

                    }
                }
                break;
            }
            // Every WiFiStatus message during setup ends here, including codes other than 0, 2 and
            // 3, so listeners never see them.
            return;
        }

        if(msgType == MsgType.ConfigTake){
            return;
        }

        // Listeners are called in order on the caller's thread; a slow listener delays the rest
        // and the code that follows.
        if (sdkListenerList.size() > 0) {
            for (YaokanSDKListener i : sdkListenerList) {
                if (i != null) {
                    i.onReceiveMsg(msgType, message);
                }
            }
        }

        // A DeviceOnline message carrying a YkDevice subscribes that did with the WAN manager and
        // stores the device there, after the listeners have been told.
        if (msgType == MsgType.DeviceOnline && message != null && message.getData() != null) {
            if (message.getData() instanceof YkDevice && WANManager.instanceWANManager() != null) {
                YkDevice device = (YkDevice) message.getData();
                WANManager.instanceWANManager().subDid2(device.getDid(), device);
                WANManager.instanceWANManager().putDevice(device.getDid(), device);
            }
        }

        // Any message with a non-zero code, timeouts included, is stored as a CrashLog row tagged
        // "Other"; a null message is skipped.
        if (message != null && message.getCode() != 0) {
            DBUtils.saveCrashLog("Other", message.toString());
        }
        if (listener != null)
            listener.onReceiveMsg(msgType, message);
    }

    /**
     * Deletes every stored CrashLog row; the rows are what getErrorLog and getLastErrorLog read.
     */
    public void clearCrashLog() {
        LitePal.deleteAll(CrashLog.class);
    }

    public String getErrorLog() {
        return new Gson().toJson(LitePal.findAll(CrashLog.class));
    }

    /**
     * Returns the newest CrashLog row as JSON, or "" when the table is empty.
     */
    public String getLastErrorLog() {
        if (LitePal.count(CrashLog.class) > 0) {
            return new Gson().toJson(LitePal.findLast(CrashLog.class));
        } else {
            return "";
        }

    }

    String getMUrl() {

        return Config.INSTANCE.mqtt("ssl://" + HOST + ":" + PORT);
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * Becomes true only after the init reply gives a non-empty HOST and a non-zero PORT; it gates
     * most query and command methods.
     */
    boolean isInit = false;

    private NetThread netThread = null;


    /**
     * Checks its arguments and throws RuntimeException for a null context or an empty appId or
     * appSecret. It opens the database, stores the credentials, builds imp and returns at once;
     * the server request runs on a new thread and its outcome reaches listeners as an Init
     * message.
     */
    public Yaokan init(final Application context, final String appId, final String appSecret) {
        if (context == null) {
            throw new RuntimeException("Context不能为空");
        }
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("appId不能为空");
        }
        if (TextUtils.isEmpty(appSecret)) {
            throw new RuntimeException("appSecret不能为空");
        }
        Connector.getDatabase();
        APP_ID = appId;
        APP_SECRET = appSecret;
        imp = new YkanIRInterfaceImpl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseR<InitR> init = imp.init(appId);
                // Usable data must carry both a host and a port; missing either one is reported as
                // ErrorCode.DATA_REQUEST_ERROR and leaves isInit false.
                if (init != null && init.getData() != null) {
                    PORT = init.getData().getPort();
                    HOST = init.getData().getHost();
                    if (TextUtils.isEmpty(HOST)) {
                        onBBC(MsgType.Init, new YkMessage(ErrorCode.DATA_REQUEST_ERROR, ErrorCode.S_DATA_REQUEST_ERROR), null);
                        return;
                    }
                    if (PORT == 0) {
                        onBBC(MsgType.Init, new YkMessage(ErrorCode.DATA_REQUEST_ERROR, ErrorCode.S_DATA_REQUEST_ERROR), null);
                        return;
                    }
                    // When hubs are already stored, WanService starts now; otherwise
                    // inputYkDeviceToDB starts it when the first hub is saved.
                    if (hasYkDevice()) {
                        Yaokan.this.startService();
                    }
                    isInit = true;
                    onBBC(MsgType.Init, new YkMessage(0, ""), null);
                } else if (init != null && init.getErrorCode() != 0) {
                    onBBC(MsgType.Init, new YkMessage(init.getErrorCode(), init.getMessage()), null);
                } else if (init != null && init.getErrorCode() != -2) {
                    onBBC(MsgType.Other, new YkMessage(init.getErrorCode(), init.getMessage()), null);
                }
            }
        }).start();

        // The static app is set here after the worker thread has been started.
        app = context;

        return this;

    }


    /**
     * True when at least one hub row is stored in the database.
     */
    private boolean hasYkDevice() {
        boolean result = false;
        List<YkDevice> ykDevices = instance().exportDeviceListFromDB();
        if (ykDevices != null && ykDevices.size() != 0) {
            result = true;
        }
        return result;
    }

    /**
     * Opens the device-selection screen by class name; FLAG_ACTIVITY_NEW_TASK is required because
     * it starts from the application context rather than an activity.
     */
    public void createCtrl(boolean isRf) {

        if (!isInit) {
            onBBC(MsgType.NotInit, new YkMessage(0, "SDK not initialized"), null);
            return;
        }
        Intent i = new Intent();
        i.putExtra("isRf", isRf);
        i.setClassName(app, "com.dorlavex.yaokanui.SelectDeviceActivity");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(i);
    }

    /**
     * Opens the remote-control screen for the given uuid; unlike createCtrl it does not check
     * isInit.
     */
    public void toUiSdkRcDetail(String uuid) {
        Intent i = new Intent();
        i.putExtra("uuid", uuid);
        i.setClassName(app, "com.dorlavex.yaokanui.RcActivity");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(i);
    }

    /**
     * Fetches one remote control by rid and tid on a new thread; on success listeners get
     * RemoteInfo with the RemoteCtrl as data and the server's code and message.
     */
    public void remoteInfo(final String rid, final int tid) {
        if (!isInit) {
            onBBC(MsgType.NotInit, new YkMessage(0, "SDK not initialized"), null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseR<RemoteCtrl> remoteInfo = imp.remoteInfo(rid, tid);
                if (remoteInfo != null && remoteInfo.getData() != null) {
                    YkMessage ykMessage = new YkMessage(remoteInfo.getErrorCode(), remoteInfo.getMessage());
                    ykMessage.setData(remoteInfo.getData());
                    onBBC(MsgType.RemoteInfo, ykMessage, null);

                } else if (remoteInfo != null && remoteInfo.getErrorCode() != 0) {
                    onBBC(MsgType.RemoteInfo, new YkMessage(remoteInfo.getErrorCode(), remoteInfo.getMessage()), null);
                } else if (remoteInfo != null && remoteInfo.getErrorCode() != -2) {
                    onBBC(MsgType.Other, new YkMessage(remoteInfo.getErrorCode(), remoteInfo.getMessage()), null);
                }
            }
        }).start();


    }


    /**
     * Fetches key names for a type on a new thread and flattens the string arrays of all entries
     * into one list: {"a":["x","y"],"b":["z"]} yields x, y and z, in the map's iteration order,
     * which HashMap does not fix.
     */
    public void aliceList(final int tid) {

        if (!isInit) {
            onBBC(MsgType.NotInit, new YkMessage(0, "SDK not initialized"), null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseR<HashMap<String, KeyValue>> aliceList = imp.getAliceList(tid);

                if (aliceList != null && aliceList.getData() != null) {
                    List<String> mData = new ArrayList();
                    // Any exception while flattening is swallowed, so listeners still get
                    // AliceList with whatever strings were collected before it.
                    try {
                        HashMap<String, KeyValue> billList = aliceList.getData();
                        if (billList != null && billList.size() > 0) {
                            Set<Map.Entry<String, KeyValue>> entrySet = billList.entrySet();
                            List<Map.Entry<String, KeyValue>> list = new ArrayList<Map.Entry<String, KeyValue>>(entrySet);

                            for (Map.Entry<String, KeyValue> mapping : list) {
                                String[] value = mapping.getValue().getValue();
                                for (String i : value) {
                                    mData.add(i);
                                }
                            }


                        }

                    } catch (Exception e) {

                    }
                    YkMessage ykMessage = new YkMessage(aliceList.getErrorCode(), aliceList.getMessage());
                    ykMessage.setData(mData);
                    onBBC(MsgType.AliceList, ykMessage, null);
                } else if (aliceList != null && aliceList.getErrorCode() != 0) {
                    onBBC(MsgType.AliceList, new YkMessage(aliceList.getErrorCode(), aliceList.getMessage()), null);
                } else if (aliceList != null && aliceList.getErrorCode() != -2) {
                    onBBC(MsgType.Other, new YkMessage(aliceList.getErrorCode(), aliceList.getMessage()), null);
                }
            }
        }).start();

    }

    /**
     * Fetches the room list on a new thread and sends it as PlaceList.
     */
    public void placeList() {

        if (!isInit) {
            onBBC(MsgType.NotInit, new YkMessage(0, "SDK not initialized"), null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseR<List<Room>> placeList = imp.getPlaceList();

                if (placeList != null && placeList.getData() != null) {

                    YkMessage ykMessage = new YkMessage(placeList.getErrorCode(), placeList.getMessage());
                    ykMessage.setData(placeList.getData());
                    onBBC(MsgType.PlaceList, ykMessage, null);

                } else if (placeList != null && placeList.getErrorCode() != 0) {
                    onBBC(MsgType.PlaceList, new YkMessage(placeList.getErrorCode(), placeList.getMessage()), null);
                } else if (placeList != null && placeList.getErrorCode() != -2) {
                    onBBC(MsgType.Other, new YkMessage(placeList.getErrorCode(), placeList.getMessage()), null);
                }

            }
        }).start();


    }

    /**
     * Fetches matching candidates for a type and brand and copies the returned array into a list
     * sent as Matching.
     */
    public void getMatchingResult(final int tid, final int bid) {


        if (!isInit) {
            onBBC(MsgType.NotInit, new YkMessage(0, "SDK not initialized"), null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseR<MatchingResult> ret = imp.getMatchingResult(tid, bid);

                if (ret != null && ret.getData() != null) {

                    YkMessage ykMessage = new YkMessage(ret.getErrorCode(), ret.getMessage());
                    List matcheds = new ArrayList<>();
                    MatchingData[] datas = ret.getData().getResult();
                    // A success reply whose result array is null throws on this thread, and
                    // listeners get nothing.
                    for (MatchingData i : datas) {
                        matcheds.add(i);
                    }
                    ykMessage.setData(matcheds);
                    onBBC(MsgType.Matching, ykMessage, null);

                } else if (ret != null && ret.getErrorCode() != 0) {
                    onBBC(MsgType.Matching, new YkMessage(ret.getErrorCode(), ret.getMessage()), null);
                } else if (ret != null && ret.getErrorCode() != -2) {
                    onBBC(MsgType.Other, new YkMessage(ret.getErrorCode(), ret.getMessage()), null);
                }
            }
        }).start();

    }

    /**
     * Same as the four-argument form with an empty deviceId.
     */
    public void getRfMatchingResult(String mac, final int tid, final int bid) {
        getRfMatchingResult(mac, tid, bid, "");
    }

    //查询mpe是否在线
    public void queryMpeStatus(String did, String mac, String eid, int type) {
        if (WANManager.instanceWANManager() != null) {
            WANManager.instanceWANManager().mpeStatusQuery(did, mac, eid, String.valueOf(type));
        }

    }

    /**
     * Asks the server for the RF remote matched to the hub's mac, type and brand; the reply is
     * sent as RemoteInfo, the same type remoteInfo uses.
     */
    public void getRfMatchingResult(final String mac, final int tid, final int bid, final String deviceId) {


        if (!isInit) {
            onBBC(MsgType.NotInit, new YkMessage(0, "SDK not initialized"), null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseR<RemoteCtrl> ret = imp.getRemoteMatched(mac, tid, bid, deviceId);
                if (ret != null && ret.getData() != null) {

                    YkMessage ykMessage = new YkMessage(ret.getErrorCode(), ret.getMessage());
                    ykMessage.setData(ret.getData());
                    onBBC(MsgType.RemoteInfo, ykMessage, null);

                } else if (ret != null && ret.getErrorCode() != 0) {
                    onBBC(MsgType.RemoteInfo, new YkMessage(ret.getErrorCode(), ret.getMessage()), null);
                } else if (ret != null && ret.getErrorCode() != -2) {
                    onBBC(MsgType.Other, new YkMessage(ret.getErrorCode(), ret.getMessage()), null);
                }
            }
        }).start();

    }

    /**
     * Second matching stage with a group id; results and errors are sent as SecondMatching rather
     * than Matching.
     */
    public void getMatchingResult(final int tid, final int bid, final int gid) {


        if (!isInit) {
            onBBC(MsgType.NotInit, new YkMessage(0, "SDK not initialized"), null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseR<MatchingResult> ret = imp.getMatchingResult(tid, bid, gid);

                if (ret != null && ret.getData() != null) {

                    YkMessage ykMessage = new YkMessage(ret.getErrorCode(), ret.getMessage());
                    List matcheds = new ArrayList<>();
                    MatchingData[] datas = ret.getData().getResult();
                    for (MatchingData i : datas) {
                        matcheds.add(i);
                    }
                    ykMessage.setData(matcheds);
                    onBBC(MsgType.SecondMatching, ykMessage, null);

                } else if (ret != null && ret.getErrorCode() != 0) {
                    onBBC(MsgType.SecondMatching, new YkMessage(ret.getErrorCode(), ret.getMessage()), null);
                } else if (ret != null && ret.getErrorCode() != -2) {
                    onBBC(MsgType.Other, new YkMessage(ret.getErrorCode(), ret.getMessage()), null);
                }
            }
        }).start();

    }

    /**
     * Sends the area id as a string, so 110 becomes "110"; the operators come back to listeners as
     * a list under Provider.
     */
    public void getProvidersByAreaId(final int id) {


        if (!isInit) {
            onBBC(MsgType.NotInit, new YkMessage(0, "SDK not initialized"), null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseR<OperatorResult> ret = imp.getProvidersByAreaId(id + "");

                if (ret != null && ret.getData() != null) {

                    YkMessage ykMessage = new YkMessage(ret.getErrorCode(), ret.getMessage());
                    List matcheds = new ArrayList<>();
                    Operators[] datas = ret.getData().getResult();
                    for (Operators i : datas) {
                        matcheds.add(i);
                    }
                    ykMessage.setData(matcheds);
                    onBBC(MsgType.Provider, ykMessage, null);

                } else if (ret != null && ret.getErrorCode() != 0) {
                    onBBC(MsgType.Provider, new YkMessage(ret.getErrorCode(), ret.getMessage()), null);
                } else if (ret != null && ret.getErrorCode() != -2) {
                    onBBC(MsgType.Other, new YkMessage(ret.getErrorCode(), ret.getMessage()), null);
                }
            }
        }).start();
    }

    /**
     * An id of 0 is sent as Province and any other id as City, for both data and error replies.
     */
    public void getArea(final int id) {


        if (!isInit) {
            onBBC(MsgType.NotInit, new YkMessage(0, "SDK not initialized"), null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseR<AreaResult> ret = imp.getAreas(id);

                if (ret != null && ret.getData() != null) {

                    YkMessage ykMessage = new YkMessage(ret.getErrorCode(), ret.getMessage());
                    List matcheds = new ArrayList<>();
                    Area[] datas = ret.getData().getResult();
                    for (Area i : datas) {
                        matcheds.add(i);
                    }
                    ykMessage.setData(matcheds);
                    onBBC(id == 0 ? MsgType.Province : MsgType.City, ykMessage, null);

                } else if (ret != null && ret.getErrorCode() != 0) {
                    onBBC(id == 0 ? MsgType.Province : MsgType.City, new YkMessage(ret.getErrorCode(), ret.getMessage()), null);
                } else if (ret != null && ret.getErrorCode() != -2) {
                    onBBC(MsgType.Other, new YkMessage(ret.getErrorCode(), ret.getMessage()), null);
                }
            }
        }).start();
    }


    /**
     * Fetches the device type list and sends the DeviceTypeResult object itself, not a list, as
     * Types.
     */
    public void getDeviceType() {


        if (!isInit) {
            onBBC(MsgType.NotInit, new YkMessage(0, "SDK not initialized"), null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseR<DeviceTypeResult> ret = imp.getDeviceType();

                if (ret != null && ret.getData() != null) {
                    YkMessage ykMessage = new YkMessage(ret.getErrorCode(), ret.getMessage());
                    ykMessage.setData(ret.getData());
                    onBBC(MsgType.Types, ykMessage, null);

                } else if (ret != null && ret.getErrorCode() != 0) {
                    onBBC(MsgType.Types, new YkMessage(ret.getErrorCode(), ret.getMessage()), null);
                } else if (ret != null && ret.getErrorCode() != -2) {
                    onBBC(MsgType.Other, new YkMessage(ret.getErrorCode(), ret.getMessage()), null);
                }
            }
        }).start();

    }


    /**
     * Fetches the brands for a type id and sends the BrandResult as Brands.
     */
    public void getBrandsByType(final int tid) {


        if (!isInit) {
            onBBC(MsgType.NotInit, new YkMessage(0, "SDK not initialized"), null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseR<BrandResult> ret = imp.getBrandsByType(tid);

                if (ret != null && ret.getData() != null) {
                    YkMessage ykMessage = new YkMessage(ret.getErrorCode(), ret.getMessage());
                    ykMessage.setData(ret.getData());
                    onBBC(MsgType.Brands, ykMessage, null);

                } else if (ret != null && ret.getErrorCode() != 0) {
                    onBBC(MsgType.Brands, new YkMessage(ret.getErrorCode(), ret.getMessage()), null);
                } else if (ret != null && ret.getErrorCode() != -2) {
                    onBBC(MsgType.Other, new YkMessage(ret.getErrorCode(), ret.getMessage()), null);
                }
            }
        }).start();

    }


    /**
     * Loads a stored remote and attaches its commands sorted by stand_key in descending order; a
     * remote with be_rc_type 7 also has initAirCmd called. Returns null when no row has the uuid.
     */
    public RemoteCtrl getRcDataByUUID(String uuid) {
        RemoteCtrl result = LitePal.where("uuid = ?", uuid).findFirst(RemoteCtrl.class);
        if (result != null) {
            result.setRcCmd(LitePal.where("uuid = ?", uuid).order("stand_key desc").find(RcCmd.class));
            if (result.getBe_rc_type() == 7) {
                result.initAirCmd();
            }
        }
        return result;
    }

    /**
     * The count check skips the query when the table is empty; otherwise true when any remote has
     * that rid.
     */
    boolean hasRidRc(String rid) {
        if (LitePal.count(RemoteCtrl.class) == 0) {
            return false;
        }
        RemoteCtrl result = LitePal.where("rid = ?", rid).findFirst(RemoteCtrl.class);
        return result != null;
    }

    public List<RemoteCtrl> getRcList() {
        return LitePal.findAll(RemoteCtrl.class);
    }

    public List<RemoteCtrl> getRcList(String mac) {
        return LitePal.where("mac = ?", mac).find(RemoteCtrl.class);
    }


    /**
     * Reloads each stored remote by uuid so every item carries its commands, running one query
     * pair per remote.
     */
    public List<RemoteCtrl> getRcDetailList() {

        List<RemoteCtrl> mData = new ArrayList<>();
        List<RemoteCtrl> rcList = getRcList();
        if (rcList != null && rcList.size() > 0) {
            for (RemoteCtrl i : rcList) {
                mData.add(getRcDataByUUID(i.getUuid()));
            }
        }
        return mData;
    }

    /**
     * Builds a six-field air-conditioner command separated by underscores with "*" in all other
     * fields: a vertical swing turned on gives "*_*_*_u1_*_*" and a horizontal one turned off
     * "*_*_*_*_l0_*", sent as type 7.
     */
    public void sendAirCmd(String did, String rid, Swing swing, boolean isOpen) {
        if (!isInit) {
            onBBC(MsgType.NotInit, new YkMessage(0, "SDK not initialized"), null);
            return;
        }
        if (TextUtils.isEmpty(did)) {
            onBBC(MsgType.EmptyDid, new YkMessage(0, "Did is empty"), null);
            return;
        }
        if (TextUtils.isEmpty(rid)) {
            onBBC(MsgType.EmptyRid, new YkMessage(0, "Rid is empty"), null);
            return;
        }

        if (swing == null) {
            return;
        }

        if (swing == Swing.Ver) {
            sendCmd(did, rid, "*_*_*_" + (isOpen ? "u1" : "u0") + "_*_*", 7);
        } else {
            sendCmd(did, rid, "*_*_*_*_" + (isOpen ? "l1" : "l0") + "_*", 7);
        }


    }

    /**
     * Turns an AirOrder into the six-field command string mode_speed_temp_vertical_horizontal_p0
     * and sends it as type 7; an empty temperature leaves its field empty.
     */
    public void sendAirCmd(String did, String rid, AirOrder air) {
        if (!isInit) {
            onBBC(MsgType.NotInit, new YkMessage(0, "SDK not initialized"), null);
            return;
        }
        if (TextUtils.isEmpty(did)) {
            onBBC(MsgType.EmptyDid, new YkMessage(0, "Did is empty"), null);
            return;
        }
        if (TextUtils.isEmpty(rid)) {
            onBBC(MsgType.EmptyRid, new YkMessage(0, "Rid is empty"), null);
            return;
        }
        String temp = TextUtils.isEmpty(air.getTemp()) ? "" : air.getTemp();

        if (air != null) {
            String m = "";
            String s = "";
            String v = "";
            String h = "";

            // Any value not listed in a switch leaves that field empty, so an unknown mode gives a
            // command beginning with "_".
            switch (air.getMode()) {
                case "hot":
                    m = "h";
                    break;
                case "wind":
                    m = "w";
                    break;
                case "auto":
                    m = "a";
                    break;
                case "cold":
                    m = "r";
                    break;
                case "dry":
                    m = "d";
                    break;
            }

            switch (air.getSpeed()) {
                case "0":
                    s = "s0";
                    break;
                case "1":
                    s = "s1";
                    break;
                case "2":
                    s = "s2";
                    break;
                case "3":
                    s = "s3";
                    break;
            }

            switch (air.getVer()) {

                case "verticalOn":
                    v = "u1";
                    break;
                case "verticalOff":
                    v = "u0";
                    break;

            }
            switch (air.getHor()) {
                case "horizontalOn":
                    h = "l1";
                    break;
                case "horizontalOff":
                    h = "l0";
                    break;
            }

            // Example: cold, speed "2", temp "26", verticalOn and horizontalOff give
            // "r_s2_26_u1_l0_p0".
            String p = m + "_" + s + "_" + temp + "_" + v + "_" + h + "_" + "p0";
            sendCmd(did, rid, p, 7);
        }
    }


    /**
     * Wraps the command in an Order and has the WAN manager send it to the did, with none of the
     * checks the public overloads make.
     */
    private void sendCmd(String did, String rid, String cmd, int type) {
        Order order = new Order(rid, cmd, type);
        WANManager.instanceWANManager().sendOrder(did, order);
    }

    /**
     * Same checks as the other public overload, then sends an Order that also carries a master
     * key.
     */
    @Deprecated
    public void sendCmd(String did, String rid, String cmd, int type, String masterKey) {

        if (!isInit) {
            onBBC(MsgType.NotInit, new YkMessage(0, "SDK not initialized"), null);
            return;
        }
        if (TextUtils.isEmpty(did)) {
            onBBC(MsgType.EmptyDid, new YkMessage(0, "Did is empty"), null);
            return;
        }
        if (TextUtils.isEmpty(rid)) {
            onBBC(MsgType.EmptyRid, new YkMessage(0, "Rid is empty"), null);
            return;
        }
        Order order = new Order(rid, cmd, type, masterKey);
        WANManager.instanceWANManager().sendOrder(did, order);

    }

    /**
     * When key or controlName is null the plain three-field Order is sent instead, so callers can
     * pass null to skip both.
     */
    public void sendCmd(String did, String rid, String cmd, int model, String key, String controlName) {

        if (!isInit) {
            onBBC(MsgType.NotInit, new YkMessage(0, "SDK not initialized"), null);
            return;
        }
        if (TextUtils.isEmpty(did)) {
            onBBC(MsgType.EmptyDid, new YkMessage(0, "Did is empty"), null);
            return;
        }
        if (TextUtils.isEmpty(rid)) {
            onBBC(MsgType.EmptyRid, new YkMessage(0, "Rid is empty"), null);
            return;
        }
        if (key == null || controlName == null) {
            sendCmd(did, rid, cmd, model);
            return;
        }
        Order order = new Order(rid, cmd, model, key, controlName);
        WANManager.instanceWANManager().sendOrder(did, order);

    }

    /**
     * Registers this object for network changes before starting WanService through the static app,
     * which must already be set.
     */
    private void startService() {
        netRegitster();
        app.startService(new Intent(app, WanService.class));
    }

    void netRegitster() {
        NetStateChangeReceiver.registerObserver(this);
    }

    /**
     * Returns the WAN manager's devices, or a new empty list before init or when no WAN manager
     * exists.
     */
    public List<YkDevice> getDeviceList() {
        if (!isInit) {
            return new ArrayList<>();
        }
        if (WANManager.instanceWANManager() == null) {
            return new ArrayList<>();
        }
        return WANManager.instanceWANManager().getWanDevices();
    }

    /**
     * Status is queried only when init is done, a WAN manager exists and it reports a connection;
     * the last two cases only log and send no message.
     */
    public void loadDevices(List<YkDevice> ykDeviceList) {

        if (!isInit) {
            Logger.e("SDK未初始化");
            onBBC(MsgType.NotInit, new YkMessage(0, "SDK not initialized"), null);
            return;
        }
        if (WANManager.instanceWANManager() == null) {
            Logger.e("远程链接未建立");
            return;
        }
        if (!WANManager.instanceWANManager().isConnect()) {
            Logger.e("远程链接未连接");
            return;
        }
        WANManager.instanceWANManager().queryStatus(ykDeviceList);
    }

    public List<YkDevice> exportDeviceListFromDB() {
        return LitePal.findAll(YkDevice.class);
    }


    /**
     * Exports the stored hubs as JSON objects holding did, mac, name and rf; with no hubs the
     * result is "".
     */
    public String exportDeviceListStringFromDB() {
        String js = "";
        List<YkDevice> ykDeviceList = exportDeviceListFromDB();
        if (ykDeviceList != null && ykDeviceList.size() > 0) {
            List<JsonDevice> jsonDeviceList = new ArrayList<>();


            for (YkDevice i : ykDeviceList) {
                jsonDeviceList.add(new JsonDevice(i.getDid(), i.getMac(), i.getName(),i.getRf()));
            }
            js = new Gson().toJson(jsonDeviceList);
        }

        return js;
    }

    /**
     * Parses a JSON array of hubs and imports it through the list overload, which also stores each
     * hub and queries their status; a null parse result imports nothing.
     */
    public void inputYkDevicesToDB(String json) {
        List<YkDevice> data = (List<YkDevice>) JsonUtil.parseObjecta(json,
                new TypeToken<List<YkDevice>>() {
                }.getType());
        inputYkDevicesToDB(data);
    }


    /**
     * After checking mac and did, removes the hub from the WAN manager and then runs the Driver's
     * init sequence for it.
     */
    public void resetApple(String mac, String did) {

        if (TextUtils.isEmpty(mac)) {
            onBBC(MsgType.EmptyMac, new YkMessage(0, "Mac is empty"), null);
            return;
        }
        if (TextUtils.isEmpty(did)) {
            onBBC(MsgType.EmptyDid, new YkMessage(0, "Did is empty"), null);
            return;
        }
        if (WANManager.instanceWANManager() != null) {
            WANManager.instanceWANManager().delDevice(mac);
        }
        Driver driver = new Driver(mac, did);
        driver.init();

    }

    /**
     * Same checks and WAN removal as resetApple, but runs the Driver's reset instead of init.
     */
    public void apReset(String mac, String did) {

        if (TextUtils.isEmpty(mac)) {
            onBBC(MsgType.EmptyMac, new YkMessage(0, "Mac is empty"), null);
            return;
        }
        if (TextUtils.isEmpty(did)) {
            onBBC(MsgType.EmptyDid, new YkMessage(0, "Did is empty"), null);
            return;
        }

        if (WANManager.instanceWANManager() != null) {
            WANManager.instanceWANManager().delDevice(mac);
        }
        Driver driver = new Driver(mac, did);
        driver.reset();

    }

    /**
     * Runs Driver.lightTest for the did after checking it is non-empty.
     */
    public void test(String did) {
        if (TextUtils.isEmpty(did)) {
            onBBC(MsgType.EmptyDid, new YkMessage(0, "Did is empty"), null);
            return;
        }
        Driver driver = new Driver(did);
        driver.lightTest();
    }

    /**
     * Builds a Driver for the did and asks for device info; the did is not checked here.
     */
    public void deviceInfo(String did) {
        Driver driver = new Driver(did);
        driver.deviceInfo();
    }
    /**
     * Builds a Driver for the did and runs checkVersion after checking the did is non-empty.
     */
    public void checkDeviceVersion(String did) {
        if (TextUtils.isEmpty(did)) {
            onBBC(MsgType.EmptyDid, new YkMessage(0, "Did is empty"), null);
            return;
        }
        Driver driver = new Driver(did);
        driver.checkVersion();
    }
    /**
     * Passes the voice string to the Driver for the did without any checks.
     */
    public void setVoice(String did, String voice) {
        Driver driver = new Driver(did);
        driver.setVoice(voice);
    }


    /**
     * lightOn and lightOff differ only in the flag passed to Driver.light.
     */
    public void lightOn(String did) {
        if (TextUtils.isEmpty(did)) {
            onBBC(MsgType.EmptyDid, new YkMessage(0, "Did is empty"), null);
            return;
        }
        Driver driver = new Driver(did);
        driver.light(true);
    }

    public void lightOff(String did) {

        if (TextUtils.isEmpty(did)) {
            onBBC(MsgType.EmptyDid, new YkMessage(0, "Did is empty"), null);
            return;
        }
        Driver driver = new Driver(did);
        driver.light(false);
    }

    /**
     * Starts Driver.update for the did; updateVoice below follows the same steps with
     * Driver.updateVoice.
     */
    public void updateDevice(String did) {
        if (TextUtils.isEmpty(did)) {
            onBBC(MsgType.EmptyDid, new YkMessage(0, "Did is empty"), null);
            return;
        }
        Driver driver = new Driver(did);
        driver.update();
    }
    public void updateVoice(String did) {
        if (TextUtils.isEmpty(did)) {
            onBBC(MsgType.EmptyDid, new YkMessage(0, "Did is empty"), null);
            return;
        }
        Driver driver = new Driver(did);
        driver.updateVoice();
    }

    /**
     * Remotes and commands are linked by uuid, so each remote for the mac is deleted along with
     * the commands that share its uuid.
     */
    public void deleteRemoteByMac(String mac) {
        List<RemoteCtrl> rList = LitePal.where("mac = ?", mac).find(RemoteCtrl.class);
        if (rList != null && rList.size() > 0) {
            for (RemoteCtrl i : rList) {
                LitePal.deleteAll(RemoteCtrl.class, "uuid = ?", i.getUuid());
                LitePal.deleteAll(RcCmd.class, "uuid = ?", i.getUuid());
            }
        }
    }


    /**
     * Puts the remote and action name on the WAN manager before publishing, then publishes a study
     * code built from the rid, be_rc_type and action name to the did.
     */
    public void study(String did, RemoteCtrl ctrl, String actionName) {
        if (TextUtils.isEmpty(did)) {
            onBBC(MsgType.EmptyDid, new YkMessage(0, "Did is empty"), null);
            return;
        }
        if (WANManager.instanceWANManager() != null) {
            WANManager.instanceWANManager().setRemoteCtrl(ctrl);
            WANManager.instanceWANManager().setKey(actionName);
        }

        BigAppleStudy bigAppleStudy = new BigAppleStudy(ctrl.getRid(), ctrl.getBe_rc_type() + "", actionName);
        String code = bigAppleStudy.getStudyCode();

        WANManager.instanceWANManager().publishDown(did, code);

    }

    /**
     * Stops RF learning for the did, passing the remote's bid to the Driver.
     */
    public void stopStudyRf(String did, RemoteCtrl ctrl) {
        if (TextUtils.isEmpty(did)) {
            onBBC(MsgType.EmptyDid, new YkMessage(0, "Did is empty"), null);
            return;
        }
        Driver driver = new Driver(did);
        driver.rfStop(ctrl.getBid());
    }
    /**
     * Puts the remote and action name on the WAN manager, then starts RF learning with the
     * remote's rf_body.
     */
    public void studyRf(String did, RemoteCtrl ctrl, String actionName) {
        if (TextUtils.isEmpty(did)) {
            onBBC(MsgType.EmptyDid, new YkMessage(0, "Did is empty"), null);
            return;
        }
        if (WANManager.instanceWANManager() != null) {
            WANManager.instanceWANManager().setRemoteCtrl(ctrl);
            WANManager.instanceWANManager().setKey(actionName);
        }

        Driver driver = new Driver(did);
        driver.rfStudyV2(ctrl.getRf_body());
    }

    public void stopStudy(String did) {
        if (TextUtils.isEmpty(did)) {
            onBBC(MsgType.EmptyDid, new YkMessage(0, "Did is empty"), null);
            return;
        }
        Driver driver = new Driver(did);
        driver.stopStudy();
    }

    /**
     * Removes the hub from the WAN manager, then deletes its stored row by mac; its remotes stay
     * stored.
     */
    public void deleteDevice(String mac) {
        if (WANManager.instanceWANManager() != null) {
            WANManager.instanceWANManager().delDevice(mac);
        }
        LitePal.deleteAll(YkDevice.class, "mac =?", mac);
    }

    /**
     * Publishes a delete code with an empty rid and code "aa" to the did; nothing is sent when no
     * WAN manager exists.
     */
    public void deleteAllDevice(String did) {
        if (WANManager.instanceWANManager() != null) {
            BigAppleTreaty bigAppleTreaty = new BigAppleTreaty();
            bigAppleTreaty.setRid("");
            bigAppleTreaty.setCode("aa");
            WANManager.instanceWANManager().publishDown(did, bigAppleTreaty.getDelCode());
        }
    }

    /**
     * Deletes every stored remote and every stored command.
     */
    public void deleteAllRcDevice() {
        LitePal.deleteAll(RemoteCtrl.class);
        LitePal.deleteAll(RcCmd.class);
    }

    @Deprecated
    private void deleteRc(String rid) {
        LitePal.deleteAll(RemoteCtrl.class, "rid =?", rid);
        LitePal.deleteAll(RcCmd.class, "rid =?", rid);
        LitePal.deleteAll(KeyStatus.class, "rid =?", rid);
    }

    /**
     * Deletes one remote and its commands by their shared uuid.
     */
    public void deleteRcByUUID(String uuid) {
        LitePal.deleteAll(RemoteCtrl.class, "uuid =?", uuid);
        LitePal.deleteAll(RcCmd.class, "uuid =?", uuid);
    }

    /**
     * Gives the remote a new 32-character uuid (a random UUID without its four dashes) and stamps
     * it on each command before saving the commands and then the remote, so the two stay linked by
     * uuid.
     */
    public RemoteCtrl saveRc(RemoteCtrl rc) {
        rc.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));
        List<RcCmd> oldCmd = rc.getRcCmd();

        // The emptiness test uses getRcCmd while the loop walks getRcCmdAll.
        if (oldCmd != null && oldCmd.size() > 0) {

            for (RcCmd i : rc.getRcCmdAll()) {
                i.setUuid(rc.getUuid());
                i.save();
            }
        }
        rc.save();
        return rc;
    }

    /**
     * Exports one stored remote as a JSON array with one object: basic fields, an optional
     * provider rebuilt from its stored JSON, study_id "0" when empty and the commands. Any
     * exception, including an unknown uuid that makes getRcDataByUUID return null, returns "".
     */
    public String exportRcString(String uuid) {

        if (TextUtils.isEmpty(uuid)) {
            Log.e(TAG, "uuid为空");
            return "";
        }
        try {
            RemoteCtrl ctrl = getRcDataByUUID(uuid);

            JSONArray array = new JSONArray();
            JSONObject verjson = new JSONObject();
            verjson.put("name", ctrl.getName());
            if (!TextUtils.isEmpty(ctrl.getProvider())) {
                JSONObject obj = new JSONObject();
                Operators operator = new Gson().fromJson(ctrl.getProvider(), Operators.class);
                obj.put("operatorId", operator.getId());
                obj.put("operatorName", operator.getName());
                obj.put("bid", operator.getBid());
                obj.put("v", operator.getV());
                obj.put("areaId", operator.getAreaId());
                verjson.put("provider", obj);
            }
            verjson.put("rid", ctrl.getRid());
            verjson.put("place", ctrl.getPlace());
            verjson.put("rmodel", ctrl.getRmodel());
            verjson.put("be_rmodel", ctrl.getBe_rmodel());
            verjson.put("be_rc_type", ctrl.getBe_rc_type());
            verjson.put("bid", ctrl.getBid());
            verjson.put("mac", ctrl.getMac());
            verjson.put("rf", ctrl.getRf());
            verjson.put("rf_body", ctrl.getRf_body());
            verjson.put("rc_command_type", ctrl.getRc_command_type());
            verjson.put("study_id", TextUtils.isEmpty(ctrl.getStudyId()) ? "0" : ctrl.getStudyId());
            // Type 7 remotes export their air command string as a JSON object; an empty string
            // leaves out rc_command.
            if (ctrl.getBe_rc_type() == 7) {
                if (!TextUtils.isEmpty(ctrl.getAirCmdString())) {
                    verjson.putOpt("rc_command", new JSONObject(ctrl.getAirCmdString()));
                }

            } else {
                List<RcCmd> rcCmds = ctrl.getRcCmd();
                if (rcCmds != null && rcCmds.size() > 0) {
                    JSONObject rcCmdObj = new JSONObject();

                    for (RcCmd i : ctrl.getRcCmdAll()) {
                        JSONObject j = new JSONObject();
                        j.put("name", i.getName());
                        j.put("value", i.getValue());
                        j.put("stand_key", i.getStand_key());
                        j.put("order_no", i.getOrder_no());
                        // Commands are keyed by their value, so two commands sharing a value keep
                        // only the later one.
                        rcCmdObj.put(i.getValue(), j);
                    }
                    verjson.put("rc_command", rcCmdObj);
                }


            }
            array.put(verjson);
            return array.toString();
        } catch (Exception e) {
            Log.e(TAG,"exportRcString:" + e.getMessage());
        }
        return "";
    }

    /**
     * Exports by the remote's uuid; a null remote throws here.
     */
    public String exportRcString(RemoteCtrl ctrl) {
        return exportRcString(ctrl.getUuid());
    }

    /**
     * Exports every stored remote as one JSON array. Type 7 remotes without an air command string,
     * and other remotes without commands, are skipped entirely; any exception is logged to
     * CrashLog and returns "".
     */
    public String exportRcString() {
        String result = "";
        try {
            List<RemoteCtrl> ctrls = getRcList();
            JSONArray array = new JSONArray();
            if (ctrls != null && ctrls.size() > 0) {

                for (RemoteCtrl i : ctrls) {
                    JSONObject verjson = new JSONObject();
                    verjson.put("name", i.getName());
                    if (!TextUtils.isEmpty(i.getProvider())) {
                        JSONObject obj = new JSONObject();
                        Operators operator = new Gson().fromJson(i.getProvider(), Operators.class);
                        obj.put("operatorId", operator.getId());
                        obj.put("operatorName", operator.getName());
                        obj.put("bid", operator.getBid());
                        obj.put("v", operator.getV());
                        obj.put("areaId", operator.getAreaId());
                        verjson.put("provider", obj);
                    }
                    verjson.put("rid", i.getRid());
                    verjson.put("rmodel", i.getRmodel());
                    verjson.put("be_rmodel", i.getBe_rmodel());
                    verjson.put("be_rc_type", i.getBe_rc_type());
                    verjson.put("bid", i.getBid());
                    verjson.put("mac", i.getMac());

                    verjson.put("rf", i.getRf());
                    verjson.put("rf_body", i.getRf_body());
                    verjson.put("rc_command_type", i.getRc_command_type());
                    verjson.put("study_id", TextUtils.isEmpty(i.getStudyId()) ? "0" : i.getStudyId());
                    if (i.getBe_rc_type() == 7) {

                        if (TextUtils.isEmpty(i.getAirCmdString())) {
                            continue;
                        }
                        verjson.putOpt("rc_command", new JSONObject(i.getAirCmdString()));

                    } else {
                        RemoteCtrl ctrl = getRcDataByUUID(i.getUuid());
                        if (ctrl.getRcCmd() == null || ctrl.getRcCmd().size() == 0) {
                            Logger.e("!!!!null");
                            continue;
                        }
                        JSONObject rcCmdObj = new JSONObject();

                        for (RcCmd j : ctrl.getRcCmdAll()) {
                            JSONObject cmdj = new JSONObject();
                            cmdj.put("name", j.getName());
                            cmdj.put("value", j.getValue());
                            cmdj.put("stand_key", j.getStand_key());
                            cmdj.put("order_no", j.getOrder_no());
                            rcCmdObj.put(j.getValue(), cmdj);
                        }
                        verjson.put("rc_command", rcCmdObj);

                    }

                    array.put(verjson);
                }


            }

            result = array.toString();
        } catch (Exception e) {
            DBUtils.saveCrashLog("exportRcString", e.getMessage());
            result = "";
        }
        return result;
    }

    /**
     * Writes the remote's current fields to the row with its id.
     */
    public void updateRc(RemoteCtrl ctrl) {

        ctrl.update(ctrl.getId());
    }

    /**
     * Parses the JSON twice, once into RemoteCtrl objects and once as raw objects, and pairs them
     * by index; each pair goes to RemoteCtrl.parseJs with the raw object wrapped as {"data":
     * object} and is saved with a new uuid.
     */
    public List<RemoteCtrl> inputRcString(String json) {
        List<RemoteCtrl> result = new ArrayList<>();
        try {
            List<RemoteCtrl> remoteCtrls = (List<RemoteCtrl>) JsonUtil.parseObjecta(json, new TypeToken<List<RemoteCtrl>>() {
            }.getType());

            JSONArray array = new JSONArray(json);
            // Both parses must give a non-empty result; the loop then runs to array.length() and
            // reads the parsed list at the same index.
            if (array.length() > 0 && remoteCtrls != null && remoteCtrls.size() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("data", object);
                    result.add(saveRc(RemoteCtrl.parseJs(remoteCtrls.get(i), jsonObject)));
                }

            }
        } catch (JSONException e) {
            instance().onBBC(MsgType.InputRcError, new YkMessage(-1, e.getMessage()), null);
            DBUtils.saveCrashLog("inputRcString", e.getMessage());
        }

        return result;

    }

    @Override
    public void onNetConnected(NetworkType type) {

    }

    /**
     * Marks every device known to the WAN manager as neither on LAN nor online and sends
     * DeviceOffline for each; the stored rows are not changed.
     */
    @Override
    public void onNetDisconnected() {
        if (WANManager.instanceWANManager() != null) {
            List<YkDevice> ykDevices = WANManager.instanceWANManager().getWanDevices();
            if (ykDevices != null) {
                for (YkDevice i : ykDevices) {
                    i.setLan(false);
                    i.setOnline(false);
                    onBBC(MsgType.DeviceOffline, new YkMessage(0, "", i), null);

                }
            }

        }
    }

    /**
     * True only for a stored hub whose name contains "1013" or "DS16A"; an unknown mac or an empty
     * name gives false.
     */
    public boolean isNeedDownloadDevice(String mac) {
        YkDevice ykDevice = LitePal.where("mac = ?", mac).findFirst(YkDevice.class);
        return ykDevice != null && !TextUtils.isEmpty(ykDevice.getName()) && (ykDevice.getName().contains("1013") || ykDevice.getName().contains("DS16A"));
    }

    /**
     * Returns the did the WAN manager holds for the mac, or "" for an empty mac or a missing
     * manager.
     */
    public String getDid(String mac) {
        String result = "";
        if (!TextUtils.isEmpty(mac) && WANManager.instanceWANManager() != null) {
            result = WANManager.instanceWANManager().getDid(mac);
        }

        return result;
    }

    /**
     * Publishes "58" followed by the room data as JSON to the did.
     */
    public void setRoomMsg(String did, WhereBean bean) {

        WANManager.instanceWANManager().publishDown(did, "58" + new Gson().toJson(bean));
    }

    /**
     * Returns the given remote at once, before the upload ends. The thread uploads it with "{}"
     * Base64-encoded (DEFAULT adds a trailing newline, which is stripped); on success it sets the
     * mac and study id, saves it under a new uuid and sends RfUploadSuccess, otherwise
     * RfUploadFail with code 0.
     */
    public RemoteCtrl uploadRfAndSave(final String mac, final RemoteCtrl rc) {

        if (!isInit) {
            onBBC(MsgType.NotInit, new YkMessage(0, "SDK not initialized"), null);
            return null;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                BaseR<StudyResult> ret = imp.uploadLearnRemote(mac, rc, Base64.encodeToString("{}".getBytes(), Base64.DEFAULT).replaceAll("\n", ""), "");
                if (ret != null && ret.getData() != null) {
                    rc.setMac(mac);
                    rc.setStudyId(ret.getData().getId());
                    saveRc(rc);
                    onBBC(MsgType.RfUploadSuccess, new YkMessage(0, "", rc), null);
                } else {
                    onBBC(MsgType.RfUploadFail, new YkMessage(0, ret != null ? ret.getMessage() : ""), null);
                }

            }
        }).start();
        return rc;

    }

    /**
     * Publishes a download code for the rid and type to the did.
     */
    public void downloadCodeToDevice(String did, String rid, int tId) {
        BigAppleTreaty bigAppleTreaty = new BigAppleTreaty();
        bigAppleTreaty.setRid(rid);
        bigAppleTreaty.setType(tId + "");
        WANManager.instanceWANManager().publishDown(did, bigAppleTreaty.getDownloadCode());
    }

    /**
     * Same as downloadCodeToDevice with codelib_type set to "03".
     */
    public void downloadRFCodeToDevice(String did, String rid, int tId) {
        BigAppleTreaty bigAppleTreaty = new BigAppleTreaty();
        bigAppleTreaty.setRid(rid);
        bigAppleTreaty.setCodelib_type("03");
        bigAppleTreaty.setType(tId + "");
        WANManager.instanceWANManager().publishDown(did, bigAppleTreaty.getDownloadCode());
    }

    /**
     * Publishes "53" followed by the rid and control type as JSON to the did.
     */
    public void deviceCtrlList(String did, String rid, int ctrlType) {
        HardRcStatus status = new HardRcStatus(rid, ctrlType);
        String code = new Gson().toJson(status);

        WANManager.instanceWANManager().publishDown(did, "53" + code);

    }
    /**
     * Publishes a delete code with code "01" for the rid; deleteDeviceRc below sends the same
     * message.
     */
    public void deleteDeviceCode(String did, String rid) {
        BigAppleTreaty bigAppleTreaty = new BigAppleTreaty();
        bigAppleTreaty.setRid(rid);
        bigAppleTreaty.setCode("01");
        WANManager.instanceWANManager().publishDown(did, bigAppleTreaty.getDelCode());

    }

    /**
     * Joins place and name without a separator, so place Bedroom and name TV give "BedroomTV";
     * StringBuilder writes "null" for a null part, and "" is returned when no remote has the rid.
     */
    public String getNameByRid(String rid) {
        String result = "";
        RemoteCtrl ctrl = LitePal.where("rid = ?", rid).findFirst(RemoteCtrl.class);
        if (ctrl != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(ctrl.getPlace());
            stringBuilder.append(ctrl.getName());
            result = stringBuilder.toString();

        }
        return result;
    }

    /**
     * Same as getNameByRid but looks the remote up by studyId.
     */
    public String getNameByStudyId(String studyId) {
        String result = "";
        RemoteCtrl ctrl = LitePal.where("studyId = ?", studyId).findFirst(RemoteCtrl.class);
        if (ctrl != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(ctrl.getPlace());
            stringBuilder.append(ctrl.getName());
            result = stringBuilder.toString();

        }
        return result;
    }

    public void deleteDeviceRc(String did, String rid) {
        BigAppleTreaty bigAppleTreaty = new BigAppleTreaty();
        bigAppleTreaty.setRid(rid);
        bigAppleTreaty.setCode("01");
        WANManager.instanceWANManager().publishDown(did, bigAppleTreaty.getDelCode());
    }

    /**
     * Pairs with onConfigPause: any thread left running is asked to quit before a new NetThread is
     * started with the static app.
     */
    public void onConfigResume() {
        if (netThread != null) {
            Log.e(TAG,"netThread should be null!");
            netThread.submitQuit();
        }

        netThread = new NetThread(app);
        netThread.start();
    }

    /**
     * Asks the running NetThread to quit and drops it, so the next onConfigResume starts fresh; a
     * second pause only logs.
     */
    public void onConfigPause() {
        if (netThread == null) {
            Log.e(TAG,"netThread should not be null!");
            return;
        }
        netThread.submitQuit();
        netThread = null;
    }

    /**
     * True for RF remotes and for be_rc_type 1, 2, 6 or 7.
     */
    public boolean isNeedToDownload(RemoteCtrl ctrl) {
        return ctrl.isRf() || ctrl.getBe_rc_type() == 1 || ctrl.getBe_rc_type() == 2 || ctrl.getBe_rc_type() == 6 || ctrl.getBe_rc_type() == 7;
    }

    /**
     * Builds the pairing content as flag + head + mac + twelve "A"s + "30" + "00" + p2, where p2
     * is the type in four hex digits: 45 gives "002D" and 46 "002E", any other type "". It first
     * publishes a receive-mode message, then sends the encoded content 600 ms later.
     */
    public void bindBedDevice(String mac, String did, int type) {

        String flag = "0066EC1D70801408910202D0AEE0350000F410E2422000814271CE1C425B1C1C1FF8211062120F0A9F6C2929C00802531800B40000010000220400AA060000000091D391D3051F010000000003FFFF60FF00001F1050C00F000230008A183F7F";
        String head = "15FFAA010100";

        String p1 = "AAAAAAAAAAAA";
        String p2 = "";
        switch (type) {
            case 45: {
                p2 = "002D";
            }
            break;
            case 46: {
                p2 = "002E";
            }
            break;
        }
        final String content = flag + head + mac + p1 + "30" + "00" + p2;
        Logger.e(content);

        ReceiveMode mode = new ReceiveMode(flag, "03");
        // Publishes "61" plus the receive-mode JSON straight to the DOWN topic for the did, before
        // the timer starts.
        WANManager.instanceWANManager().publishMessage(WANManager.DOWN + did, "61" + new Gson().toJson(mode));
        // The 300 ms tick does nothing; only onFinish, 600 ms after start, matters, which keeps
        // the content from going out together with the receive-mode message.
        CountDownTimer countDownTimer = new CountDownTimer(600, 300) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                YKTools tools = new YKTools();
                // The content is encoded with YKTools in TEXT mode and published as "10" followed
                // by the code.
                String code = tools.encode(YKTools.TEXT, content);
                WANManager.instanceWANManager().publishDown(did, "10" + code);
            }
        };
        countDownTimer.start();
    }

    /**
     * True only for types 21 to 25, 38, 41 and 42; any other value gives false.
     */
    public boolean isRfType(int type) {
        boolean result = false;
        switch (type) {
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 38:
            case 41:
            case 42: {
                result = true;
            }
            break;
        }
        return result;
    }
}

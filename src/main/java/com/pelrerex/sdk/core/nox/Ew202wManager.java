/*
 * Provisions an EW202W device onto Wi-Fi over BLE, then moves it to a TCP server session and sends
 * its alarm, light, music, sleep-aid and clock commands as binary frames. The public bleWiFiConfig
 * stores the target and a pending listener under callback type 1001, then scans. When the BLE or
 * Nox2B link reports connected, the private bleWiFiConfig runs on the executor: it reads device
 * info, writes the server address and Wi-Fi credentials, polls Wi-Fi status, switches mConnectType
 * to TCP, asks for the real server address, logs in, registers the device and posts bind info over
 * HTTP. The pending-listener map, mConnectType, the cached device info and the online flags are
 * shared by that worker, the BLE callbacks and the frame parsers, which turn replies into
 * CallbackData for dataCallback.
 */
package com.pelrerex.sdk.core.nox;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pelrerex.sdk.core.nox.domain.BleNoxAidInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxAlarmInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxDeviceInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxNightLightInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxWorkStatus;
import com.pelrerex.sdk.core.nox.domain.ClockDormancyBean;
import com.pelrerex.sdk.core.nox.domain.SLPLight;
import com.pelrerex.sdk.core.nox.domain.SLPTimeInfo;
import com.pelrerex.sdk.core.nox.domain.SPAlbum;
import com.pelrerex.sdk.core.nox.domain.SPMusic;
import com.pelrerex.sdk.core.nox.interfs.INoxManager;
import com.pelrerex.sdk.core.nox.util.NetUtils;
import com.pelrerex.sdk.domain.Device;
import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IBleScanCallback;
import com.pelrerex.sdk.interfs.IDeviceCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceManager;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.ble.BleHelper;
import com.pelrerex.sdk.manager.socket.SocketFrame;
import com.pelrerex.sdk.manager.socket.SocketManager;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.SdkLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kept as a process-wide singleton. It registers itself as its own result callback, so a
 * CallbackData built by resultCallback and passed to dataCallback can come back into
 * onResultCallback and reach the listener stored under the same callback type.
 */
public class Ew202wManager extends SocketManager implements INoxManager, IBaseCallback {
	/**
	 * The four HTTP paths are appended to serverHost: device list, token check, bind and unbind.
	 */
	private static String DEVICE_LIST_URL = "/pro/account/device/info";
	private static final String TOKEN_SERVER = "/pro/sdk/tokenCheck";
	private static final String BIND_SERVER = "/pro/account/device/bind";
	private static String URL_UNBIND_DEVICE = "/pro/account/device/unbind";
	/**
	 * Pending one-shot listeners keyed by callback type. Only 1001 (provisioning) is ever put
	 * here, and onResultCallback removes the entry as it delivers, so a second provisioning
	 * request is refused while one is in flight.
	 */
	private HashMap<Short, IResultCallback> callbacks = new HashMap<Short, IResultCallback>();
	/**
	 * Cleared by release(), so the next getInstance call builds a fresh manager with new
	 * arguments.
	 */
	private static Ew202wManager sManager;

	/**
	 * serverIP and serverPort are the first TCP target after Wi-Fi joins; that connection is used
	 * only to ask for the real address.
	 */
	private String serverIP;
	private int serverPort;
	/**
	 * Raw SSID and password that setWifi(short) writes into the 120-byte Wi-Fi frame; the SSID is
	 * limited to 32 bytes by the check in bleWiFiConfig.
	 */
	private byte[] ssidRaw;
	private String pwd;
	/**
	 * Becomes true only when a Wi-Fi status poll returns 2. It is reset at the start of each
	 * provisioning run, so a result from an earlier run cannot end the wait loops early.
	 */
	private boolean wifiConnectResult;
	// 是否在线通知
	private boolean isOnLine = false;
	/**
	 * Sleep step in milliseconds for the provisioning wait loops; a 30000 ms window at 400 ms per
	 * step allows about 75 checks.
	 */
	private int mConfigStep = 400;

	/**
	 * Filled by getSocketAddress from the 1028 reply and used for the second, logged-in
	 * connection; both keep their earlier values if that lookup fails.
	 */
	private String mRealIP;
	private short mRealPort;
	
	/**
	 * Cached info from getDeviceInfo(short). Its device ID is sent with most commands and with the
	 * bind and unbind requests, so it must be filled before any of them.
	 */
	private BleNoxDeviceInfo device = new BleNoxDeviceInfo();
	/**
	 * Holds the same string as serverIP; setNet copies it into the address field of the network
	 * frame.
	 */
	private String serverAddress;
	/**
	 * Read from the token-check response; it is only logged.
	 */
	private int userId;
	private String token;
	private String channelId;
	/**
	 * The constructor always replaces this default with its serverHost argument.
	 */
	private String serverHost = com.meltanix.pbase.Config.INSTANCE.url("http://203.0.113.10:9080");
	/**
	 * Server-side device list rebuilt by getDeviceInfoFromServer; unbindDevice falls back to its
	 * first EW202W entry when the cached device ID is empty.
	 */
	private final ArrayList<Device> devices = new ArrayList<Device>();
	private BleHelper mBleHelper;
	/**
	 * A second link manager; its connection events also start provisioning, through
	 * noxDeviceCallback.
	 */
	private Nox2BManager noxManager;

	/**
	 * Registers three listeners: BLE helper, Nox2B manager and itself. It then starts the token
	 * check on the executor, so the constructor returns before userId is known.
	 */
	protected Ew202wManager(Context context, String token, String thirdPlatform, String channelId, String serverHost) {
		this.serverHost = serverHost;
		mBleHelper = BleHelper.getInstance(context);
		mBleHelper.registListener(bleCallback);
		noxManager = Nox2BManager.getInstance(context);
		noxManager.registCallBack(noxDeviceCallback);
		registCallBack(this);
		authentication(token, thirdPlatform, channelId);
	}

	/**
	 * The arguments take effect only on the first call. Later calls return the existing instance
	 * and ignore any new token, channel or host until release() runs.
	 */
	public static synchronized Ew202wManager getInstance(Context context, String token, String thirdPlatform, String channelId, String serverHost) {
		if (sManager == null) {
			sManager = new Ew202wManager(context, token, thirdPlatform, channelId, serverHost);
		}
		return sManager;
	}

	/**
	 * Posts token, thirdPlatform and channelId to the token-check path and reads data.user.userId
	 * when status is 0. A null response, a non-zero status or any exception leaves userId
	 * unchanged, 0 on a new instance.
	 */
	private void authentication(final String token, final String thirdPlatform, final String channelId) {
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					HashMap<String, Object> extraParams = new HashMap<String, Object>();
					extraParams.put("token", token);
					extraParams.put("thirdPlatform", thirdPlatform);
					extraParams.put("channelId", channelId);
					String result = NetUtils.post(serverHost + TOKEN_SERVER, extraParams);
					SdkLog.log(TAG, "鉴权结果：" + result);
					if (result == null) {
						return;
					}
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					// A status of 0 is treated as success; any other value skips reading the user
					// object.
					if (status == 0) {
						JSONObject data = jsonObject.optJSONObject("data");
						JSONObject user = data.optJSONObject("user");
						userId = user.optInt("userId");
						SdkLog.log(TAG, "===鉴权结果userId===：" + userId);
					}

				} catch (Exception e) {
                }
			}
		});

	}

	/**
	 * Runs on the caller's thread and blocks on the HTTP post. The list is cleared only once
	 * status is 0, so a null or failed response keeps the previous list.
	 */
	private void getDeviceInfoFromServer() {
		try {
			String result = NetUtils.post(serverHost + DEVICE_LIST_URL, null);
			SdkLog.log(TAG, "获取设备列表接口：" + result);
			if (result == null) {
				return;
			}
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.optInt("status");
			if (status == 0) {
				devices.clear();
				JSONArray data = jsonObject.optJSONArray("data");
				if (data != null) {
					// The array is written to a string and parsed again, giving a separate
					// JSONArray with the same items; a missing data array leaves the list empty
					// after the clear.
					String dataStr = data.toString();
					if (!TextUtils.isEmpty(dataStr)) {
						JSONArray array = new JSONArray(dataStr);
						int length = array.length();
						for (int i = 0; i < length; i++) {
							JSONObject item = array.getJSONObject(i);
							// The server's integer device type is narrowed to short to match
							// Device.setDeviceType.
							short deviceType = (short) item.optInt("deviceType");
							Device device = new Device();
							device.setDeviceType(deviceType);
							device.setDeviceId(item.optString("deviceId"));
							device.setDeviceName(item.optString("deviceName"));
							devices.add(device);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Both ways out of the scan lead to connectDevice on the stored BLE address. When the scan
	 * stops without a match, onStopScan still tries a direct connection.
	 */
	private IBleScanCallback scanCallback = new IBleScanCallback() {

		@Override
		public void onStopScan() {
			SdkLog.log(TAG + " config scan-------fail：" + getDeviceType());
			mBleHelper.connectDevice(getAddress(), Ew202wManager.this);
		}

		@Override
		public void onStartScan() {
		}

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Connects only while a provisioning listener is pending and the advertised address
			// equals the one given to bleWiFiConfig; other scan results are ignored.
			if (callbacks.containsKey((short) 1001) && device.getAddress().equals(getAddress())) {
				SdkLog.log(TAG + " config scan-------ok：" + getDeviceType());

				// Scanning stops before the connect call, so the helper is not scanning and
				// connecting at once.
				mBleHelper.stopScan(false);
				mBleHelper.connectDevice(getAddress(), Ew202wManager.this);
			}

		}

	};

	/**
	 * Undoes the constructor: clears the singleton and unregisters the BLE, Nox2B and self
	 * listeners. An instance used after this no longer receives link events.
	 */
	@Override
	public void release() {
		super.release();
		sManager = null;

		mBleHelper.unRegistListener(bleCallback);
		noxManager.unRegistCallBack(noxDeviceCallback);
		unRegistCallBack(this);
	}

	/**
	 * Entry point for provisioning. Fields are stored first, then the listener is registered, then
	 * inputs are checked. -4 is reported when Bluetooth is off; -5 when the address is not a valid
	 * Bluetooth address, the server IP is empty, the device type is unknown, or the SSID is null
	 * or longer than 32 bytes. A valid request ends in a scan whose callback connects, and the
	 * connected event starts the worker.
	 */
	public void bleWiFiConfig(final short deviceType, final String bleAddress, final String serverIP, final int serverPort, String wifiSSID, String wifiPWD, final IResultCallback loadDataListener) {
		byte[] wifiSSIDRaw = ByteUtil.str2Byte(wifiSSID);
		this.serverIP = serverIP;
		this.serverPort = serverPort;
		
		// BLE mode sends requestServer frames through the 20-byte chunking in sendFrameList, and
		// isConnected reports the BLE link instead of the socket.
		mConnectType = ConnectType.BLE;
		this.address = bleAddress;
		this.serverAddress = serverIP;
		this.serverPort = serverPort;
		ssidRaw = wifiSSIDRaw;
		pwd = wifiPWD;

		// A repeat call while 1001 is pending returns silently; its listener is never stored or
		// called.
		if (callbacks.containsKey((short) 1001)) {
			SdkLog.log(TAG + " config repeat-------");
			return;
		}
		// The listener goes in before the checks because resultCallback emits only while 1001 is
		// present, so the -4 and -5 reports below need it.
		callbacks.put((short) 1001, loadDataListener);
		if (!mBleHelper.isBluetoothOpen()) {
			resultCallback((short) 1001, (short) -4, null);
			return;
		}
		// Converts the numeric type; an unknown value yields null, which the next check rejects
		// with -5.
		this.deviceType = DeviceType.getDeviceType(deviceType);

		// The 32-byte SSID limit matches the SSID slot at offset 0 of the Wi-Fi frame; a 33-byte
		// SSID is rejected with -5.
		if (!BluetoothAdapter.checkBluetoothAddress(this.address) || TextUtils.isEmpty(serverIP) || this.deviceType == null || wifiSSIDRaw == null || wifiSSIDRaw.length > 32) {
			resultCallback((short) 1001, (short) -5, null);
			return;
		}
		// A null password becomes empty, so setWifi can call getBytes on it and writes 0 in the
		// password-present flag.
		if (pwd == null) {
			pwd = "";
		}

		// Sets the service and characteristic UUIDs the helper uses for this device before any
		// connection is made.
		mBleHelper.initUUID("0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe4-0000-1000-8000-00805f9b34fb", "0000ffe5-0000-1000-8000-00805f9b34fb", "0000ffe9-0000-1000-8000-00805f9b34fb");

		SdkLog.log(TAG + " config start scan-------");
		mBleHelper.scanBleDevice(scanCallback);

	}

	/**
	 * Passes the change to the base class and logs it; none of the branches below take any action.
	 */
	@Override
	public void onStateChanged(IDeviceManager deviceManager, CONNECTION_STATE state) {
		super.onStateChanged(deviceManager, state);
		SdkLog.log(TAG + " onStateChanged-----state:" + state + "===callbacks===:" + callbacks);
		if (state != CONNECTION_STATE.CONNECTED) {
			if (state == CONNECTION_STATE.DISCONNECT) {
			}

		}
	}

	/**
	 * Delivers each stored listener at most once, because remove clears the entry. For 1001 only
	 * the BLE link is dropped and the TCP session stays up; for other stored types disconnect()
	 * runs. Results with no stored listener, such as 1003 or 5024, pass through without any
	 * disconnect.
	 */
	@Override
	public void onResultCallback(CallbackData result) {
		short callbackType = result.getCallbackType();
		IResultCallback callback = callbacks.remove(callbackType);
		if (callback != null) {
			callback.onResultCallback(result);
			if (result.getCallbackType() == 1001) {
				mBleHelper.disconnect(mBleHelper.getMaster(), false);
			} else {
				disconnect();
			}
		}
	}

	/**
	 * Mirrors bleCallback for the Nox2B link: connected while 1001 is pending starts the worker,
	 * and a disconnect reports -1 only if the request is still pending.
	 */
	private IBaseCallback noxDeviceCallback = new IBaseCallback() {

		@Override
		public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {

			SdkLog.log(TAG + " heartbreath onStateChanged state:" + state);
			if (state == CONNECTION_STATE.CONNECTED) {
				if (callbacks.containsKey((short) 1001)) {
					bleWiFiConfig();
				}
			} else if (state == CONNECTION_STATE.DISCONNECT) {
				resultCallback((short) 1001, (short) -1, null);
			}
		}

		@Override
		public void onResultCallback(CallbackData result) {
		}
	};

	/**
	 * Listener on the BLE helper. Besides starting provisioning on connect, it passes raw BLE
	 * bytes to this manager's handleData, so BLE replies reach the same parseRespone, parseAck and
	 * parsePost as socket frames.
	 */
	private IDeviceCallback bleCallback = new IDeviceCallback() {

		@Override
		public void onStateChanged(IDeviceManager deviceManager, CONNECTION_STATE state) {
			SdkLog.log(TAG + " onStateChanged state:" + state);
			if (state == CONNECTION_STATE.CONNECTED) {
				if (callbacks.containsKey((short) 1001)) {
					bleWiFiConfig();
				}
			} else if (state == CONNECTION_STATE.DISCONNECT) {
				// After a result has been delivered the 1001 entry is gone, so a later BLE
				// disconnect produces no second report.
				resultCallback((short) 1001, (short) -1, null);
			}
		}

		@Override
		public void handleData(byte[] value) {
			Ew202wManager.this.handleData(value);
		}

		@Override
		public DeviceManager getMaster() {
			return Ew202wManager.this;
		}
	};

	/**
	 * Builds and dispatches a CallbackData only while a listener for that type is pending. For
	 * example, after a -2 timeout is delivered and removed, a following -1 from a disconnect is
	 * dropped here.
	 */
	private void resultCallback(short callbackType, short status, Object result) {
		if (callbacks.containsKey(callbackType)) {
			CallbackData<Object> resultData = new CallbackData<Object>();
			resultData.setCallbackType(callbackType);
			resultData.setStatus(status);
			resultData.setResult(result);
			dataCallback(resultData);
		}
	}

	/**
	 * Provisioning worker; it blocks on the executor with sleeps, at most about 5 + 30 + 30 + 5 +
	 * 30 seconds plus request time. Every exit reports once under 1001: -3 for a failed
	 * device-info, network or Wi-Fi write, a failed TCP connect or no online notice; -2 when Wi-Fi
	 * never joins; 0 with the device info on success.
	 */
	private void bleWiFiConfig() {
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				SystemClock.sleep(200);
				// For EW202W this gives 518, 5378 and 5376 (device info, network, Wi-Fi); any
				// other type gets three zeros.
				short[] msgTypes = getMsgType(getDeviceType());
				// Both flags are cleared before any request so the checks below see only this
				// run's replies.
				wifiConnectResult = false;
				isOnLine = false;
				CallbackData callbackData = getDeviceInfo(msgTypes[0]);
				// getDeviceInfo puts a BleNoxDeviceInfo in the result only when the reply's state
				// word is 0; otherwise the result is still the raw frame and provisioning stops
				// with -3.
				if (!callbackData.isSuccess() || !(callbackData.getResult() instanceof BleNoxDeviceInfo)) {
					resultCallback((short) 1001, (short) -3, null);
					return;
				}
				BleNoxDeviceInfo deviceInfo = (BleNoxDeviceInfo) callbackData.getResult();

				// 设置服务器地址与端口
				callbackData = setNet(msgTypes[1]);
				// Only a successful setNet reply lets provisioning continue; any other reply
				// reports -3 and returns.
				SdkLog.log(TAG + " setNet:" + callbackData);
				if (callbackData.isSuccess()) {
				} else {
					resultCallback((short) 1001, (short) -3, null);
					return;
				}

				// 设置热点
				callbackData = setWifi(msgTypes[2]);
				// The SSID is logged as an array of byte values.
				SdkLog.log(TAG + " setWiFi:" + callbackData + ",ssid:" + Arrays.toString(ssidRaw));
				if (callbackData.isSuccess()) {
					SdkLog.log(TAG + "配网成功,断开蓝牙连接");
					
					// wifiConnectResult is set true only inside the polling loop below, so this
					// first loop always runs its full 5 seconds, about 13 steps of 400 ms, before
					// polling begins.
					long start = System.currentTimeMillis();
					long cur = start;
					while (cur - start < 5000 && !wifiConnectResult) {
						SystemClock.sleep(mConfigStep);
						cur = System.currentTimeMillis();
					}

					// 轮询wifi连接
					start = System.currentTimeMillis();
					// Reusing the same start and cur variables restarts the clock for the
					// 30-second polling window.
					cur = start;
					// Each poll goes through wifiStatusGet, which switches back to BLE and
					// reconnects if the link dropped. Only status 2 on a successful reply ends the
					// loop early.
					while (cur - start < 30000 && !wifiConnectResult) {
						CallbackData query = wifiStatusGet();
						if (query.getResult() != null) {
							// The 5381 parser stores the status as a byte, so the result unboxes
							// from Byte; the null check covers replies that never reached that
							// parser.
							byte status = (Byte) query.getResult();
							if (query.isSuccess() && status == 2) {
								wifiConnectResult = true;
								isOnLine = true;
								break;
							}
						}
						SystemClock.sleep(mConfigStep);
						cur = System.currentTimeMillis();
					}
					SdkLog.log(TAG + " wifiConnectResult:" + wifiConnectResult + ",isOnLine:" + isOnLine);
					// No status 2 within 30 seconds reports -2 without device info and leaves the
					// BLE link to onResultCallback to drop.
					if (!wifiConnectResult) {
						SdkLog.log(TAG + "wifi連接超時");
						resultCallback((short) 1001, (short) -2, null);
						return;
					} else {
						// The BLE link is dropped before switching to TCP. The first socket
						// connection is made without login, because it is only used to ask for the
						// real server address.
						mBleHelper.disconnect(mBleHelper.getMaster(), false);
						// 连接服务器
						mConnectType = ConnectType.TCP;
						// Login is disabled here and enabled again before the second connection
						// below.
						setNeedLogin(false);
						connectDevice(serverIP, serverPort);

						// If the first connect is not up at once, a second connect is issued and
						// then up to 30 seconds are allowed in 400 ms steps; still down reports -3
						// with the device info.
						if (!isConnected()) {
							// 重连一下
							connectDevice(serverIP, serverPort);

							// 等待连接成功
							start = System.currentTimeMillis();
							cur = start;
							while (cur - start < 30000 && !isConnected()) {
								SystemClock.sleep(mConfigStep);
								cur = System.currentTimeMillis();
							}
							if (!isConnected()) {
								resultCallback((short) 1001, (short) -3, deviceInfo);
								return;
							}
						}
						// 获取真实ip与端口
						SystemClock.sleep(5000);
						// Needs the cached device ID set by getDeviceInfo above. The boolean is
						// only logged; on failure mRealIP and mRealPort keep earlier values, null
						// and 0 on a first run.
						boolean ipAddr = getSocketAddress();
						SdkLog.log(TAG + " connectDevice isConnected:" + isConnected() + ",getAddress:" + ipAddr + "==userId==:" + userId);
						// The second connection goes to the address from the 1028 reply with login
						// on; loginBySid and the type-66 registration frame follow on it.
						setNeedLogin(true);
						connectDevice(mRealIP, mRealPort);
						// 登录服务器
						loginBySid(NetUtils.SID, "");
						// 与服务器进行绑定
						attendDeviceNetWork(deviceInfo.getDeviceID(), getDeviceType().getType());
						// 等待设备发送上传信息命令
						start = System.currentTimeMillis();
						// Reusing start and cur again starts a fresh 30-second window for the
						// online check.
						cur = start;
						// isOnLine was set true together with wifiConnectResult in the polling
						// loop, so on this path the wait ends at once and the bind upload follows.
						while (cur - start < 30000 && !isOnLine) {
							SystemClock.sleep(mConfigStep);
							cur = System.currentTimeMillis();
						}

						if (isOnLine) {
							// 上传绑定信息
							uploadBindInfo();
							// Status 0 is reported after the bind upload whatever status that
							// upload itself returned.
							resultCallback((short) 1001, (short) 0, deviceInfo);
						} else {
							SdkLog.log(TAG + "   未收到服务器通知设备上线");
							resultCallback((short) 1001, (short) -3, deviceInfo);
						}
					}
				} else {
					// Reached when the Wi-Fi write fails; the device info read earlier is still
					// passed with -3.
					resultCallback((short) 1001, (short) -3, deviceInfo);
				}
			}
		});
	}

	/**
	 * Blocking HTTP bind using the cached device fields, leftRight 0 and the BLE address as
	 * macAddr. Server status 0 gives status 0; a non-zero status gives -3 with the server's msg as
	 * result; a null response or exception gives -3 with an empty message.
	 */
	private CallbackData uploadBindInfo() {
		String error = "";
		CallbackData callbackData = new CallbackData<Object>();
		callbackData.setCallbackType((short) 1001);
		Map<String, Object> extraParams = new HashMap<String, Object>();
		try {
			extraParams.put("deviceId", device.getDeviceID());
			extraParams.put("deviceType", String.valueOf(DeviceType.DEVICE_TYPE_EW202W.getType()));
			extraParams.put("deviceName", device.getDeviceName());
			extraParams.put("deviceVersion", device.getFirmwareVersion());
			extraParams.put("leftRight", 0);
			// address is the BLE address stored by bleWiFiConfig, so the bind carries the address
			// used during provisioning.
			extraParams.put("macAddr", address);

			String responseStr = NetUtils.post(serverHost + BIND_SERVER, extraParams);
			if (responseStr != null) {
				JSONObject jsonObject = new JSONObject(responseStr);
				int status = jsonObject.optInt("status");
				if (status == 0) {
					callbackData.setStatus((short) 0);
				} else {
					error = jsonObject.optString("msg");
					callbackData.setStatus((short) -3);
				}
			} else {
				callbackData.setStatus((short) -3);
			}
		} catch (Exception e) {
			callbackData.setStatus((short) -3);
			e.printStackTrace();
		}
		callbackData.setResult(error);
		return callbackData;
	}

	/**
	 * Uses the cached device ID, or else the first EW202W in devices, which only
	 * getDeviceInfoFromServer fills. The result is dispatched as 1013. When the post returns null
	 * no status is set, yet the CallbackData is still dispatched.
	 */
	public void unbindDevice() {
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData callbackData = new CallbackData<>();
				callbackData.setCallbackType((short) 1013);

				try {
					String deviceID = device.getDeviceID();
					if (TextUtils.isEmpty(deviceID)) {
						// The search stops at the first matching entry, so with several EW202W
						// devices listed only the earliest is unbound.
						for (int i = 0; i < devices.size(); i++) {
							Device device = devices.get(i);
							if (DeviceType.isEW202W(device.getDeviceType())) {
								deviceID = device.getDeviceId();
								break;
							}
						}
					}

					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("deviceType", String.valueOf(DeviceType.DEVICE_TYPE_EW202W.getType()));
					params.put("deviceId", deviceID);
					String result = NetUtils.post(serverHost + URL_UNBIND_DEVICE, params);
					if (result != null) {
						JSONObject object = new JSONObject(result);
						int status = object.optInt("status");
						if (status == 0) {
							callbackData.setStatus((short) 0);
						} else {
							callbackData.setStatus((short) -3);
						}
					}
					// Dispatched with no listener stored for 1013, so onResultCallback neither
					// calls anything nor disconnects for it.
					dataCallback(callbackData);
				} catch (JSONException e) {
					e.printStackTrace();
					callbackData.setStatus((short) -3);
					dataCallback(callbackData);
				}

			}
		});
	}

	/**
	 * In BLE mode each frame is serialised and written in pieces of at most 20 bytes. A 45-byte
	 * frame goes out as 20, 20 and 5 bytes; a zero-length frame still makes one empty write
	 * because the loop is do-while. TCP mode uses the base class.
	 */
	@Override
	protected void sendFrameList(List<SocketFrame> frames) {
		SdkLog.log(TAG + " sendFrameList----mConnectType:" + mConnectType + ",size:" + frames.size());
		if (mConnectType == ConnectType.BLE) {
			for (SocketFrame frame : frames) {
				byte[] data = SocketFrame.frame2Byte(frame);
				SdkLog.log(TAG + " sendFrameList--------data:" + Arrays.toString(data));
				int start = 0;
				int length = data.length;
				do {
					int size = length < 20 ? length : 20;
					byte[] cur = new byte[size];
					System.arraycopy(data, start, cur, 0, size);
					mBleHelper.sendData(cur, this);
					start += size;
					length -= size;
				} while (length > 0);

			}

		} else {
			super.sendFrameList(frames);
		}

	}

	@Override
	public boolean getSocketAddress() {
		// 19 bytes are allocated but only 15 are written (flag plus a 14-byte ID field), and
		// toArray cuts at the write position, so the request payload is 15 bytes.
		ByteBuffer byteBuffer = ByteBuffer.allocate(19);
		int flag = 1;
		byteBuffer.put((byte) flag);
		// The cached device ID is fitted to 14 bytes by ByteUtil.toNBytes; it must already be set,
		// or getBytes would be called on null.
		byteBuffer.put(ByteUtil.toNBytes(14, device.getDeviceID().getBytes()));
		// Up to three attempts. A successful 1028 reply is read as a 2-byte status, four address
		// bytes and a 2-byte port; only status 0 stores the address and returns true.
		for (int i = 0; i < 3; i++) {
			CallbackData result = requestServer(toArray(byteBuffer), (short) 1028);
			SdkLog.log(TAG + "  获得服务地址：" + result);
			if (result.isSuccess()) {
				byteBuffer = ByteBuffer.wrap((byte[]) result.getResult());
				short status = byteBuffer.getShort();
				if (status == 0) {
					StringBuffer ip = new StringBuffer();
					// Masking with 0xff keeps each octet unsigned, so a byte of -56 is written as
					// 200.
					ip.append(byteBuffer.get() & 0xff).append(".");
					ip.append(byteBuffer.get() & 0xff).append(".");
					ip.append(byteBuffer.get() & 0xff).append(".");
					ip.append(byteBuffer.get() & 0xff);
					mRealIP = ip.toString();
					// The port is read as a signed short into mRealPort and passed straight to
					// connectDevice.
					mRealPort = byteBuffer.getShort();
					SdkLog.log(TAG + "  获得服务IP地址：" + mRealIP + "   真实端口：" + mRealPort);
					return true;
				}
			} else {
				SdkLog.log(TAG + "  获得服务地址失败");
			}
		}
		return false;
	}

	/**
	 * Builds the server-address frame in one of three layouts by device type. EW202W falls in the
	 * second: a 162-byte frame with a 32-byte IP field, the port at offset 32 and a 128-byte host
	 * field at 34. Addresses must fit their field, or arraycopy throws.
	 */
	private CallbackData setNet(short msgType) {
		byte[] data = null;
		if (DeviceType.isNoxSA(getDeviceType())) {
			// 1 byte 标志 + 128 byte 服务器地址
			data = new byte[129];
			// NoxSA types use a 129-byte frame with flag 1 and up to 128 address bytes, longer
			// addresses being cut to 128, sent through the Nox2B manager with a 3000 timeout.
			data[0] = 1;
			byte[] serverDataByte;
			serverDataByte = serverAddress.getBytes();
			System.arraycopy(serverDataByte, 0, data, 1, serverDataByte.length <= 128 ? serverDataByte.length : 128);
			return noxManager.deviceOper((byte) 2, (byte) msgType, data, 3000);

		} else if (DeviceType.isZ4TW(getDeviceType()) || DeviceType.isM600(getDeviceType()) || DeviceType.isM800(getDeviceType()) || DeviceType.isBG001A(getDeviceType()) || DeviceType.isSN913E(getDeviceType())
				|| DeviceType.isBM8701(getDeviceType()) || DeviceType.isBM8701_2(getDeviceType()) || DeviceType.isM8701W(getDeviceType()) || DeviceType.isFH601W(getDeviceType()) || DeviceType.isEW202W(getDeviceType())) {
			data = new byte[32 + 2 + 128];
			String serverIp = "";
			// This local serverHost hides the HTTP host field; it is the 128-byte host text
			// written into the frame.
			String serverHost = "";
			// Z4TWB types send the address as host text with port 0; the other listed types send
			// it in the IP field with serverPort.
			if (DeviceType.isZ4TWB(getDeviceType())) {
				serverHost = serverAddress;
			} else {
				serverIp = serverAddress;
			}
			byte[] serverIpData = serverIp.getBytes();
			byte[] serverHostData = serverHost.getBytes();

			// 服务器地址
			System.arraycopy(serverIpData, 0, data, 0, (serverIpData.length));
			int offset = 32;
			// 端口号
			if (DeviceType.isZ4TWB(getDeviceType())) {
				// Whichever port value applies is written at offset 32, right after the IP field.
				System.arraycopy(ByteUtil.short2byte((short) 0), 0, data, offset, 2);
			} else {
				System.arraycopy(ByteUtil.short2byte((short) serverPort), 0, data, offset, 2);
			}
			offset += 2;
			System.arraycopy(serverHostData, 0, data, offset, serverHostData.length);
		} else {
			// Other types use a 34-byte frame: address at 0 and port at 32, with no host field.
			data = new byte[32 + 2];
			byte[] serverDataByte = serverAddress.getBytes();
			System.arraycopy(serverDataByte, 0, data, 0, serverDataByte.length);
			System.arraycopy(ByteUtil.short2byte((short) serverPort), 0, data, 32, 2);
		}
		return requestServer(data, msgType);
	}

	/**
	 * Sends 518 whatever msgType holds, retrying up to three times. A state word of 0 fills the
	 * shared device field: name from bytes 2 to 14, ID from 16 to 28, version from offset 32. The
	 * result is then also dispatched as 1003.
	 */
	private CallbackData getDeviceInfo(short msgType) {
		CallbackData result = new CallbackData();
		for (int i = 0; i < 3; i++) {
			result = requestServer((short) 518);
			if (result.isSuccess()) {
				break;
			}
		}
		if (result.isSuccess()) {
			SocketFrame frame = (SocketFrame) result.getResult();
			short state = ByteUtil.byte2short(frame.getMsgContent(), 0);
			if (state == 0) {
				device.setDeviceName(new String(frame.getMsgContent(), 2, 13));
				device.setDeviceID(new String(frame.getMsgContent(), 16, 13));
				short model = ByteUtil.byte2short(frame.getMsgContent(), 30);
				short version = ByteUtil.byte2short(frame.getMsgContent(), 32);
				// The version word is in hundredths: 123 becomes 1.23, formatted with two decimals
				// as "1.23".
				float fV = version * 0.01f;
				device.setFirmwareVersion(String.format("%.2f", fV));
				result.setResult(device);
			}
			// The callback type is changed only after the frame has been read, so the 1003
			// dispatch carries the parsed info, or the raw frame when state was non-zero.
			result.setCallbackType((short) 1003);
			dataCallback(result);

		}
		return result;
	}

	private CallbackData setWifi(short msgType) {
		byte[] bytes = new byte[] { 0x00, 0x00, 0x00, 0x00 };
		// 32*3 + 2*2 + 4*5 = 120 bytes: SSID at 0, password flag at 33, password from 34,
		// encryption byte at 99, then five 4-byte address fields at 100 to 119.
		byte[] data = new byte[32 * 3 + 2 * 2 + 4 * 5];

		System.arraycopy(ssidRaw, 0, data, 0, ssidRaw.length);

		// The flag is 1 only when a password is present; an empty password sends 0 and no password
		// bytes.
		data[33] = (byte) (!TextUtils.isEmpty(pwd) ? 0x01 : 0x00);
		// 密码
		System.arraycopy(pwd.getBytes(), 0, data, 34, pwd.getBytes().length);

		// 加密类型
		data[99] = 0;

		// 本机ip
		System.arraycopy(bytes, 0, data, 100, bytes.length);

		// 子网掩码
		System.arraycopy(bytes, 0, data, 104, bytes.length);

		// 网关IP
		System.arraycopy(bytes, 0, data, 108, bytes.length);

		// DNS1
		System.arraycopy(bytes, 0, data, 112, bytes.length);

		// DNS2
		System.arraycopy(bytes, 0, data, 116, bytes.length);

		// The extra short 0 is passed alongside the 5376 frame through requestServer's
		// three-argument form.
		return requestServer(data, msgType, (short) 0);
	}

	/**
	 * Polling step for provisioning. It forces BLE mode, reconnects if needed and waits up to 10
	 * seconds in 1-second steps. If the link stays down it reports -3 yet still sends 5381; the
	 * parsed status byte comes back as the result.
	 */
	private CallbackData wifiStatusGet() {
		mConnectType = ConnectType.BLE;
		SdkLog.log(TAG + "wifiStatusGet 获取蓝牙设备连接状态:" + isConnected());
		if (!isConnected()) {
			mBleHelper.connectDevice(getAddress(), Ew202wManager.this);
			// 等待连接成功
			long start = System.currentTimeMillis();
			long cur = start;
			// 1000 * 10 gives the 10-second window for the BLE reconnect.
			while (cur - start < 1000 * 10 && !isConnected()) {
				SystemClock.sleep(1000);
				cur = System.currentTimeMillis();
			}
			// The -3 report here removes the 1001 listener, so the -2 or -3 the worker sends later
			// is dropped by resultCallback.
			if (!isConnected()) {
				SdkLog.log(TAG + "   设备未连接上");
				resultCallback((short) 1001, (short) -3, null);

			}
		}
		CallbackData callbackData = requestServer((short) 5381);
		SdkLog.log(TAG + "   查询设备wifi状态结果：" + callbackData.getStatus() + "===查询连接状态===:" + callbackData.getResult());
		return callbackData;
	}

	/**
	 * Fills a reply's CallbackData: a non-zero frame status becomes -3, and the result depends on
	 * the message type. Types 5424, 5392, 5396 and 5402 are also dispatched at once under the
	 * types 5024, 5038, 3000 and 5036, which is how the get methods that discard their request's
	 * return value deliver data.
	 */
	@Override
	protected void parseRespone(CallbackData result, SocketFrame frame) {
		ByteBuffer buffer = ByteBuffer.wrap(frame.getMsgContent());
		short senderStatus = frame.getMsgStatus();
		if (senderStatus == 0) {
			result.setStatus((short) 0);
		} else {
			result.setStatus((short) -3);
		}
		short callbackType = frame.getMsgType();
		switch (callbackType) {
			case 512:
			case 517:
				// The gallery value from a 512 or 517 reply is stored in the static
				// SocketFrame.ChannelID, shared by all frames built afterwards.
				SocketFrame.ChannelID = frame.getGallery();
				result.setResult(senderStatus);
			break;
			case 518:// 获取设备信息
				result.setResult(frame);
			break;
			case 1028:// 获得真实ip与端口号
				result.setResult(frame.getMsgContent());
			break;
			case 5379:// 获取mac地址
				result.setResult(frame.getMsgContent());
			break;
			case 5424: // 获取设备工作模式
				// Replies carry a 2-byte status first, so fields start at offset 2. This layout
				// has a local-alarm-switch byte that the pushed 1044 frame in parsePost does not.
				buffer.position(2);
				BleNoxWorkStatus s = new BleNoxWorkStatus();
				s.setDeviceStatus(buffer.get());
				s.setLightOn(buffer.get() == 1);
				s.setBrightness(buffer.get());
				s.setLightMode(buffer.get());
				SLPLight light = new SLPLight();
				light.setR(buffer.get());
				light.setG(buffer.get());
				light.setB(buffer.get());
				light.setW(buffer.get());
				s.setLight(light);
				s.setAlarmStatus(buffer.get());
				s.setLocalAlarmSwitch(buffer.get());
				s.setTimeFormat(buffer.get());
				s.setSystemBluetoothPinSwitch(buffer.get());
				s.setSystemBluetoothSwitch(buffer.get());
				s.setClockSynSwitch(buffer.get());
				s.setSleepAidStatus(buffer.get());
				buffer.get(); // not kept: the light's on flag is the one read with its colour above
				s.setMusicStatus(buffer.get());
				s.setMusicID(buffer.getInt());
				s.setSleepAidStatusRemainTime(buffer.get());
				s.setChannel(buffer.get());
				result.setCallbackType((short) 5024);
				result.setResult(s);
				dataCallback(result);
			break;
			case 5381:
				SdkLog.log(TAG + "查询wifi解析结果");
				// The Wi-Fi status byte follows the 2-byte prefix. Status 2 also sets isOnLine,
				// and the byte is stored boxed as Byte, which the polling loop unboxes.
				buffer.position(2);
				byte status = buffer.get();
				if (status == 2) {
					isOnLine = true;
				}
				result.setResult(status);
			break;
			case 5392:
				buffer.position(2);
				// 13 bytes are read: music flag, 2-byte music ID, volume, loop mode, light flag,
				// four colour bytes, smart flag and a 2-byte stop duration.
				BleNoxAidInfo list = new BleNoxAidInfo();
				list.setMusicOpenFlag(buffer.get());
				list.setMusicId(buffer.getShort());
				list.setVolume(buffer.get());
				list.setCircleMode(buffer.get());
				list.setLightOpenFlag(buffer.get());
				SLPLight wLight = new SLPLight();
				wLight.setR(buffer.get());
				wLight.setG(buffer.get());
				wLight.setB(buffer.get());
				wLight.setW(buffer.get());
				list.setLight(wLight);
				list.setSmartFlag(buffer.get());
				list.setAidStopDuration(buffer.getShort());

				result.setCallbackType((short) 5038);
				result.setResult(list);
				dataCallback(result);
			break;
			case 5396:
				SdkLog.log(TAG, "获取闹钟列表成功:" + Arrays.toString(frame.getMsgContent()));
				List<BleNoxAlarmInfo> alarmInfoList = new ArrayList<>();
				alarmInfoList.clear();
				// Five alarm records of 18 bytes each follow the 2-byte prefix, 92 bytes in all.
				// The layout matches the 18-byte frame that alarmUpdate writes.
				buffer.position(2);
				for (int i = 0; i < 5; i++) {
					BleNoxAlarmInfo info = new BleNoxAlarmInfo();
					info.setAlarmID(buffer.get());
					info.setOpen(buffer.get() == 1);
					buffer.get();
					buffer.get();
					info.setHour(buffer.get());
					info.setMinute(buffer.get());
					info.setRepeat(buffer.get());
					info.setSnoozeCount(buffer.get());
					info.setSnoozeLength(buffer.get());
					info.setVolume(buffer.get());
					info.setBrightness(buffer.get());
					info.setMusicID(buffer.getShort());
					info.setTimestamp(buffer.getInt());// 时间戳
					info.setUserFul(buffer.get());
					// Only slots with the used flag equal to 1 go into the list, so empty slots
					// are dropped and the list may be shorter than five.
					if (info.getUserFul() == 1) {
						alarmInfoList.add(info);
					}
				}
				result.setCallbackType((short) 3000);
				result.setResult(alarmInfoList);
				dataCallback(result);
			break;
			case 5402:
				// The five bytes are read in the order clockSleepSet writes them: flag, start hour
				// and minute, end hour and minute.
				buffer.position(2);
				ClockDormancyBean clockDormancyBean = new ClockDormancyBean();
				clockDormancyBean.setFlag(buffer.get());
				clockDormancyBean.setStartHour(buffer.get());
				clockDormancyBean.setStartMin(buffer.get());
				clockDormancyBean.setEndHour(buffer.get());
				clockDormancyBean.setEndMin(buffer.get());
				result.setResult(clockDormancyBean);
				result.setCallbackType((short) 5036);
				dataCallback(result);
			break;

			// Any other type gets the frame status, widened to int, as its result.
			default:
				result.setResult((int) senderStatus);
			break;
		}
	}

	/**
	 * Sets status from the frame and stores the sender status as the result; the 256 case and the
	 * default do the same.
	 */
	@Override
	protected void parseAck(CallbackData result, SocketFrame frame) {
		short callbackType = frame.getMsgType();
		ByteBuffer bb = ByteBuffer.wrap(frame.getMsgContent());
		short senderStatus = frame.getMsgStatus();
		if (senderStatus == 0) {
			result.setStatus((short) 0);
		} else {
			result.setStatus((short) -3);
		}
		SdkLog.log(TAG + " parseAck msgType:" + callbackType + ",status:" + senderStatus + ",notifyType:" + result.getNotifyType());
		switch (callbackType) {
			case 256:
				result.setResult(senderStatus);
				break;
			default:
				result.setResult(senderStatus);
				break;
		}
	}

	/**
	 * Handles frames pushed by the other side: each is marked with notify type 1 and status 0 and
	 * dispatched at once.
	 */
	@Override
	public void parsePost(SocketFrame frame) {
		short callbackType = frame.getMsgType();
		ByteBuffer bb = ByteBuffer.wrap(frame.getMsgContent());
		CallbackData result = new CallbackData();
		result.setStatus((short) 0);
		result.setCallbackType(callbackType);
		result.setNotifyType((short) 1);
		SdkLog.log(TAG + " parsePost msgType:" + callbackType);
		switch (callbackType) {
			// Only the byte at offset 19 is forwarded, as 5039; the value at 0, the 14-byte text
			// at 2, the type at 16 and the state at 18 are read but not dispatched.
			case 1285:
				byte[] content = frame.getMsgContent();
				ByteUtil.byte2short(content, 0);
				String mac = new String(content, 2, 14);
				short type = ByteUtil.byte2short(content, 16);
				int state = content[18];
				byte electricity = content[19];
				result.setCallbackType((short) 5039);
				result.setResult((int) electricity);
				dataCallback(result);
			break;
			case 1044:
				// Pushed frames have no status prefix, so reading starts at offset 0, and there is
				// no local-alarm-switch byte as there is in the 5424 reply.
				BleNoxWorkStatus s = new BleNoxWorkStatus();
				s.setDeviceStatus(bb.get());
				s.setLightOn(bb.get() == 1);
				s.setBrightness(bb.get());
				s.setLightMode(bb.get());
				SLPLight light = new SLPLight();
				light.setR(bb.get());
				light.setG(bb.get());
				light.setB(bb.get());
				light.setW(bb.get());
				s.setLight(light);
				s.setAlarmStatus(bb.get());
				s.setTimeFormat(bb.get());
				s.setSystemBluetoothPinSwitch(bb.get());
				s.setSystemBluetoothSwitch(bb.get());
				s.setClockSynSwitch(bb.get());
				s.setSleepAidStatus(bb.get());
				bb.get(); // not kept: the light's on flag is the one read with its colour above
				s.setMusicStatus(bb.get());
				s.setMusicID(bb.getInt());
				s.setSleepAidStatusRemainTime(bb.get());
				s.setChannel(bb.get());
				result.setCallbackType((short) 5024);
				result.setResult(s);
				dataCallback(result);
				break;
			// Unknown pushed types are dispatched with the raw frame as result, keeping the
			// msgType as callback type.
			default:
				result.setResult(frame);
				dataCallback(result);
				break;
		}
	}

	@Override
	public boolean loginByUser(int userId, String token) {
		return super.loginByUser(userId, token);
	}

	/**
	 * Sends 5379 three times on the caller's thread. Each reply's raw content is set as the result
	 * in parseRespone; nothing is returned here.
	 */
	public void getMacAddress() {
		short msgType;
		for (int i = 0; i < 3; i++) {
			msgType = 5379;
			requestServer(msgType);
		}

	}

	/**
	 * Same 120-byte layout as setWifi(short), but built from arguments and always sent as 5376.
	 * pwd must not be null, since getBytes is called on it, and the SSID must fit its 32-byte
	 * slot.
	 */
	public void setWifi(String ssidRaw, String pwd) {
		byte[] wifiSSIDRaw = ByteUtil.str2Byte(ssidRaw);
		byte[] bytes = new byte[] { 0x00, 0x00, 0x00, 0x00 };
		byte[] data = new byte[32 * 3 + 2 * 2 + 4 * 5];

		System.arraycopy(wifiSSIDRaw, 0, data, 0, wifiSSIDRaw.length);

		data[33] = (byte) (!TextUtils.isEmpty(pwd) ? 0x01 : 0x00);
		// 密码
		System.arraycopy(pwd.getBytes(), 0, data, 34, pwd.getBytes().length);

		// 加密类型
		data[99] = 0;

		// 本机ip
		System.arraycopy(bytes, 0, data, 100, bytes.length);

		// 子网掩码
		System.arraycopy(bytes, 0, data, 104, bytes.length);

		// 网关IP
		System.arraycopy(bytes, 0, data, 108, bytes.length);

		// DNS1
		System.arraycopy(bytes, 0, data, 112, bytes.length);

		// DNS2
		System.arraycopy(bytes, 0, data, 116, bytes.length);

		requestServer(data, (short) 5376, (short) 0);
	}

	/**
	 * The language goes into a zero-padded 16-byte field and is sent without waiting; text over 16
	 * bytes makes arraycopy throw.
	 */
	public void setLanguage(String language) {
		byte[] data = new byte[16];
		byte[] bytes = ByteUtil.str2Byte(language);
		System.arraycopy(bytes, 0, data, 0, bytes.length);
		requestServerAync(data, (short) 515);
	}

	/**
	 * 时间设置
	 * 
	 * @param slpTimeInfo
	 * @param taskId
	 * @param callback
	 */
	public void syncTime(final SLPTimeInfo slpTimeInfo, final int taskId, final IResultCallback callback) {
		// Checks the socket before queueing; if it is down the request is never queued.
		short msgType = 513;
		if (!checkSocketConnectState(msgType)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// 14 bytes: the timestamp twice (8), season (1), offset (4) and time style (1), in
				// ByteBuffer's default big-endian order. The reply is dispatched as 1007.
				ByteBuffer buffer = ByteBuffer.allocate(14);
				buffer.putInt(slpTimeInfo.getTimestamp());
				buffer.putInt(slpTimeInfo.getTimestamp());
				buffer.put(slpTimeInfo.getSeason());
				buffer.putInt(slpTimeInfo.getOffset());
				buffer.put(slpTimeInfo.getTimeStyle());
				CallbackData result = requestServer(toArray(buffer), (short) 513, device.getDeviceID());
				result.setCallbackType((short) 1007);
				dataCallback(result);
			}
		});
	}

	/**
	 * Writes the 5-byte quiet-hours window read back by the 5402 parser; the reply is dispatched
	 * as 5035.
	 */
	public void clockSleepSet(final ClockDormancyBean clockDormancyBean) {
		short msgType = 5401;
		if (!checkSocketConnectState(msgType)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				ByteBuffer buffer = ByteBuffer.allocate(5);
				buffer.put((byte) clockDormancyBean.getFlag());
				buffer.put((byte) clockDormancyBean.getStartHour());
				buffer.put((byte) clockDormancyBean.getStartMin());
				buffer.put((byte) clockDormancyBean.getEndHour());
				buffer.put((byte) clockDormancyBean.getEndMin());
				CallbackData result = requestServer(toArray(buffer), (short) 5401, device.getDeviceID());
				result.setCallbackType((short) 5035);
				dataCallback(result);
			}
		});
	}

	public void clockSleepGet() {
		short msgType = 5402;
		if (!checkSocketConnectState(msgType)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The return value is not used; the data arrives through the 5402 case in
				// parseRespone as 5036.
				requestServer((short) 5402);
			}
		});
	}

	/**
	 * No connection check is made; the reply reaches the 5424 case in parseRespone and is
	 * dispatched as 5024.
	 */
	public void workModeGet() {
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				requestServer((short) 5424, device.getDeviceID());
			}
		});
	}

	/**
	 * 21-byte payload posted without waiting: message type 1284 repeated at 0, file ID at 2,
	 * timeout byte at 4 and version at 5, the last 14 bytes left zero.
	 */
	public void updateFireware(short version, short fwFileID, int timeOut) {
		short type = 1284;
		if (!checkSocketConnectState(type)) {
			return;
		}
		byte[] data = new byte[21];
		byte[] typeData = ByteUtil.short2byte(type);
		System.arraycopy(typeData, 0, data, 0, 2);
		byte[] fwIDData = ByteUtil.short2byte(fwFileID);
		System.arraycopy(fwIDData, 0, data, 2, 2);
		// Only the low 8 bits of timeOut fit; 300 would be sent as 44.
		data[4] = (byte) timeOut;
		byte[] versionData = ByteUtil.short2byte(version);
		System.arraycopy(versionData, 0, data, 5, 2);
		postServerAync(data, type);
	}

	// 查询设备在线状态
	public void queryDeviceLine(String deviceID, short type) {
		// Builds a 16-byte query with the ID first and the type right after it, sent without
		// waiting and tagged with the EW202W type. A 13-byte ID puts the type at offsets 13 and
		// 14; IDs over 14 bytes leave no room for it.
		short msgType = 1025;
		if (!checkSocketConnectState(msgType)) {
			return;
		}
		byte[] data = new byte[16];
		byte[] macBytes = ByteUtil.str2Byte(deviceID);
		System.arraycopy(macBytes, 0, data, 0, macBytes.length);
		int offset = 0 + macBytes.length;
		byte[] bytes = ByteUtil.short2byte(type);
		System.arraycopy(bytes, 0, data, offset, 2);
		requestServerAync(data, (short) 1025, DeviceType.DEVICE_TYPE_EW202W.getType(), device.getDeviceID());
	}

	/**
	 * Blocking form of queryDeviceLine. When the socket is not connected it returns at once with
	 * -3 in the result field, leaving the status unset.
	 */
	public CallbackData queryDeviceOnlineStatus(String deviceID, short type) {
		short msgType = 1025;
		CallbackData result = new CallbackData<Object>();
		if (!checkSocketConnectState(msgType, (short) 0)) {
			result.setResult((short) -3);
			return result;
		}
		byte[] data = new byte[16];
		byte[] macBytes = ByteUtil.str2Byte(deviceID);
		System.arraycopy(macBytes, 0, data, 0, macBytes.length);
		int offset = 0 + macBytes.length;
		byte[] bytes = ByteUtil.short2byte(type);
		System.arraycopy(bytes, 0, data, offset, 2);
		result = requestServer(data, (short) 1025, device.getDeviceID());
		return result;
	}

	/**
	 * Registers the device with the server during provisioning. The 18-byte frame holds 66 as a
	 * short at 0, then the ID from 2, then the type right after the ID, and is posted as type 66
	 * without waiting.
	 */
	@Override
	public void attendDeviceNetWork(String deviceID, short type) {
		if (!checkSocketConnectState((short) 256, (short) 66)) {
			return;
		}
		byte[] deviceRaw = new byte[16 + 2];
		byte[] macRaw = ByteUtil.str2Byte(deviceID);
		byte[] firware = ByteUtil.short2byte((short) 66);
		System.arraycopy(firware, 0, deviceRaw, 0, 2);
		System.arraycopy(macRaw, 0, deviceRaw, 0 + 2, macRaw.length);
		int offset = 0 + 2 + macRaw.length;
		byte[] devicsType = ByteUtil.short2byte(type);
		System.arraycopy(devicsType, 0, deviceRaw, offset, 2);

		postServerAync(deviceRaw, (short) 66);
	}

	/**
	 * 14-byte sleep-aid frame: music flag, 2-byte music ID, volume, loop mode, light flag,
	 * brightness, four colour bytes, smart flag and a 2-byte stop duration. The reply is
	 * dispatched as 6000.
	 */
	@Override
	public void sleepAidConfig(final BleNoxAidInfo info, final int userID) {
		short msgType = 5392;
		if (!checkSocketConnectState(msgType)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				ByteBuffer buffer = ByteBuffer.allocate(14);
				buffer.put(info.getMusicOpenFlag());
				buffer.putShort(info.getMusicId());// 音乐ID
				buffer.put(info.getVolume());
				buffer.put(info.getCircleMode());
				buffer.put(info.getLightOpenFlag());
				buffer.put(info.getBrightness());
				buffer.put(info.getLight().getR());
				buffer.put(info.getLight().getG());
				buffer.put(info.getLight().getB());
				buffer.put(info.getLight().getW());
				buffer.put(info.getSmartFlag());
				buffer.putShort(info.getAidStopDuration());

				CallbackData callbackData = requestServer(toArray(buffer), (short) 5392, device.getDeviceID());
				callbackData.setCallbackType((short) 6000);
				dataCallback(callbackData);
			}
		});
	}

	/**
	 * The reply reaches the 5392 case in parseRespone, which dispatches it as 5038.
	 */
	public void sleepAidConfigGet() {
		short msgType = 5392;
		if (!checkSocketConnectState(msgType)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				requestServer((short) 5392, device.getDeviceID());
			}
		});
	}

	/**
	 * Checks the connection before queueing and again inside the task, then queues a second task
	 * that sends the frame. Both checks must pass.
	 */
	@Override
	public void sleepAidMusicStart(final int musicID, final byte volume, final byte playMode, final int taskID) {
		short msgType = 5392;
		if (!checkSocketConnectState(msgType)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				if (!checkSocketConnectState((short) 5392)) {
					return;
				}
				sTheadExecutor.execute(new Runnable() {

					@Override
					public void run() {

						// Sleep-aid frame with music on: the ID is cut to a short and all light
						// fields are zero. The reply is dispatched as 6004.
						ByteBuffer buffer = ByteBuffer.allocate(14);
						buffer.put((byte) 1);
						buffer.putShort((short) musicID);// 音乐ID
						buffer.put(volume);
						buffer.put(playMode);
						buffer.put((byte) 0);
						buffer.put((byte) 0);
						buffer.put((byte) 0);
						buffer.put((byte) 0);
						buffer.put((byte) 0);
						buffer.put((byte) 0);
						buffer.put((byte) 0);
						buffer.putShort((short) 0);
						CallbackData callbackData = requestServer(toArray(buffer), (short) 5392, device.getDeviceID());
						callbackData.setCallbackType((short) 6004);
						dataCallback(callbackData);
					}
				});
			}
		});

	}

	/**
	 * Sends music flag 0 with music ID 31001 and every other field zero, through the same 5392
	 * frame; the reply is dispatched as 6005.
	 */
	@Override
	public void sleepAidMusicStop(final int taskID) {
		short msgType = 5392;
		if (!checkSocketConnectState(msgType)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				ByteBuffer buffer = ByteBuffer.allocate(14);
				buffer.put((byte) 0);
				buffer.putShort((short) 31001);// 音乐ID
				buffer.put((byte) 0);
				buffer.put((byte) 0);
				buffer.put((byte) 0);
				buffer.put((byte) 0);
				buffer.put((byte) 0);
				buffer.put((byte) 0);
				buffer.put((byte) 0);
				buffer.put((byte) 0);
				buffer.put((byte) 0);
				buffer.putShort((short) 0);
				CallbackData callbackData = requestServer(toArray(buffer), (short) 5392, device.getDeviceID());
				callbackData.setCallbackType((short) 6005);
				dataCallback(callbackData);
			}
		});
	}

	/**
	 * A single 0xff byte asks for the alarm list; the reply is handled in the 5396 case and
	 * dispatched as 3000.
	 */
	@Override
	public void alarmGet(final int userID) {
		short msgType = 5396;
		if (!checkSocketConnectState(msgType)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				ByteBuffer buffer = ByteBuffer.allocate(1);
				buffer.put((byte) 0xff);
				requestServer(toArray(buffer), (short) 5396, device.getDeviceID());
			}
		});
	}

	/**
	 * Writes one 18-byte alarm record in the same field order the 5396 parser reads; the reply is
	 * dispatched as 3002.
	 */
	@Override
	public void alarmUpdate(final BleNoxAlarmInfo alarmEntity, int taskID) {
		short msgType = 5395;
		if (!checkSocketConnectState(msgType)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				ByteBuffer buffer = ByteBuffer.allocate(18);

				buffer.put((byte) alarmEntity.getAlarmID());
				buffer.put((byte) (alarmEntity.isOpen() ? 1 : 0));
				buffer.put((byte) 0);
				buffer.put((byte) 0);
				buffer.put(alarmEntity.getHour());
				buffer.put(alarmEntity.getMinute());
				buffer.put(alarmEntity.getRepeat());
				buffer.put(alarmEntity.getSnoozeCount());
				buffer.put(alarmEntity.getSnoozeLength());
				buffer.put(alarmEntity.getVolume());
				buffer.put(alarmEntity.getBrightness());
				buffer.putShort((short) alarmEntity.getMusicID());
				buffer.putInt(alarmEntity.getTimestamp());
				buffer.put(alarmEntity.getUserFul());

				CallbackData callbackData = requestServer(toArray(buffer), (short) 5395, device.getDeviceID());
				callbackData.setCallbackType((short) 3002);
				dataCallback(callbackData);
			}
		});
	}

	/**
	 * 5 bytes: start flag 1, LED brightness, 2-byte music ID, volume, in that order on the wire
	 * whatever the argument order. The reply is dispatched as 3006.
	 */
	public void alarmPreviewStart(final byte volume, final byte ledBrightness, final int musicID, int taskID) {
		short msgType = 5397;
		if (!checkSocketConnectState(msgType)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				ByteBuffer buffer = ByteBuffer.allocate(5);
				buffer.put((byte) 1);
				buffer.put(ledBrightness);
				buffer.putShort((short) musicID);
				buffer.put(volume);

				CallbackData callbackData = requestServer(toArray(buffer), (short) 5397, device.getDeviceID());
				callbackData.setCallbackType((short) 3006);
				dataCallback(callbackData);
			}
		});

	}

	/**
	 * Same 5-byte frame with all fields zero; the reply is dispatched as 3007.
	 */
	@Override
	public void alarmPreviewStop(int taskID) {
		short msgType = 5397;
		if (!checkSocketConnectState(msgType)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				ByteBuffer buffer = ByteBuffer.allocate(5);
				buffer.put((byte) 0);
				buffer.put((byte) 0);
				buffer.putShort((short) 0);
				buffer.put((byte) 0);

				CallbackData callbackData = requestServer(toArray(buffer), (short) 5397, device.getDeviceID());
				callbackData.setCallbackType((short) 3007);
				dataCallback(callbackData);
			}
		});

	}

	/**
	 * The 4-byte 5398 frame starts with an action byte: 1 starts with the given music ID and
	 * volume, 2 in musicVolumeSet sets volume only, 0 in musicStop stops. All three dispatch their
	 * reply as 4000.
	 */
	@Override
	public void musicStart(final byte mode, final int MusicID, final byte volume, final byte power, final int userID) {
		short msgType = 5398;
		if (!checkSocketConnectState(msgType)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				ByteBuffer buffer = ByteBuffer.allocate(4);
				buffer.put((byte) 1);
				buffer.putShort((short) (MusicID));
				buffer.put((byte) (volume));

				CallbackData callbackData = requestServer(toArray(buffer), (short) 5398, device.getDeviceID());
				callbackData.setCallbackType((short) 4000);
				dataCallback(callbackData);
			}
		});
	}

	/**
	 * Action 2 with music ID 0 changes only the volume.
	 */
	@Override
	public void musicVolumeSet(final byte musicMode, final byte volume, final int userID) {
		short msgType = 5398;
		if (!checkSocketConnectState(msgType)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				ByteBuffer buffer = ByteBuffer.allocate(4);
				buffer.put((byte) 2);
				buffer.putShort((short) 0);
				buffer.put((byte) (volume));

				CallbackData callbackData = requestServer(toArray(buffer), (short) 5398, device.getDeviceID());
				callbackData.setCallbackType((short) 4000);
				dataCallback(callbackData);
			}
		});
	}

	/**
	 * Action 0 with all other bytes zero stops playback.
	 */
	@Override
	public void musicStop(final byte musicMode, final int userID) {
		short msgType = 5398;
		if (!checkSocketConnectState(msgType)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				ByteBuffer buffer = ByteBuffer.allocate(4);
				buffer.put((byte) 0);
				buffer.putShort((short) 0);
				buffer.put((byte) 0);
				CallbackData callbackData = requestServer(toArray(buffer), (short) 5398, device.getDeviceID());
				callbackData.setCallbackType((short) 4000);
				dataCallback(callbackData);
			}
		});
	}

	/**
	 * Asks for the real server address over the current socket and connects to it; like
	 * provisioning, it needs the cached device ID.
	 */
	public void connectDevice() {

		boolean ipAddr = getSocketAddress();
		SdkLog.log(TAG + " connectDevice isConnected:" + isConnected() + ",getAddress:" + ipAddr);
		connectDevice(mRealIP, mRealPort);
	}

	/**
	 * Same 518 request and parsing as getDeviceInfo(short), but into a new local object, so the
	 * cached device field and the ID later commands send stay unchanged.
	 */
	@Override
	public void getDeviceInfo(int useID) {
		CallbackData result = new CallbackData();
		for (int i = 0; i < 3; i++) {
			result = requestServer((short) 518);
			if (result.isSuccess()) {
				break;
			}
		}
		if (result.isSuccess()) {
			BleNoxDeviceInfo device = new BleNoxDeviceInfo();
			SocketFrame frame = (SocketFrame) result.getResult();
			short state = ByteUtil.byte2short(frame.getMsgContent(), 0);
			if (state == 0) {
				device.setDeviceName(new String(frame.getMsgContent(), 2, 13));
				device.setDeviceID(new String(frame.getMsgContent(), 16, 13));
				short model = ByteUtil.byte2short(frame.getMsgContent(), 30);
				short version = ByteUtil.byte2short(frame.getMsgContent(), 32);
				float fV = version * 0.01f;
				device.setFirmwareVersion(String.format("%.2f", fV));
				result.setResult(device);
			}
			result.setCallbackType((short) 1003);
			dataCallback(result);

		}
	}
	/**
	 * No connection check. 9-byte light frame: on flag 1, brightness, colour mode, four colour
	 * bytes and a zero short; the reply is dispatched as 5037.
	 */
	@Override
	public void lightOpen(final byte colorMode, final byte brightness, final SLPLight light, int taskID) {
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				ByteBuffer buffer = ByteBuffer.allocate(9);
				buffer.put((byte) 1);
				buffer.put(brightness);
				buffer.put(colorMode);
				buffer.put(light.getR());
				buffer.put(light.getG());
				buffer.put(light.getB());
				buffer.put(light.getW());
				buffer.putShort((short) 0);
				CallbackData callbackData = requestServer(toArray(buffer), (short) 5394, device.getDeviceID());
				callbackData.setCallbackType((short) 5037);
				dataCallback(callbackData);
			}
		});
	}

	/**
	 * Same 9-byte frame with every field zero; the reply is dispatched as 5004.
	 */
	@Override
	public void lightClose(int taskID) {
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				ByteBuffer buffer = ByteBuffer.allocate(9);
				buffer.put((byte) 0);
				buffer.put((byte) 0);
				buffer.put((byte) 0);
				buffer.put((byte) 0);
				buffer.put((byte) 0);
				buffer.put((byte) 0);
				buffer.put((byte) 0);
				buffer.putShort((short) 0);
				CallbackData callbackData = requestServer(toArray(buffer), (short) 5394, device.getDeviceID());
				callbackData.setCallbackType((short) 5004);
				dataCallback(callbackData);
			}
		});
	}

	/**
	 * Sends the same frame as lightOpen, but the reply is dispatched as 5005.
	 */
	public void lightBrightness(final byte colorMode, final byte brightNess, final SLPLight light, int taskID) {
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				ByteBuffer buffer = ByteBuffer.allocate(9);
				buffer.put((byte) 1);
				buffer.put(brightNess);
				buffer.put(colorMode);
				buffer.put(light.getR());
				buffer.put(light.getG());
				buffer.put(light.getB());
				buffer.put(light.getW());
				buffer.putShort((short) 0);
				CallbackData callbackData = requestServer(toArray(buffer), (short) 5394, device.getDeviceID());
				callbackData.setCallbackType((short) 5005);
				dataCallback(callbackData);

			}
		});
	}

	/**
	 * Sends a setting ID and value pair as a 2-byte 5400 frame; the reply is dispatched as 5040.
	 */
	public void systemSetting(final byte settingID, final byte stateID) {
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				SdkLog.log(TAG, "系统设置操作operation:" + settingID + ",value:" + stateID);
				ByteBuffer buffer = ByteBuffer.allocate(2);
				buffer.put(settingID);
				buffer.put(stateID);
				CallbackData callbackData = requestServer(toArray(buffer), (short) 5400, device.getDeviceID());
				callbackData.setCallbackType((short) 5040);
				dataCallback(callbackData);
			}
		});
	}
	/**
	 * Runs on the caller's thread. It uses the 162-byte layout of setNet: main address at 0, port
	 * at 32, second address at 34; the reply is dispatched as 5378.
	 */
	@Override
	public void netSet(NetType netType, String mainAddr, int mainPort, String slaveAddr) {
		byte[] data = new byte[32 + 2 + 128];
		byte[] serverDataByte = mainAddr.getBytes();
		byte[] serverHostData = slaveAddr.getBytes();
		System.arraycopy(serverDataByte, 0, data, 0, (serverDataByte.length));
		int offset = 32;
		System.arraycopy(ByteUtil.short2byte((short) mainPort), 0, data, offset, 2);
		offset += 2;
		System.arraycopy(serverHostData, 0, data, offset, serverHostData.length);
		CallbackData callbackData = requestServer(data, (short) 5378);
		callbackData.setCallbackType((short) 5378);
		dataCallback(callbackData);

	}
	/**
	 * Sends 5399 with only the device ID and no payload; the reply is dispatched as 5027.
	 */
	@Override
	public void restoreDefaultSetting(INoxManager.RecoveryMode mode, int taskId) {
		short msgType = 5399;
		if (!checkSocketConnectState(msgType)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData result = requestServer((short) 5399, device.getDeviceID());
				result.setCallbackType((short) 5027);
				dataCallback(result);
			}
		});
	}

	/**
	 * The answer follows mConnectType: the BLE helper's link during provisioning and Wi-Fi
	 * polling, the socket after the switch to TCP.
	 */
	@Override
	public boolean isConnected() {
		if (mConnectType == ConnectType.TCP) {
			return super.isConnected();
		} else {
			return mBleHelper.isConnected();
		}
	}

	@Override
	public IDeviceManager getMaster() {
		return this;
	}

	/**
	 * Delegates to workModeGet(), so the reply arrives as 5024.
	 */
	@Override
	public void workModeGet(int taskId) {
		workModeGet();

	}

	/**
	 * Copies bytes 0 up to the current position, without flipping. A buffer of 19 with 15 bytes
	 * written yields 15 bytes.
	 */
	byte[] toArray(ByteBuffer ds) {
		ds.limit(ds.position());
		int length = ds.limit();
		byte[] array = new byte[length];
		System.arraycopy(ds.array(), 0, array, 0, length);
		return array;
	}

	/**
	 * Only EW202W maps to real types; any other type returns zeros, which setNet and setWifi would
	 * then send as message type 0.
	 */
	private short[] getMsgType(DeviceType deviceType) {
		short[] s = new short[3];
		switch (deviceType) {
			case DEVICE_TYPE_EW202W:
				s[0] = 518;
				s[1] = 5378;
				s[2] = 5376;
				break;

			default:
				break;
		}
		return s;
	}

	/**
	 * This and the interface methods after it up to getHeartbeatData have empty bodies: the void
	 * ones send no frame and dispatch nothing.
	 */
	@Override
	public void deviceOper(byte type, byte cmd, byte[] data, int timeout, IResultCallback callback) {

	}

	/**
	 * Always returns null, so a caller must check the result before use.
	 */
	@Override
	public CallbackData deviceOper(byte type, byte cmd, byte[] data, int timeout) {
		return null;
	}

	@Override
	public void connectDevice(String mac, DeviceType deviceType, int taskID) {

	}

	@Override
	public void sleepAidPause() {

	}

	@Override
	public void musicStateGet() {

	}

	@Override
	public void musicPlayPre() {

	}

	@Override
	public void musicPlayNext() {

	}

	@Override
	public void musicPlayModeSet(byte preLeftRight, int seq, byte type, int timeout) {

	}

	@Override
	public void musicListSet(SPAlbum searchMusic) {

	}

	/**
	 * The query methods here always return false; nothing is sent to the device.
	 */
	@Override
	public boolean musicIsPlaying() {
		return false;
	}

	@Override
	public void musicDelete(SPMusic music) {

	}

	@Override
	public void gestrureSet(byte leftRight, byte open, int taskID) {

	}

	@Override
	public void getPINStatus(int taskID) {

	}

	@Override
	public void configurePIN(boolean open, int taskID) {

	}

	@Override
	public void preview(byte cmd, byte bright, byte vol) {

	}

	@Override
	public void nightLightSet(BleNoxNightLightInfo nightInfo, int taskID) {

	}

	@Override
	public void sleepAidVolumeSet(byte volume, int taskID) {

	}

	@Override
	public void sleepAidControl(byte volume, byte bright, byte light) {

	}

	@Override
	public void sleepAidLightOpen(SLPLight light, byte mode, int taskID) {

	}

	@Override
	public void sleepAidIsRunning() {

	}

	@Override
	public boolean sleepAidIsRunningSync() {
		return false;
	}

	@Override
	public boolean sleepAidIsSmartStop() {
		return false;
	}

	@Override
	public void musicPause(byte leftRight, int taskID) {

	}

	@Override
	public void bluthoothPlayModeCtrl(boolean open) {

	}

	@Override
	public void alarmUpdate(List<BleNoxAlarmInfo> list) {

	}

	@Override
	public void alarmDiable(long alarmID, int taskID) {

	}

	@Override
	public void alarmDelete(long alarmID, int taskID) {

	}

	@Override
	public void alarmEnable(long alarmID, int taskID) {

	}

	@Override
	public void alarmAdd(BleNoxAlarmInfo alarm) {

	}

	@Override
	public void alarmStart(long ringID, int taskID) {

	}

	@Override
	public void alarmStop(long ringID, int taskID) {

	}

	@Override
	public void sleepAidResume() {

	}

	@Override
	public void sleepAidStop(boolean flag) {

	}

	@Override
	public void lightBrightness(byte brightness, int taskID) {

	}

	@Override
	public void sleepAidBrightnessSet(byte brightness, int taskID) {

	}

	@Override
	public void gestrureDelete(byte leftRight, int taskID) {

	}

	@Override
	public void centerKeySet(boolean open, boolean light, boolean music, int taskID) {

	}

	@Override
	public void courseSet(String course) {

	}

	/**
	 * Always returns null; no upgrade status is requested.
	 */
	@Override
	public CallbackData upgradeStatusGet() {
		return null;
	}

	@Override
	public void setMonitorDevice(Device device) {

	}

	@Override
	public void getDeviceVersion(int taskId) {
		
	}

	@Override
	public void getCenterKey(int taskId){

	}
	@Override
	public void logGet(int taskId) {
		
	}

	/**
	 * Always returns null, so no heartbeat payload is supplied.
	 */
	@Override
	public byte[] getHeartbeatData() {
		return null;
	}
}

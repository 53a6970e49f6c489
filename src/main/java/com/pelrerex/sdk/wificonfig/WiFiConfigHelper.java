/*
 * Configures a device's Wi-Fi network and server address, either over TCP through the device's own
 * access point or over BLE, as a single shared instance. Each public entry stores its parameters
 * and callback under a per-transport key and opens a connection. The connection-state listener
 * then runs three blocking steps on the executor: read device info, set the server, set the Wi-Fi.
 * The outcome goes through dataCallback to onResultCallback, which hands it to the stored callback
 * and drops the link. The parameter fields, mConnectType and deviceType are shared by both
 * transports, so a BLE and a TCP run started together overwrite each other's values.
 */
package com.pelrerex.sdk.wificonfig;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pelrerex.sdk.constant.StatusCode;
import com.pelrerex.sdk.core.nox.Nox2BManager;
import com.pelrerex.sdk.core.nox.Nox2Packet;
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
import com.pelrerex.sdk.util.StringUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class WiFiConfigHelper extends SocketManager implements IBaseCallback {
	
	/**
	 * Holds at most one pending callback per transport key. The presence of a key blocks a
	 * repeated call for that transport and lets the connection listeners start the step sequence;
	 * onResultCallback removes it.
	 */
	private HashMap<Short, IResultCallback> callbacks=new HashMap<Short, IResultCallback>();
	private Context mContext;
	private BleHelper mBleHelper;
	private String serverAddress;// 联网服务器
	private int serverPort;
	/**
	 * Raw SSID bytes, at most 32 long (checked by both entry methods). setWifi copies them to
	 * offset 0 of the payload.
	 */
	private byte[] ssidRaw;
	private String pwd;
	private String deviceId;
	private Nox2BManager noxManager;
	private final static short CALLBACK_TYPE_WIFI=1;
	private final static short CALLBACK_TYPE_BLE=2;
	/**
	 * Zero-length array used only as the monitor for creating and clearing the singleton.
	 */
	private static final byte[] mLock = new byte[0];
	private static WiFiConfigHelper instance;
	/**
	 * Port on the access-point gateway that the TCP path connects to.
	 */
	private final static int WIFI_CONFIG_PORT=65532;
	
	/**
	 * Registers three listeners: bleCallback with BleHelper, noxDeviceCallback with Nox2BManager,
	 * and this object with the socket layer. release removes all three.
	 */
	private WiFiConfigHelper(Context context) {
		mContext=context;
		mBleHelper=BleHelper.getInstance(context);
		mBleHelper.registListener(bleCallback);
		noxManager=Nox2BManager.getInstance(context);
		noxManager.registCallBack(noxDeviceCallback);
		registCallBack(this);
	}
	
	/**
	 * The Context passed on the first call is the one kept. Later calls get the same instance
	 * whatever Context they pass, until release clears it.
	 */
	public static WiFiConfigHelper getInstance(Context context){
		if(instance==null){
			synchronized (mLock) {
				if(instance==null){
					instance=new WiFiConfigHelper(context);
				}
			}
		}
		return instance;
	}
	
	@Override
	public boolean isConnected() {
		if(mConnectType==ConnectType.TCP){
			return super.isConnected();
		}else{
			return mBleHelper.isConnected();
		}
	}
	
	@Override
	public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
		super.onStateChanged(manager, state);
		SdkLog.log(TAG + " onStateChanged-----state:" + state);
		if(state==CONNECTION_STATE.CONNECTED){
			if(callbacks.containsKey(CALLBACK_TYPE_WIFI)){
				apWiFiConfig();
			}
		}else if(state==CONNECTION_STATE.DISCONNECT){
			resultCallback(CALLBACK_TYPE_WIFI, StatusCode.DISCONNECT, null);
		}
	}
	
	@Override
	public void onResultCallback(CallbackData data) {
		// The callback is removed before it is invoked, so each request is answered once. If
		// nothing was pending for this type, neither a callback nor a disconnect happens.
		IResultCallback callback=callbacks.remove(data.getCallbackType());
		if(callback!=null){
			callback.onResultCallback(data);
			if(data.getCallbackType()==CALLBACK_TYPE_BLE){
				mBleHelper.disconnect(mBleHelper.getMaster(),false);
			}else{
				disconnect();
			}
		}
	}
	
	@Override
	public void release() {
		// Clears the shared instance only if it is still this object, so a newer instance is left
		// in place.
		super.release();
		mBleHelper.unRegistListener(bleCallback);
		noxManager.unRegistCallBack(noxDeviceCallback);
		unRegistCallBack(this);
		synchronized (mLock) {
			if (instance == this) {
				instance = null;
			}
		}
	}
	
	/**
	 * Configures the device's network through the device's access point (TCP).
	 * The result of the configuration is delivered to the callback. The result of success is DeviceInfo
	 * @param dType device type
	 * @param ip server ip
	 * @param port server port
	 * @param ssid WIFI SSID
	 * @param password WIFI password
	 * @param callback
	 */
	public void apWiFiConfig(short dType,String ip,int port,byte[] ssid,String password,IResultCallback callback){
		// While a Wi-Fi config is pending, a further call is dropped and its callback is never
		// invoked. The callback is stored before the checks so that the failure reports below can
		// reach it.
		if(!callbacks.containsKey(CALLBACK_TYPE_WIFI)){
			callbacks.put(CALLBACK_TYPE_WIFI, callback);
			if(!isWifiConnected(mContext)){
				// Status -1 means the phone itself is not connected to a Wi-Fi network.
				resultCallback(CALLBACK_TYPE_WIFI, (short) -1, null);
				return;
			}
			deviceType=DeviceType.getDeviceType(dType);
			// The 32-byte SSID limit keeps byte 32 zero, so the SSID ends before the password flag
			// that setWifi writes at offset 33.
			if(TextUtils.isEmpty(ip)||deviceType==null||ssid==null||ssid.length>32){
				resultCallback(CALLBACK_TYPE_WIFI, StatusCode.PARAMETER_ERROR, null);
			}else{
				mConnectType=ConnectType.TCP;
				serverAddress=ip;
				serverPort=port;
				ssidRaw=ssid;
				pwd=password;
				SdkLog.log(TAG+" apWiFiConfig dType:"+dType+",ip:"+ip+",port:"+port+",ssid:"+Arrays.toString(ssid));
				// A null password becomes an empty one, so setWifi can take its bytes and writes
				// flag 0.
				if (pwd == null) {
					pwd = "";
				}
				// The gateway of the phone's current Wi-Fi network is used as the device address,
				// since the phone is expected to be on the device's access point.
				String gInfo = getGatewayIP(mContext);
				setNeedLogin(false);
				// Once the socket reports CONNECTED, onStateChanged runs the step sequence in
				// apWiFiConfig().
				connectDevice(gInfo, WIFI_CONFIG_PORT);
			}
		}
	}
	
	/**
	 * Configures the device's network over BLE.
	 * The result of the configuration is delivered to the callback. The result of success is DeviceInfo
	 * @param dType device type
	 * @param mac mac address
	 * @param ip server ip
	 * @param port server port
	 * @param ssid WIFI SSID
	 * @param password WIFI password
	 * @param callback
	 */
	public void bleWiFiConfig(short dType,String mac,String ip,int port,byte[] ssid,String password,	IResultCallback callback){
		if(!callbacks.containsKey(CALLBACK_TYPE_BLE)){
			callbacks.put(CALLBACK_TYPE_BLE, callback);
			if(!mBleHelper.isBluetoothOpen()){
				resultCallback(CALLBACK_TYPE_BLE, StatusCode.NOT_ENABLE, null);
				return;
			}
			deviceType=DeviceType.getDeviceType(dType);
			// Besides the parameter checks shared with the TCP path, the MAC must pass the
			// platform's Bluetooth address format check.
			if(!BluetoothAdapter.checkBluetoothAddress(mac) || 
					TextUtils.isEmpty(ip)||deviceType==null||ssid==null||ssid.length>32){
				resultCallback(CALLBACK_TYPE_BLE, StatusCode.PARAMETER_ERROR, null);
				return;
			}
			mConnectType=ConnectType.BLE;
			// The target MAC goes into the inherited address field. The scan callback compares it
			// with each result and uses it to connect.
			address=mac;
			serverAddress=ip;
			serverPort=port;
			ssidRaw=ssid;
			pwd=password;
			if(pwd==null){
				pwd="";
			}
			// ew201w Config special
			if(DeviceType.isEW201W(getDeviceType())) {
				// The UUID set is chosen before the scan starts because the connect that follows
				// happens later, inside scanCallback.
				mBleHelper.initUUID("0000AE00-0000-1000-8000-00805f9b34fb",
						"0000AE02-0000-1000-8000-00805f9b34fb",
						"0000AE00-0000-1000-8000-00805f9b34fb", "0000AE01-0000-1000-8000-00805f9b34fb");
			}else{
				mBleHelper.initUUID("0000ffe0-0000-1000-8000-00805f9b34fb",
						"0000ffe4-0000-1000-8000-00805f9b34fb",
						"0000ffe5-0000-1000-8000-00805f9b34fb", "0000ffe9-0000-1000-8000-00805f9b34fb");
			}

			SdkLog.log(TAG +" config start scan-------");
			// The scan callback either connects on a matching address or, when the scan stops,
			// connects by address anyway.
			mBleHelper.scanBleDevice(scanCallback);
		} else{
			SdkLog.log(TAG +" config repeat-------");
		}
	}
	
	private final IBleScanCallback scanCallback = new IBleScanCallback() {
		
		@Override
		public void onStopScan() {
			SdkLog.log(TAG +" config scan-------fail");
			if(DeviceType.isEW201W(getDeviceType()) ||
				DeviceType.isNox2W(getDeviceType()) ||	
				DeviceType.isNoxSA(getDeviceType())) {
				// EW201W, Nox2W and NoxSA go through Nox2BManager with a 20000 ms timeout, and its
				// state changes arrive in noxDeviceCallback. All other types use BleHelper with
				// this object as master, so their states arrive in bleCallback.
				noxManager.connectDevice(address, getDeviceType(), 20000);
			}else{
				mBleHelper.connectDevice(getAddress(), WiFiConfigHelper.this);
			}
		}
		
		@Override
		public void onStartScan() {
			
		}
		
		@Override
		public void onLeScan(BluetoothDevice device, int rssi,	byte[] scanRecord) {
			// Scan results are ignored unless a BLE config is pending and the device address
			// equals the target.
			if(callbacks.containsKey(CALLBACK_TYPE_BLE)) {
				if (device.getAddress().equals(getAddress())) {
					SdkLog.log(TAG +" config scan-------ok");
					mBleHelper.stopScan(false);
					if(DeviceType.isEW201W(getDeviceType()) ||
						DeviceType.isNox2W(getDeviceType()) ||	
						DeviceType.isNoxSA(getDeviceType())) {
						noxManager.connectDevice(address, getDeviceType(), 20000);
					}else{
						mBleHelper.connectDevice(getAddress(), WiFiConfigHelper.this);
					}
				}
			}
		}
	};
	
	private final IBaseCallback noxDeviceCallback = new IBaseCallback() {

	    @Override
		    public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
			SdkLog.log(TAG + " heartbreath onStateChanged state:" + state);
			if(state==CONNECTION_STATE.CONNECTED){
				if(callbacks.containsKey(CALLBACK_TYPE_BLE)) {
					bleWiFiConfig();
				}
			}else if(state==CONNECTION_STATE.DISCONNECT){
				resultCallback(CALLBACK_TYPE_BLE, StatusCode.DISCONNECT, null);
			}
		}

		// Left empty because the steps call noxManager.deviceOper synchronously and use its return
		// value directly.
		@Override
		public void onResultCallback(CallbackData data) {
			
		}
	};
	
	private final IDeviceCallback bleCallback = new IDeviceCallback() {
		
		@Override
		public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
			SdkLog.log(TAG + " onStateChanged state:" + state);
			if(state==CONNECTION_STATE.CONNECTED){
				if(callbacks.containsKey(CALLBACK_TYPE_BLE)) {
					bleWiFiConfig();
				}
			}else if(state==CONNECTION_STATE.DISCONNECT){
				resultCallback(CALLBACK_TYPE_BLE, StatusCode.DISCONNECT, null);
			}
		}
		
		@Override
		public void handleData(byte[] data) {
			// Incoming BLE bytes go to this class's frame parser, so requestServer responses also
			// arrive over BLE.
			WiFiConfigHelper.this.handleData(data);
		}
		
		@Override
		public DeviceManager getMaster() {
			return WiFiConfigHelper.this;
		}
	};
	
	// message types: [0] device info, [1] server setting, [2] wifi setting
	private short[] getMsgType(DeviceType dType){
		short[] msgTypes=new short[3];
		switch (dType) {
		case DEVICE_TYPE_NOX_2W:
			msgTypes[0]=17;
			// For Nox2W the value 0 is not sent over BLE, because bleWiFiConfig skips the server
			// step for that type.
			msgTypes[1]=0;
			msgTypes[2]=37;
			break;
		case DEVICE_TYPE_EW201W:
			msgTypes[0]=17;
			msgTypes[1]=35;
			msgTypes[2]=33;
			break;
		case DEVICE_TYPE_NOX_SAW:
			msgTypes[0]=17;
			msgTypes[1]=46;
			msgTypes[2]=37;
			break;
		case DEVICE_TYPE_Z3:
		case DEVICE_TYPE_Z4_TWB:
		case DEVICE_TYPE_Z4_TWP:
			msgTypes[0]=518;
			msgTypes[1]=930;
			msgTypes[2]=928;
			break;
		case DEVICE_TYPE_SN913E:
			msgTypes[0]=518;
			msgTypes[1]=5122;
			msgTypes[2]=5120;
			break;
		case DEVICE_TYPE_BM8701:
		case DEVICE_TYPE_BM8701_2:
		case DEVICE_TYPE_BG001A:
		case DEVICE_TYPE_M600:
		case DEVICE_TYPE_M800:
		case DEVICE_TYPE_M8701W:
		case DEVICE_TYPE_FH601W:
			msgTypes[0]=514;
			msgTypes[1]=930;
			msgTypes[2]=928;
			break;
		case DEVICE_TYPE_EW202W:
			msgTypes[0]=518;
			msgTypes[1]=5378;
			msgTypes[2]=5376;
			break;
		// Any type not listed keeps 0 for all three message types.
		default:
			break;
		}
		return msgTypes;
	}
	
	private void apWiFiConfig() {
		// Runs on the executor because each step blocks until a response or timeout arrives. Any
		// failed step stops the sequence with FAIL, and the DeviceInfo from the first step becomes
		// the result of a successful run.
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				short[] msgTypes=getMsgType(getDeviceType());
				// get device info
				CallbackData cbData=getDeviceInfo(msgTypes[0]);
				SdkLog.log(TAG +" apWiFiConfig device info:"+cbData);
				if(!cbData.isSuccess()){
					resultCallback(CALLBACK_TYPE_WIFI, StatusCode.FAIL, null);
					return;
				}
				DeviceInfo info=(DeviceInfo) cbData.getResult();
				// set server
				cbData=setNet(msgTypes[1]);
				SdkLog.log(TAG +" apWiFiConfig set net:"+cbData);
				if(!cbData.isSuccess()){
					resultCallback(CALLBACK_TYPE_WIFI, StatusCode.FAIL, null);
					return;
				}
				// set wifi
				cbData=setWifi(msgTypes[2]);
				SdkLog.log(TAG +" apWiFiConfig set wifi:"+cbData);
				if(cbData.isSuccess()){
					// The setWifi response object is reused. Its type and result are replaced so
					// that onResultCallback finds the Wi-Fi callback and delivers DeviceInfo.
					cbData.setCallbackType(CALLBACK_TYPE_WIFI);
					cbData.setResult(info);
					dataCallback(cbData);
				} else {
					resultCallback(CALLBACK_TYPE_WIFI, StatusCode.FAIL, null);
				}
			}
		});
	}
	
	private void bleWiFiConfig() {
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				SystemClock.sleep(200);
				short[] msgTypes=getMsgType(getDeviceType());
				// get device info
				CallbackData cbData=getDeviceInfo(msgTypes[0]);
				SdkLog.log(TAG +" device info:"+cbData);
				if(!cbData.isSuccess()){
					resultCallback(CALLBACK_TYPE_BLE, StatusCode.FAIL, null);
					return;
				}
				DeviceInfo info=(DeviceInfo) cbData.getResult();
				// set server
				if(!DeviceType.isNox2W(getDeviceType())){
					cbData=setNet(msgTypes[1]);
					SdkLog.log(TAG +" setNet:"+cbData);
					if(!cbData.isSuccess()){
						resultCallback(CALLBACK_TYPE_BLE, StatusCode.FAIL, null);
						return;
					}
				}
				// set wifi
				cbData=setWifi(msgTypes[2]);
				SdkLog.log(TAG +" setWiFi:"+cbData+",ssid:"+Arrays.toString(ssidRaw));
				if(cbData.isSuccess()){
					cbData.setCallbackType(CALLBACK_TYPE_BLE);
					cbData.setResult(info);
					dataCallback(cbData);
				} else {
					resultCallback(CALLBACK_TYPE_BLE, StatusCode.FAIL, null);
				}
			}
		});
	}
	

	private CallbackData setWifi(short msgType) {
		// ssid at 0, password flag at 33, password from 34, fields from 99 on are zeroed
		byte[] flags = {0, 0, 0, 0};
		byte[] cont = new byte[120];
		System.arraycopy(ssidRaw, 0, cont, 0, ssidRaw.length);

		// Flag 1 marks a password. For an open network the empty password gives flag 0 and copies
		// no bytes.
		cont[33] = TextUtils.isEmpty(pwd) ? (byte) 0 : (byte) 1;
		// The password bytes must fit between offsets 34 and 98, because byte 99 and the fields
		// after it are overwritten with zeros.
		System.arraycopy(pwd.getBytes(), 0, cont, 34, pwd.getBytes().length);
		cont[99] = 0;
		System.arraycopy(flags, 0, cont, 100, 4);
		System.arraycopy(flags, 0, cont, 104, 4);
		System.arraycopy(flags, 0, cont, 108, 4);
		System.arraycopy(flags, 0, cont, 112, 4);
		System.arraycopy(flags, 0, cont, 116, 4);

		CallbackData cbData;
		if(DeviceType.isNox2W(getDeviceType()) ||
			DeviceType.isNoxSA(getDeviceType()) ||
			DeviceType.isEW201W(getDeviceType())) {
			SdkLog.log(TAG +" setWifi msgType:"+msgType+",dType:"+getDeviceType());
			if (DeviceType.isNox2W(getDeviceType()) || DeviceType.isNoxSA(getDeviceType())) {
				// Nox2W and NoxSA expect a leading byte 1, so the payload grows to 121 bytes and
				// every field moves one place, for example the flag to offset 34.
				byte[] tmp=cont;
				cont=new byte[121];
				cont[0]=1;
				System.arraycopy(tmp, 0, cont, 1, tmp.length);
			}
			// The message type is cast to a byte as the subtype. The Nox values used (33, 37) fit,
			// and the reply is awaited for up to 3000 ms.
			cbData = noxManager.deviceOper((byte) 2, (byte) msgType,
					cont, 3 * 1000);
		} else {
			// Socket-framed devices send the same 120-byte payload through requestServer with an
			// extra short argument of 0.
			cbData=requestServer(cont, msgType, (short) 0);
		}
		return cbData;
	}

	private CallbackData setNet(short msgType) {
		byte[] cont;
		CallbackData cbData;
		if(DeviceType.isNoxSA(getDeviceType())){
			// NoxSA layout is 100 bytes: bytes 0 and 1 hold 1 and 0, the address text starts at 2,
			// and the port is two bytes at 34. For example, port 8080 gives the short 0x1F90.
			cont = new byte[100];
			cont[0] = 1;
			cont[1] = 0;
			byte[] ip=serverAddress.getBytes();
			System.arraycopy(ip, 0, cont, 2, ip.length);
			System.arraycopy(ByteUtil.short2byte((short)serverPort), 0, cont, 34, 2);

			cbData = noxManager.deviceOper((byte) 2, (byte) msgType,
					cont, 3 * 1000);
		}else if(DeviceType.isZ4TW(getDeviceType()) || DeviceType.isM600(getDeviceType())
				|| DeviceType.isM800(getDeviceType()) || DeviceType.isBG001A(getDeviceType())
				|| DeviceType.isSN913E(getDeviceType()) || DeviceType.isBM8701(getDeviceType())
				|| DeviceType.isBM8701_2(getDeviceType()) || DeviceType.isM8701W(getDeviceType())
				|| DeviceType.isFH601W(getDeviceType()) || DeviceType.isEW202W(getDeviceType())){
			// Layout is 162 bytes: the first address text in 0..31, a two-byte port at 32, and a
			// second address text from 34.
			cont = new byte[162];
			byte[] ip1, ip2;
			short p1;
			// Z4TWB takes the server address in the second slot, with an empty first slot and port
			// 0. The other types in this branch put address and port in the first slot.
			if(DeviceType.isZ4TWB(getDeviceType())){
				ip1 = "".getBytes();
				p1 = (short) 0;
				ip2 = serverAddress.getBytes();
			}else {
				ip1 = serverAddress.getBytes();
				p1 = (short) serverPort;
				ip2 = "".getBytes();
			}

			System.arraycopy(ip1, 0, cont, 0, ip1.length);
			System.arraycopy(ByteUtil.short2byte(p1), 0, cont, 32, 2);
			System.arraycopy(ip2, 0, cont, 34, ip2.length);
			cbData = requestServer(cont, msgType);
		} else {
			// Default layout is 34 bytes: the address text in 0..31 and the port in 32..33. EW201W
			// sends it through Nox2BManager, the rest as a socket frame.
			cont = new byte[34];
			byte[] ip1;
			short p1;
			ip1 = serverAddress.getBytes();
			p1 = (short) serverPort;

			System.arraycopy(ip1, 0, cont, 0, ip1.length);
			System.arraycopy(ByteUtil.short2byte(p1), 0, cont, 32, 2);
			if(DeviceType.isEW201W(getDeviceType())){
				cbData = noxManager.deviceOper((byte) 2, (byte) msgType,
						cont, 3 * 1000);
			} else {
				cbData = requestServer(cont, msgType);
			}
		}

		return cbData;
	}	
	
	private CallbackData getDeviceInfo(short msgType) {
		CallbackData cbData = null;
		// Tries up to three times and stops at the first success, so after the loop cbData holds
		// the last attempt. Each call must return a non-null result.
		for (int i = 0; i < 3; i++) {
			if(DeviceType.isNox2W(getDeviceType()) ||
				DeviceType.isNoxSA(getDeviceType()) ||
				DeviceType.isEW201W(getDeviceType())) {
				cbData = noxManager.deviceOper((byte) 2, (byte) msgType,
						new byte[]{}, 3 * 1000);
			} else {
				cbData=requestServer(msgType);
			}
			if (cbData.isSuccess()) {
				break;
			}
		}

		if (cbData.isSuccess()) {
			DeviceInfo info = new DeviceInfo();
			if(DeviceType.isNox2W(getDeviceType()) ||
				DeviceType.isNoxSA(getDeviceType()) ||
				DeviceType.isEW201W(getDeviceType())) {
				Nox2Packet.DeviceInfoRsp pp = (Nox2Packet.DeviceInfoRsp)cbData.getResult();
				info.setDeviceId(pp.xDeviceInfo.deviceId);
				info.setVersion(pp.xDeviceInfo.versionName);
				cbData.setResult(info);
			} else {
				SocketFrame frame = (SocketFrame) cbData.getResult();
				// The first two content bytes carry the device's own status, separate from the
				// frame status checked in parseRespone.
				int status = ByteUtil.byte2short(frame.getMsgContent(), 0);
				// A non-zero status in the content is reported as -3, so the raw frame is never
				// treated as a DeviceInfo by the callers.
				if (status == 0) {
					int offset = 2;
					if (DeviceType.isZ4TW(getDeviceType()) || DeviceType.isSN913E(getDeviceType())
							|| DeviceType.isEW202W(getDeviceType())) {
						// Some types place the 13-byte id at offset 16 instead of 2. The reader
						// then skips 14 bytes and a 2-byte device type before reading the version.
						// With offset 2 the version is read at 18, and a raw 123 becomes "1.23".
						offset = 16;
					}
					info.setDeviceId(new String(frame.getMsgContent(), offset, 13));
					deviceId = info.getDeviceId();
					offset += 14;
					// device type, not used
					ByteUtil.byte2short(frame.getMsgContent(), offset);
					offset += 2;
					int version = ByteUtil.byte2short(frame.getMsgContent(), offset);
					info.setVersion(String.format("%.2f", 0.01f * version));
					cbData.setResult(info);
				} else {
					cbData.setStatus(StatusCode.FAIL);
				}
			}
		}

		return cbData;
	}
	
	private CallbackData getWiFiStatus() {
		return requestServer((short) 1184);
	}
	
	@Override
	protected void sendFrameList(List<SocketFrame> list) {
		if(mConnectType==ConnectType.BLE){
			byte[] buff;
			for(SocketFrame f:list){
				buff=SocketFrame.frame2Byte(f);
				SdkLog.log(TAG +" sendFrameList--------data:"+Arrays.toString(buff));
				int len=buff.length;
				int offset=0;
				byte[] data;
				// BLE writes are sent in chunks of at most 20 bytes
				do{
					// For example, a 45-byte frame is written as chunks of 20, 20 and 5 bytes, in
					// order, through BleHelper.
					int l=len<20?len:20;
					data=new byte[l];
					System.arraycopy(buff, offset, data, 0, l);
					mBleHelper.sendData(data,this);
					offset+=l;
					len-=l;
				} while(len>0);
			}
		}else{
			// TCP frames are sent by the parent socket code unchanged.
			super.sendFrameList(list);
		}
	}
	
	@Override
	protected void parseRespone(CallbackData cbData, SocketFrame tmp) {
		ByteBuffer buffer = ByteBuffer.wrap(tmp.getMsgContent());
		short status=tmp.getMsgStatus();
		// Only a frame status of 0 counts as success; every other value maps to FAIL.
		if(status==0){
			cbData.setStatus(StatusCode.SUCCESS);
		}else{
			cbData.setStatus(StatusCode.FAIL);
		}
		switch (tmp.getMsgType()) {
		// For 514, 929 and 518 the whole frame is kept, so getDeviceInfo can read the content and
		// its status itself.
		case 514:
			cbData.setResult(tmp);
			break;
		case 929:
			cbData.setResult(tmp);
			break;
		case 518:
			cbData.setResult(tmp);
			break;
		case 1184:
			// The result is the single byte that follows the two-byte status.
			buffer.position(2);
			cbData.setResult(buffer.get());
			break;
		case 1044:
			break;
		// Reads a 14-byte id from offset 2, then the bytes at 16 and 17, but only the byte at 17
		// becomes the result.
		case 1027:
			buffer.position(2);
			int size=14;
			byte[] b1=new byte[size];
			buffer.get(b1, 0, size);
			String deviceId=new String(b1);
			buffer.position(16);
			int sdkVersion=buffer.get();
			byte fwVersion=buffer.get();
			cbData.setResult(fwVersion);
			break;
		case 1028:
			cbData.setResult(tmp.getMsgContent());
			break;
		case 1025:
		case 1026:
			// no imp
			break;
		case 512:
		case 517:
			// For 512 and 517 the frame's gallery value is stored in the static
			// SocketFrame.ChannelID, which all frames share.
			SocketFrame.ChannelID = tmp.getGallery();
			cbData.setResult(status);
			break;
		default:
			cbData.setResult(status);
			break;
		}
	}
	
	private void resultCallback(short key,short status,Object result){
		// Does nothing when no callback is pending for the key, so failures reported after a
		// result was delivered are dropped.
		if(callbacks.containsKey(key)){
			CallbackData cbData=new CallbackData();
			cbData.setCallbackType(key);
			cbData.setStatus(status);
			cbData.setResult(result);
			dataCallback(cbData);
		}
	}
	
	private static boolean isWifiConnected(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true only when the Wi-Fi network info exists and reports connected; mobile data
		// does not count.
		NetworkInfo network = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (network != null && network.isConnected()) {
			return true;
		}
		return false;
	}

	private static String getGatewayIP(Context context) {
		WifiManager wManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dInfo = wManager.getDhcpInfo();
		// Converts the gateway integer from the current DHCP lease to dotted text with
		// StringUtil.int2IP.
		return StringUtil.int2IP(dInfo.gateway);
	}

	@Override
	public IDeviceManager getMaster() {
		return this;
	}

	@Override
	public byte[] getHeartbeatData() {
		// No heartbeat payload is supplied for the configuration link.
		return null;
	}

	@Override
	public CallbackData deviceOper(byte mainType, byte subType, byte[] data, int timeout) {
		return null;
	}

	@Override
	public void deviceOper(byte mainType, byte subType, byte[] data, int timeout, IResultCallback callback) {
		
	}

	@Override
	public void connectDevice(String address, DeviceType deviceType, int timeout) {
		
	}

	@Override
	public void getDeviceVersion(int timeout) {
		
	}

	@Override
	public void getDeviceInfo(int timeout) {
		
	}
}

/*
 * Extends Nox2BManager so the same device can be driven over BLE or over a TCP socket on the local
 * network, chosen by mConnectType. In TCP mode, connectDevice first tries an IP cached in
 * SharedPreferences under the device address. If that fails, it multicasts a JSON scan request
 * naming the device, while a parallel task listens for the reply; the reported IP is then cached
 * and connected to on port 56789. Once connected, sendPurePack sends outgoing packets over BLE or
 * through SocketHelper in 20-byte chunks, and isConnected checks whichever link is current. The
 * singleton registers with SocketHelper on creation and unregisters in release.
 */
package com.pelrerex.sdk.core.nox;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pelrerex.sdk.core.nox.domain.SAWDeviceInfo;
import com.pelrerex.sdk.core.nox.interfs.INoxManager;
import com.pelrerex.sdk.core.nox.util.UDPRespone;
import com.pelrerex.sdk.core.nox.util.UDPUtils;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceManager;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.manager.socket.SocketHelper;
import com.pelrerex.sdk.util.SdkLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;

import org.json.JSONObject;

/**
 * 胶囊睡眠仪2wifi和ble设备
 *
 */
public class NoxSAWManager extends Nox2BManager{
	public static final int STATUS_OK = 0;
	
	private Context mContext;
	private SocketHelper mSocketHelper;
	
	private static NoxSAWManager sManager;
	/**
	 * Milliseconds paused after each socket chunk; for example, a 45-byte packet is sent as three
	 * chunks and takes about 90 ms.
	 */
	protected int mSendDuration = 30;
	protected NoxSAWManager(Context context) {
		super(context);
		mContext = context;
		mSocketHelper = SocketHelper.getInstance();
		// Registers for socket callbacks; release unregisters, so a released instance stops
		// receiving them.
		mSocketHelper.registCallback(this);
	}
	
	public synchronized static NoxSAWManager getInstance(Context context){
		if(sManager == null){
			sManager = new NoxSAWManager(context);
			// A new instance starts with the connect type set to TCP. Later sends
			// then go over the socket.
			sManager.mConnectType=DeviceManager.ConnectType.TCP;
		}
		return sManager;
	}
	
	/**
	 * Read by the multicast scan with hyphens stripped, e.g. "NOX-2" is sent as "NOX2"; if it is
	 * null the scan throws and the catch reports DISCONNECT.
	 */
	public String deviceName;
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	
	public String getDeviceName() {
		return deviceName;
	}
	
	@Override
	public void release() {
		super.release();
		// After the parent's cleanup, the socket is closed with reset false and the callback
		// removed, then the singleton is cleared.
		mSocketHelper.disConnect(false);
		mSocketHelper.unregistCallback(this);
		sManager = null;
	}
	/**
	 * Reset to false by every connect; each later stage checks it and reports DISCONNECT when it
	 * is set.
	 */
	boolean connectStop;
	@Override
	public void connectDevice(final String address, DeviceType deviceType, final int timeout) {
		connectStop = false;
		// While already in TCP mode, a connect that is in progress or established is ignored;
		// coming from BLE always proceeds.
		if(mConnectType == DeviceManager.ConnectType.TCP){
			if(getConnectionState() == CONNECTION_STATE.CONNECTED
					||getConnectionState() == CONNECTION_STATE.CONNECTING){
				return ;
			}
		}
		mConnectType=DeviceManager.ConnectType.TCP;
		callbackState(CONNECTION_STATE.CONNECTING);
		// SocketHelper is pointed at this singleton so its socket events reach this manager.
		mSocketHelper.setMaster(sManager);
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				final SharedPreferences mSp = mContext.getSharedPreferences("pelrerex_sp",
						Context.MODE_PRIVATE);
				// Key is the device address plus a fixed suffix, so each device keeps its own
				// last-known IP; an empty string means none is cached.
				String ip = mSp.getString(address+"nox2_temp_ip", "");
				SdkLog.log(TAG, "缓存ip地址:"+ip);
				if(!TextUtils.isEmpty(ip)){
					// Fast path: if the cached IP connects, the login result decides between
					// CONNECTED and disconnect(true), and the scan is skipped. Otherwise control
					// falls through to the multicast scan.
					mSocketHelper.connect(sManager, ip, 56789);
					if(mSocketHelper.isSocketConnected()){
						boolean rst=login();
						if(rst){//登录成功
							callbackState(CONNECTION_STATE.CONNECTED);
						}else{//登录失败
							disconnect(true);
						}
						return;
					}
				}
				if(mConnectType == DeviceManager.ConnectType.TCP){
					if(!connectStop){
						try {
							
							// Builds {"func":"scan","param":{"devname":...}} carrying the
							// hyphen-free device name.
							JSONObject jsonObject=new JSONObject();
							jsonObject.put("func", "scan");
							JSONObject paramObject=new JSONObject();
							paramObject.put("devname", getDeviceName().replace("-", ""));
							jsonObject.put("param", paramObject);
							final String msg=jsonObject.toString();
							final InetAddress adds = InetAddress.getByName("224.0.1.2"); //使用224.0.1.2作为多播ip
							
							// A socket left over from an earlier scan is dropped, so the new scan
							// starts on its own socket.
							if(mMulticastSocket!=null){
								mMulticastSocket.close();
								mMulticastSocket.disconnect();
								mMulticastSocket=null;
							}
							mMulticastSocket=new MulticastSocket();
							mMulticastSocket.joinGroup(adds);
							mMulticastSocket.setLoopbackMode(false);
							// Listener: waits in 10-second slices until a reply arrives, the
							// timeout passes or the connect type leaves TCP.
							sTheadExecutor.execute(new Runnable() {
								
								@Override
								public void run() {
									long curTime=System.currentTimeMillis();
									UDPRespone res;
									while(true){
										res=UDPUtils.listenMulticast(mContext,mMulticastSocket, 10000);
										if(res!=null){
											break;
										}
										if(mConnectType != DeviceManager.ConnectType.TCP){
											break;
										}
										// timeout is in milliseconds against wall-clock time and
										// is checked only between slices; for example, with
										// timeout 15000 the loop ends after the second empty
										// slice, at about 20 s.
										if(System.currentTimeMillis()-curTime>=timeout){
											break;
										}
									}
									// A reply closes the socket in listenMulticast; a timed-out
									// scan leaves it open for the next slice, so it is closed here.
									if(res==null && mMulticastSocket!=null){
										mMulticastSocket.close();
									}
									// Apart from a successful login, each branch ends with
									// DISCONNECT or disconnect(true).
									if(mConnectType == DeviceManager.ConnectType.TCP){
										if(!connectStop){
											if(res!=null){
												if(res.getRet()==0){//成功
													String ip=res.getInfo().getIp();
													// The discovered IP is committed before connecting,
													// so the next connect takes the fast path; the
													// socket is checked after the 200 ms pauses around
													// connect.
													mSp.edit().putString(address+"nox2_temp_ip", ip).commit();
													SystemClock.sleep(200);
													mSocketHelper.connect(sManager, ip, 56789);
													SystemClock.sleep(200);
													if(mSocketHelper.isSocketConnected()){
														boolean rst=login();
														if(rst){//登录成功
															callbackState(CONNECTION_STATE.CONNECTED);
														}else{//登录失败
															disconnect(true);
														}
													}else{
														disconnect(true);
													}
												}else{
													callbackState(CONNECTION_STATE.DISCONNECT);
												}
											}else{
												callbackState(CONNECTION_STATE.DISCONNECT);
											}
										}else{
											callbackState(CONNECTION_STATE.DISCONNECT);
										}
									}else{
										callbackState(CONNECTION_STATE.DISCONNECT);
									}
								}
							});
							sTheadExecutor.execute(new Runnable() {
								
								@Override
								public void run() {
									// Sender runs alongside the listener. It sends up to three
									// scan datagrams to port 60000, 2 s apart. A round sends
									// nothing once the socket has connected, the multicast socket
									// is closed or the mode has left TCP. An IOException ends the
									// loop.
									for (int i = 0; i < 3; i++) {
										try {
											if (!mSocketHelper.isSocketConnected()) {
												if (!mMulticastSocket.isClosed()) {
													if(mConnectType == DeviceManager.ConnectType.TCP){
														DatagramPacket dp=new DatagramPacket(msg.getBytes(), msg.length(),adds, 60000);
														// A time-to-live of 5 limits how many router hops
														// the datagram may cross.
														mMulticastSocket.setTimeToLive(5);
														mMulticastSocket.send(dp);
														SystemClock.sleep(2000);
													}
												}
											}
										} catch (IOException e) {
											e.printStackTrace();
											break;
										}
									}
								}
							});
						} catch (Exception e) {
							// Every statement that can throw here runs before the two tasks are
							// queued, so DISCONNECT is reported with nothing left running.
							callbackState(CONNECTION_STATE.DISCONNECT);
							e.printStackTrace();
						}
					}else{
						callbackState(CONNECTION_STATE.DISCONNECT);
					}
				}else{
					callbackState(CONNECTION_STATE.DISCONNECT);
				}
			}
		});
	}
	/**
	 * Shared by the connect task, the listener and the sender; replaced at each scan.
	 */
	MulticastSocket mMulticastSocket;
	
	/**
	 * Calls start and returns true; connectDevice treats the return value as the login outcome.
	 */
	public boolean login() {
		start();
		if(mConnectType == DeviceManager.ConnectType.BLE)
		{
		}
		return true;
	}
	
	public void connectDevice(DeviceManager.ConnectType connectType, String params,
			DeviceType deviceType, int timeout) {
		// BLE goes to the parent's connect; any other type goes to this class's TCP connect, which
		// sets mConnectType to TCP.
		if(connectType == DeviceManager.ConnectType.BLE){
			super.connectDevice(params, deviceType, timeout);
		}else{
			connectDevice(params, deviceType, timeout);
		}
	}
	
	@Override
	public void disconnect() {
		disconnect(true);
	}
	
	@Override
	public void disconnect(boolean reset) {
		// Both the BLE link and the socket are torn down, whichever one is active.
		super.disconnect(reset);
		mSocketHelper.disConnect(reset);
	}
	
	@Override
	public void getDeviceInfo(final int timeout) {
		if(!checkBluetoothState((short) 1003)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				CallbackData cbData = requestDevice((byte) 17, timeout);
				// On success the DeviceInfoRsp fields (id, firmware version, BT address, name) are
				// copied into a SAWDeviceInfo that replaces the packet as the result; callback
				// type 1003 is set either way.
				if(cbData.isSuccess()){
					SAWDeviceInfo saw = new SAWDeviceInfo();
					Nox2Packet.DeviceInfoRsp packet = (Nox2Packet.DeviceInfoRsp)cbData.getResult();
					saw.setDeviceId(packet.xDeviceInfo.deviceId);
					saw.setFirmwareVersion(packet.xDeviceInfo.versionName);
					saw.setBtAddress(packet.xDeviceInfo.btAddress);
					saw.setDeviceName(packet.xDeviceInfo.deviceName);
					cbData.setResult(saw);
				}
				cbData.setCallbackType((short) 1003);
				dataCallback(cbData);
			}
		});
	}
	
	/**
	 * ble,wifi检测连接状态与设备通信选择
	 */
	@Override
	public boolean isConnected() {
		if(mConnectType == DeviceManager.ConnectType.BLE){
			return super.isConnected();
		}else if(mConnectType==DeviceManager.ConnectType.TCP){
			return mSocketHelper.isSocketConnected();
		}
		// Any other connect type counts as not connected.
		return false;
	}
	
	@Override
	protected synchronized void sendPurePack(DataPacket packet) {
		SdkLog.log(TAG, "noxSaw发包操作:"+packet);
		// A null packet or buffer is dropped without sending.
		if(packet==null||packet.buffer==null){
			return;
		}
		SdkLog.log(TAG, " sendPurePack connType:"+mConnectType+",pack:"+packet);
		if(mConnectType == DeviceManager.ConnectType.BLE){
			super.sendPurePack(packet);
		}else{
			// Only bytes up to the buffer's limit are sent; ret supplies the length, and chunks
			// are copied from the backing array.
			byte[] bOut = packet.buffer.array();
			byte[] ret = new byte[packet.buffer.limit()];
			System.arraycopy(bOut, 0, ret, 0, ret.length);
			int packLen = 20;
			int startLen = 0;
			int restLen = ret.length - startLen;
			// split into 20-byte chunks
			do{
				byte[] sendByte;
				if (restLen < packLen) {
					sendByte = new byte[restLen];
					System.arraycopy(bOut, startLen, sendByte, 0, restLen);
					startLen += restLen;
					restLen -= restLen;
				} else {
					sendByte = new byte[packLen];
					System.arraycopy(bOut, startLen, sendByte, 0, packLen);
					startLen += packLen;
					restLen -= packLen;
				}
				
				ByteBuffer buf2 = ByteBuffer.wrap(sendByte);
				mSocketHelper.sendByteBuffer2Server(buf2);
				SystemClock.sleep(mSendDuration);
			}while(restLen > 0);
		}
	}
	
	public void wifiConfigSet(final String szSSID,final String szPsk) {
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData cbData = null;
				// Up to five attempts 200 ms apart, stopping at the first success; the last
				// result, success or not, is delivered with type 5031.
				for (int i = 0; i < 5; i++) {
					SdkLog.log(TAG, "wifiConfigSet ==当前szSSID1==："+szSSID);
						Nox2Packet.WifiInfo wifiInfo=new Nox2Packet.WifiInfo(szSSID, szPsk);
						cbData = requestDevice((byte) 37, wifiInfo);
					if (cbData.isSuccess()) {
						break;
					} else {
						SystemClock.sleep(200);
					}
				}
				cbData.setCallbackType((short) 5031);
				dataCallback(cbData);
			}
		});
	}
	
	/**
	 * Blocks the calling thread; returns true only when a response arrives with status 2.
	 */
	public boolean wifiStatusGet(){
		CallbackData cbData = requestDevice((byte) 67);
		Nox2Packet.WifiStatusGetRsp wifiRsp = (Nox2Packet.WifiStatusGetRsp) cbData.getResult();
		if(wifiRsp!=null&&wifiRsp.status==2){
			return true;
		}else{
			return false;
		}
	}
	
	public void updateFireware(float newFirewareVersion, float newSGMVersion, byte sourceType, String url){
		// Versions are sent as hundredths in a short: 1.23 becomes 123, and rounding absorbs float
		// error such as 1.2299999.
		short nFirewareVersion = (short) Math.round(newFirewareVersion * 100);
		short nSGMVersion = (short) Math.round(newSGMVersion*100);
		requestAsycDevice((byte) 81, new Nox2Packet.Nox2WUpdateFirewareReq(nFirewareVersion, nSGMVersion, sourceType,url));
	}
	
	public CallbackData updateStatusGet(){
		// Synchronous query with a fixed 3000 ms timeout; the caller gets the raw CallbackData.
		CallbackData reqData = requestDevice((byte) 79,3000);
		return  reqData;
	}
	
	public void getUpdateStatusGet(final int timeout) {
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Asynchronous form of updateStatusGet; the result is cast to UpdateStatusRsp, set
				// back and delivered with type 5033.
				CallbackData reqData = requestDevice((byte) 79, timeout);
				Nox2Packet.UpdateStatusRsp res = (Nox2Packet.UpdateStatusRsp) reqData.getResult();
				reqData.setCallbackType((short) 5033);
				reqData.setResult(res);
				dataCallback(reqData);
			}
		});
	}
	
	/**
	 * Returns the response's ipPort, or null when the request fails or carries no response.
	 */
	public String wifiIpGet(){
		CallbackData cbData =requestDevice((byte) 78);
		String ipAddress=null;
		if(cbData.isSuccess()){
			Nox2Packet.WifiIpGetRsp wifi = (Nox2Packet.WifiIpGetRsp) cbData.getResult();
			if(wifi!=null){
				ipAddress=wifi.ipPort;
			}
		}
		return ipAddress;
	}
	
	/**
	 * 胶囊sawbleHeart
	 */
	@Override
	public byte[] getHeartbeatData() {
		// Builds a packet with message type 0 and an empty body, fills it with 1 and the sequence
		// from PacketHead, and returns a copy trimmed to the buffer's limit.
		byte packetSeq = DataPacket.PacketHead.getSenquence();
		Nox2Packet heartBeat = new Nox2Packet();
		heartBeat.msg = new Nox2Packet.Nox2PacketBody((byte) 0, new DataPacket.BasePacket());
		heartBeat.fill((byte) 1, packetSeq);
		
		byte[] heartbeat = new byte[heartBeat.buffer.limit()];
		System.arraycopy(heartBeat.buffer.array(), 0, heartbeat, 0, heartbeat.length);
		return heartbeat;
	}
	
	@Override
	public void netSet(INoxManager.NetType type, String ip, int port, String extra) {
		// Runs on the calling thread without a Bluetooth check. The port is narrowed to short, so
		// values above 32767 wrap negative (40000 → -25536) while keeping the same 16 bits.
		CallbackData cbData = requestDevice((byte) 46, new Nox2Packet.NetSetReq(type, ip, (short) port, extra));
		cbData.setCallbackType((short) 5030);
		dataCallback(cbData);
	}
	
}

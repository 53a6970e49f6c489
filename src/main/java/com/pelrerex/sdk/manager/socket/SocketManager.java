/*
 * Abstract socket device manager that turns requests into frames, sends them through the shared
 * SocketHelper and rebuilds incoming bytes into replies. Outgoing calls funnel through
 * sendMsg2Server, which uses sendData to split content into frames, registers the first frame's
 * serial number with mReceiveQueue and sends the frames. It then polls that queue for a reply with
 * the same serial. Incoming bytes arrive via the registered socketCallback in handleData, which
 * buffers them up to an end marker, checks a CRC32 and merges multi-frame messages in mFrame.
 * Completed replies go to mReceiveQueue, server pushes go to parsePost and heartbeats are answered
 * at once. Subclasses fill in parseAck, parseRespone and parsePost.
 */
package com.pelrerex.sdk.manager.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.pelrerex.sdk.constant.StatusCode;
import com.pelrerex.sdk.interfs.IDeviceCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DataPackBlockingQueue;
import com.pelrerex.sdk.manager.DeviceManager;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.SdkLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

public abstract class SocketManager extends DeviceManager implements IDeviceCallback {
	/**
	 * handleData tests each byte against the last byte of this marker and then compares the bytes
	 * before it.
	 */
	private static final byte[] mEndValues = SocketFrame.FRAME_END.getBytes();
	/**
	 * Links request serial numbers to replies: sendData registers a serial with addSendPack,
	 * handleData offers the finished frame under its serial, and sendMsg2Server peeks for it.
	 */
	private DataPackBlockingQueue<SocketFrame> mReceiveQueue;
	/**
	 * Holds at most 1024 bytes of the packet being received; it is replaced after each complete
	 * packet and cleared when it fills up without one.
	 */
	private ByteBuffer receivedBytes;
	/**
	 * Message being assembled; it gains each later frame's content until its frame number reaches
	 * frameCount - 1.
	 */
	private SocketFrame mFrame = null;
	private boolean needLogin = true;
	/**
	 * Registered with the shared helper; it forwards state changes to callbackState and raw bytes
	 * to this manager's handleData.
	 */
	private final IDeviceCallback socketCallback = new IDeviceCallback() {
		@Override
		public void onStateChanged(IDeviceManager deviceManager, CONNECTION_STATE deviceState) {
			callbackState(deviceState);
		}

		@Override
		public void handleData(byte[] data) {
            SocketManager.this.handleData(data);
		}

		@Override
		public IDeviceManager getMaster() {
			return SocketManager.this;
		}
	};

	private SocketHelper mHelper;

    /**
     * Registering the callback here lets data read by the singleton helper reach handleData before
     * any request is sent.
     */
    protected SocketManager() {
		mHelper = SocketHelper.getInstance();
		mHelper.registCallback(socketCallback);
		mReceiveQueue = new DataPackBlockingQueue<SocketFrame>();
	}

	public boolean isNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(boolean needLogin) {
		this.needLogin = needLogin;
	}
   
	
	@Override
	public IDeviceManager getMaster() {
		return this;
	}

	@Override
	public void onStateChanged(IDeviceManager deviceManager, CONNECTION_STATE deviceState) {
		
	}
	
	@Override
	public void release() {
		SocketFrame.ChannelID = 0;
		mHelper.disConnect(false);
		mHelper.unregistCallback(socketCallback);
		mReceiveQueue = null;
	}
	
	@Override
	public void disconnect() {
		disconnect(true);
	}
	
	public void disconnect(boolean fromLocal) {
		SocketFrame.ChannelID = 0;
		mHelper.disConnect(fromLocal);
	}

	@Override
	public void connectDevice(final String deviceId, final int port) {
			SdkLog.log(TAG + " connectDevice----------ip:" + deviceId + ",port:" + port + ",connS:"
					+ mConnectionState);
			if (mConnectionState != CONNECTION_STATE.DISCONNECT) {
				callbackState(mConnectionState);
			} else {
				mConnectType = ConnectType.TCP;
				callbackState(CONNECTION_STATE.CONNECTING);
				sTheadExecutor.execute(new Runnable() {
					@Override
					public void run() {
						mHelper.connect(SocketManager.this, deviceId, port);
					}
				});
			}
	}
	
	/**
	 * Blocking request of type 1028 whose body starts with byte 0x01. It succeeds only when the
	 * reply's first short is 0; the four bytes and short after that are read but not kept.
	 */
	public boolean getSocketAddress() {
		ByteBuffer buffer = ByteBuffer.allocate(1024);
		buffer.put((byte) 0x01);
		buffer.put("".getBytes());
		CallbackData cd = requestServer(toArray(buffer), (short) 1028);
		if(cd.isSuccess()){
			ByteBuffer bb = ByteBuffer.wrap((byte[])cd.getResult());
			if(bb.getShort()==0){
				bb.get();
				bb.get();
				bb.get();
				bb.get();
				bb.getShort();
			
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Waits one second, then sends type 512 with a body of 0x00, the 4-byte userId in ByteBuffer's
	 * big-endian order and the password bytes. A null password is sent as no bytes, and a password
	 * over 1019 bytes makes the 1024-byte buffer throw BufferOverflowException.
	 */
	public boolean loginByUser(int userId,String pw){
		try {
			Thread.sleep(1000);
			if(pw == null){
				pw = "";
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] pwB = pw.getBytes();
		ByteBuffer buffer = ByteBuffer.allocate(1024);
		buffer.put((byte) 0x00);
		buffer.putInt(userId);
		buffer.put(pwB);
		CallbackData cd = requestServer(toArray(buffer), (short) 512);
		SdkLog.log(TAG +" login by user cd:"+cd);
		return cd.isSuccess();
		
	}
	
	/**
	 * Same pattern as loginByUser with type 517: it waits one second and sends 0x00 followed by
	 * the sid bytes, addressed to deviceId. A null sid sends no bytes.
	 */
	public boolean loginBySid(String sid,String deviceId){
		try {
			Thread.sleep(1000);
			if(sid == null){
				sid = "";
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ByteBuffer buffer = ByteBuffer.allocate(1024);
		buffer.put((byte) 0x00);
		buffer.put(sid.getBytes());
		CallbackData cd = requestServer(toArray(buffer), (short) 517,deviceId);
		SdkLog.log(TAG +" login by sid cd:"+cd);
		return cd.isSuccess();
	}

	/**
	 * Copies only the bytes written so far. For example, after put(byte) and putInt, position 5
	 * gives a 5-byte array. It reads buffer.array(), so the buffer must be array-backed, as
	 * ByteBuffer.allocate buffers are.
	 */
	byte[] toArray(ByteBuffer buffer) {
		((Buffer) buffer).limit(buffer.position());
		int len = buffer.limit();
		byte[] datas = new byte[len];

		System.arraycopy(buffer.array(), 0, datas, 0, len);
		return datas;
	}

	@Override
	public CONNECTION_STATE getConnectionState() {
		if(mHelper.isSocketConnected()){
			mConnectionState = CONNECTION_STATE.CONNECTED;
		}else{
			mConnectionState = mHelper.getConnectState();
		}
		return mConnectionState;
	}

	protected void sendFrameList(List<SocketFrame> sendList) {
		for (SocketFrame socketFrame : sendList) {
			mHelper.sendByteBuffer2Server(ByteBuffer.wrap(SocketFrame.frame2Byte(socketFrame)));
		}
	}
	
	/**
	 * Asynchronous requests use msgForm 2 and default deviceType 0; the result reaches
	 * dataCallback on the executor thread instead of being returned.
	 */
	public void requestServerAync(byte[] content, short msgType) {
		requestServerAync(content, msgType,(short)0);
	}
	
	public void requestServerAync(byte[] content, short msgType, String deviceId) {
		requestServerAync(content, msgType,(short)0, deviceId);
	}
	
	public void requestServerAync(short msgType) {
		requestServerAync(new byte[0], msgType,(short)0);
	}
	
	public void requestServerAync(short msgType, String deviceId) {
		requestServerAync(new byte[0], msgType,(short)0, deviceId);
	}

	public void requestServerAync(byte[] content, short msgType, short deviceType) {
		sendMsg2ServerSync(content, (byte) 2, msgType,deviceType);
	}
	
	public void requestServerAync(byte[] content, short msgType, short deviceType, String deviceId) {
		sendMsg2ServerSync(content, (byte) 2, msgType,deviceType, deviceId);
	}

	/**
	 * Blocking requests use msgForm 2; overloads default deviceType to 0 and deviceId to "".
	 */
	public CallbackData requestServer(byte[] content, short msgType) {
		return requestServer(content, msgType, (short)0);
	}
	
	public CallbackData requestServer(byte[] content, short msgType, String deviceId) {
		return requestServer(content, msgType, (short)0, deviceId);
	}
	
	public CallbackData requestServer(short msgType) {
		return requestServer(new byte[0], msgType, (short)0);
	}
	
	public CallbackData requestServer(short msgType, String deviceId) {
		return requestServer(new byte[0], msgType, (short)0, deviceId);
	}
	
	public CallbackData requestServer(short msgType, short deviceType) {
		return requestServer(new byte[0], msgType, deviceType);
	}
	
	public CallbackData requestServer(short msgType, short deviceType, String deviceId) {
		return requestServer(new byte[0], msgType, deviceType, deviceId);
	}

	public CallbackData requestServer(byte[] content, short msgType, short deviceType) {
		return requestServer(content, msgType, deviceType, "");
	}

	public CallbackData requestServer(byte[] content, short msgType, short deviceType, String deviceId) {
		return sendMsg2Server(content, (byte) 2, msgType,deviceType, deviceId);
	}
	
	
	/**
	 * Posts use msgForm 1 and fixed msgType 0x100; postServer(short ...) sends the given msgType
	 * as 2 bytes of content.
	 */
	public void postServerAync(byte[] content) {
		postServerAync(content,(short)0);
	}
	
	public void postServerAync(byte[] content,short deviceType) {
		sendMsg2ServerSync(content, (byte) 1, (short) 0x100,deviceType);
	}
	
	public CallbackData postServer(short msgType) {
		return postServer(msgType,(short)0);
	}
	
	public CallbackData postServer(short msgType,short deviceType) {
		return postServer(msgType,deviceType,"");
	}

	public CallbackData postServer(short msgType,short deviceType, String deviceId) {
		return sendMsg2Server(ByteUtil.short2byte(msgType), (byte) 1, (short) 0x100,deviceType, deviceId);
	}
	
	public CallbackData postServer(byte[] content) {
		return postServer(content,(short)0);
	}
	
	public CallbackData postServer(byte[] content,short deviceType) {
		return postServer(content,deviceType,"");
	}

	public CallbackData postServer(byte[] content,short deviceType, String deviceId) {
		return sendMsg2Server(content, (byte) 1, (short) 0x100,deviceType, deviceId);
	}
	
	public void sendMsg2ServerSync(final byte[] content, final byte msgForm, final short msgType, final short deviceType) {
		sendMsg2ServerSync(content, msgForm, msgType,deviceType, "");
	}

	/**
	 * Runs the blocking sendMsg2Server on sTheadExecutor and passes its CallbackData to
	 * dataCallback.
	 */
	public void sendMsg2ServerSync(final byte[] content, final byte msgForm, final short msgType,final short deviceType,
			final String deviceId) {
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData cd = sendMsg2Server(content, msgForm, msgType, deviceType,deviceId);
				dataCallback(cd);
			}
		});
	}

	@Override
	public boolean isConnected() {
		return mHelper.isSocketConnected();
	}
	
	/**
	 * Returns a CallbackData typed with msgType. A reply's first two content bytes are a status
	 * code: 0 sets SUCCESS and dispatches on frame type (0 to parseAck, 3 to parseRespone, 1 to
	 * parsePost), and any other value becomes the status. It polls every 10 ms for up to 3000 ms,
	 * so a reply after 50 ms is found on about the sixth peek. An exception leaves whatever status
	 * was already set.
	 */
	public CallbackData sendMsg2Server(byte[] content, byte msgForm, short msgType, short deviceType, String deviceId) {
		CallbackData cd = new CallbackData();
		cd.setCallbackType(msgType);
		try {
			SocketFrame frame = null;
			if (isConnected()) {
				int sCode = sendData(content, msgForm, msgType, deviceType, deviceId);
				long startTime = System.currentTimeMillis();
				while (true) {
					frame = mReceiveQueue.peek(sCode);
					if (frame != null) {
						short code = ByteUtil.byte2short(frame.getMsgContent(), 0);
						if (code == 0) {
							cd.setStatus(StatusCode.SUCCESS);
							byte unicastCtrl = frame.getType();
							switch (unicastCtrl) {
							case 0:
								parseAck(cd, frame);
								break;
							case 3:
								parseRespone(cd, frame);
								break;
							case 1:
								parsePost(frame);
								break;
							default:
								break;
							}
						} else {
							cd.setStatus(code);
						}
						break;
					}
					if ((System.currentTimeMillis() - startTime) >= 3000) {// 超时时间 3秒
						cd.setStatus(StatusCode.TIMEOUT);
						break;
					}
					SystemClock.sleep(10);
				}
			} else {
				cd.setStatus(StatusCode.DISCONNECT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cd;
	}
	
	/**
	 * Groups the login-related types used above (1028, 512, 517) together with 928.
	 */
	private boolean isLoginCmd(short msgType){
		return msgType == 1028 || 
				msgType == 512 ||
				msgType == 517 ||
				msgType == 928;
	}

	/**
	 * No-op hooks for subclasses; sendMsg2Server and handleData call them with the completed
	 * frame.
	 */
	protected void parseAck(CallbackData cd, SocketFrame frame){
		
	}
	
	protected void parseRespone(CallbackData cd, SocketFrame frame){
		
	}
	
	protected void parsePost(SocketFrame frame){
		
	}

	/**
	 * Tries to reconnect only for TCP links. The first frame's serial is registered before any
	 * frame is sent, so a fast reply can still be matched. It returns 0 when not connected or when
	 * no frames were created.
	 */
	private int sendData(byte[] context, byte msgForm, short msgType, short deviceType, String deviceId) {
		SdkLog.log(TAG + " putMsg2Server type:" + msgForm + ",msgType:" + msgType + ",msg:"
				+ Arrays.toString(context) + ",deviceType:" + deviceType + ",connS:"
				+ isConnected());
		if (!isConnected()) {
			if(mConnectType == ConnectType.TCP){
				mHelper.connect(this);
			}
		}
		short sCode = 0;
		try {
			if(isConnected()){
				List<SocketFrame> sendList = SocketFrame.createFrames(context, msgForm, deviceType, msgType, deviceId);
				if(sendList.size()>0){
					SocketFrame frame = sendList.get(0);
					sCode = frame.getSerailNo() ;	
					mReceiveQueue.addSendPack(sCode);
				}
				sendFrameList(sendList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sCode;
	}
	
	/**
	 * Builds an 18-byte post: the 2-byte command 66, the ssid bytes, then the 2-byte attend value,
	 * with unused tail bytes left zero. For example, a 6-byte ssid puts attend at bytes 8–9. An
	 * ssid over 14 bytes does not fit and arraycopy throws. Nothing is sent if the socket check
	 * fails.
	 */
	public void attendDeviceNetWork(String ssid,short attend){
		boolean flag = checkSocketConnectState((short) 256, (short) 66);
		if(!flag){
			return;
		}
		byte[] reqBytes = new byte[18];
		byte[] ssidBytes = ssid.getBytes();
		System.arraycopy(ByteUtil.short2byte((short) 66), 0, reqBytes, 0, 2);
		System.arraycopy(ssidBytes, 0, reqBytes, 2, ssidBytes.length);
		System.arraycopy(ByteUtil.short2byte(attend), 0, reqBytes, 2+ssidBytes.length, 2);
		
		postServerAync(reqBytes);
	}
	
	/**
	 * Builds a 21-byte post: command 32, the url bytes, the 2-byte pid, the low byte of version,
	 * then the 2-byte deviceType. A 10-byte url puts pid at 12–13, version at 14 and deviceType at
	 * 15–16. A url over 14 bytes does not fit.
	 */
	public void updateFireware(String url,short deviceType,short pid,int version){
		boolean flag = checkSocketConnectState((short) 256, (short) 32);
		if(!flag){
			return;
		}
		byte[] reqBytes = new byte[21];
		System.arraycopy(ByteUtil.short2byte((short) 32), 0, reqBytes, 0, 2);
		byte[] urlBytes = url.getBytes();
		System.arraycopy(urlBytes, 0, reqBytes, 2, urlBytes.length);
		System.arraycopy(ByteUtil.short2byte(pid), 0, reqBytes, 2+urlBytes.length, 2);
		reqBytes[4+urlBytes.length] = (byte)version;
		System.arraycopy(ByteUtil.short2byte(deviceType), 0, reqBytes, 5+urlBytes.length, 2);
		
		postServerAync(reqBytes);
	}

	@Override
	public void handleData(byte[] data) {
		int len = data == null ? 0 : data.length;
		if (receivedBytes == null) {
			receivedBytes = ByteBuffer.allocate(1024);
		}
		for (int i = 0; i < len; i++) {
			byte dt = data[i];
			if (!receivedBytes.hasRemaining()) {
				// no end marker within one packet's space; start over
				((Buffer) receivedBytes).clear();
			}
			receivedBytes.put(dt);
			// a packet ends with the end marker; the 8 bytes before its end hold the CRC32 and the marker
			if (dt == mEndValues[mEndValues.length - 1]) {
				boolean isFull = false;
				// Only the bytes inside the current chunk are compared with the marker, so this
				// requires at least marker-length bytes up to index i.
				if (i >= mEndValues.length - 1) {
					isFull = true;
					for (int k = 1; k < mEndValues.length; k++) {
						if (data[i - k] != mEndValues[mEndValues.length - 1 - k]) {
							isFull = false;
							break;
						}
					}
				}
				if (isFull) {
					int pos = receivedBytes.position();
					byte[] dataFull = new byte[pos];
					System.arraycopy(receivedBytes.array(), 0, dataFull, 0, pos);
					CRC32 crc = new CRC32();
					// A packet of 8 or fewer bytes cannot hold content plus CRC; the buffer is
					// dropped and the rest of this chunk is skipped.
					if(pos<=8){
						receivedBytes = null;
						break;
					}
					// The CRC covers every byte except the last 8. It is compared as unsigned with
					// the int stored at pos - 8; for pos 40 that is bytes 0–31 against the value
					// at 32.
					crc.update(dataFull, 0, pos - 8);
					if (crc.getValue() == ((long) ByteUtil.byte2Int(dataFull, pos - 8) & 0xffffffffl)) {//校验成功
						receivedBytes = ByteBuffer.allocate(1024);
						// ---------------------解析数据
						SocketFrame frame = SocketFrame.byte2Frame(dataFull);
						if (mFrame == null || frame.getFrameNum() == 0) {
							// 接收到第1帧或者的帧数从0开始（首帧），则保存当前数据帧mFrame
							mFrame = frame;
						} else {
							// 用于判断最后一帧数据，也可以用于判断多帧数据出现丢失时的处理
							if (mFrame != null && (mFrame.getFrameNum() < (mFrame.getFrameCount() - 1))) {
								// 拼接数据
								byte[] tmp = new byte[mFrame.getMsgContent().length + frame.getMsgContent().length];
								System.arraycopy(mFrame.getMsgContent(), 0, tmp, 0, mFrame.getMsgContent().length);
								System.arraycopy(frame.getMsgContent(), 0, tmp, mFrame.getMsgContent().length,
										frame.getMsgContent().length);
								// Keeping the latest frame number makes the completion test below
								// work. For example, with frameCount 3, frames 0, 1 and 2 give 2 +
								// 1 == 3.
								mFrame.setFrameNum(frame.getFrameNum());
								mFrame.setMsgContent(tmp);
							} else {
								mFrame = frame;
							}
						}

						if ((mFrame.getFrameNum() + 1) == mFrame.getFrameCount()) {// 多帧或单帧解析完成
							// Type 1 frames are server pushes: msgType 0 is answered with a
							// heartbeat frame carrying the same serial, and others go to
							// parsePost. Every other type is queued for the waiting
							// sendMsg2Server.
							if (mFrame.getType() == 1) {
								if (mFrame.getMsgType() == 0) {
									// 心跳
									List<SocketFrame> frameList = SocketFrame.getResponeHeartFrames(mFrame.getSerailNo());
									sendFrameList(frameList);
								} else {
									parsePost(mFrame);
								}
							} else {
								mReceiveQueue.offer(mFrame, mFrame.getSerailNo());
							}
						}

					} else {//校验失败
						// A CRC mismatch discards the whole packet.
						receivedBytes = ByteBuffer.allocate(1024);
					}

				}
			}
		}

	}

	public boolean checkSocketConnectState(short type) {
		return checkSocketConnectState(type, (short) 0);
	}

	public boolean checkSocketConnectState(short type, short flag) {
		return checkSocketConnectState(null, type, flag, null);
	}

	/**
	 * With a null context the network check passes, so only the socket is tested. On failure the
	 * caller's type, flag and result are reported with DISCONNECT through dataCallback.
	 */
	public boolean checkSocketConnectState(Context context, short type, short flag, Object result) {
		boolean flagNetwork = checkNetworkState(context, type, flag, result);
		if(!flagNetwork){
			return false;
		}
		if (mHelper == null || !mHelper.isSocketConnected()) {
			CallbackData cd = new CallbackData();
			cd.setCallbackType(type);
			cd.setNotifyType(flag);
			cd.setResult(result);
			cd.setStatus(StatusCode.DISCONNECT);
			dataCallback(cd);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Checks the network only when a context is given, and reports status -4 through dataCallback
	 * when it is unavailable.
	 */
	public boolean checkNetworkState(Context context, short type, short flag, Object result) {
		if (context != null) {
			if (!isNetworkConnected(context)) {
				CallbackData cd = new CallbackData();
				cd.setCallbackType(type);
				cd.setNotifyType(flag);
				cd.setResult(result);
				cd.setStatus((short) -4);
				dataCallback(cd);
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true only when there is an active network and it is available; a null context gives
	 * false.
	 */
	protected boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager conMan = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetwork = conMan.getActiveNetworkInfo();
			if (mNetwork != null) {
				return mNetwork.isAvailable();
			}
		}
		return false;
	}
	
}

/*
 * Routes one device manager's traffic over the helper returned by BleHelper.getInstance. The
 * constructor registers a forwarding callback, and each change to CONNECTED starts a writer thread
 * that drains a bounded send queue and writes each packet in chunks of at most 20 bytes. Blocking
 * request and post calls build a packet through the subclass's buildDataPacket, register its
 * sequence in mReceiveDataPack, queue it, and poll every 10 ms until a reply with that sequence
 * appears or the timeout passes. The async variants run the same path on sTheadExecutor and hand
 * the result to dataCallback. mWaitSendQueue is created only in start, so queued sends rely on an
 * earlier CONNECTED state change.
 */
package com.pelrerex.sdk.manager.ble;

import android.content.Context;
import android.os.SystemClock;

import com.pelrerex.sdk.constant.StatusCode;
import com.pelrerex.sdk.interfs.IBleScanCallback;
import com.pelrerex.sdk.interfs.IDeviceCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DataPackBlockingQueue;
import com.pelrerex.sdk.manager.DeviceManager;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.FrameType;
import com.pelrerex.sdk.manager.ble.DataPacket.BasePacket;
import com.pelrerex.sdk.manager.ble.DataPacket.BaseRspPack;
import com.pelrerex.sdk.manager.ble.DataPacket.BaseUpdateSummary;
import com.pelrerex.sdk.manager.ble.DataPacket.UpdateDetail;
import com.pelrerex.sdk.util.SdkLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class BleManager extends DeviceManager implements IDeviceCallback {

	/**
	 * Reply store keyed by packet sequence: sendPacket registers a sequence with addSendPack and
	 * then peeks for it. Nothing in this class adds replies to it.
	 */
	protected final DataPackBlockingQueue<DataPacket> mReceiveDataPack = new DataPackBlockingQueue<DataPacket>();
	/**
	 * Created with capacity 100 in start. offer does not block, so a packet is dropped when the
	 * queue is full.
	 */
	private BlockingQueue<DataPacket> mWaitSendQueue;
	private Thread mWriteThread;
	private Context mContext;
	private BleHelper mBleHelper;

	/**
	 * Forwards helper events to this manager. It is registered in the constructor and unregistered
	 * in release.
	 */
	private final IDeviceCallback bleCallback = new IDeviceCallback() {
		@Override
		public IDeviceManager getMaster() {
			return BleManager.this;
		}

		@Override
		public void handleData(byte[] data) {
			BleManager.this.handleData(data);
		}

		@Override
		public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
			BleManager.this.onStateChanged(manager, state);
		}

	};

	protected BleManager(Context context) {
		mContext = context;
		mBleHelper = BleHelper.getInstance(mContext);
		mBleHelper.registListener(bleCallback);
	}

	public boolean scanBleDevice(IBleScanCallback callback) {
		return mBleHelper.scanBleDevice(callback);
	}

	public boolean scanBleDevice(int scanTime, IBleScanCallback callback) {
		return mBleHelper.scanBleDevice(scanTime, callback);
	}

	public void stopScan() {
		mBleHelper.stopScan();
	}

	public void stopScan(boolean isCallback) {
		mBleHelper.stopScan(isCallback);
	}

	/**
	 * When Bluetooth is off, NOT_ENABLE is reported through dataCallback, not through the given
	 * callback, and the helper is not called.
	 */
	public void setMtu(int mtu, IResultCallback callback) {
		if (!isBluetoothOpen()) {
			CallbackData cbData = new CallbackData();
			cbData.setCallbackType(METHOD_SET_MTU);
			cbData.setStatus(StatusCode.NOT_ENABLE);
			dataCallback(cbData);
			return;
		}
		mBleHelper.setMtu(mtu, callback);
	}

	public void start() {
		SdkLog.log(TAG + " start----------");
		// Each start makes a new queue, so packets still waiting in the old queue are discarded.
		// The previous writer is interrupted so that only one thread drains the queue.
		mWaitSendQueue = new ArrayBlockingQueue<DataPacket>(100);
		if (mWriteThread != null) {
			mWriteThread.interrupt();
		}
		mWriteThread = new Thread(mSendRunable);
		mWriteThread.start();
	}

	private Runnable mSendRunable = new Runnable() {

		@Override
		public void run() {
			// If the link is already down when the thread starts, the loop never runs. The 10 ms
			// poll means the connection and interrupt flag are rechecked at least every 10 ms
			// between writes.
			boolean isRunning = isConnected();
			while (isRunning) {
				try {
					DataPacket pack = mWaitSendQueue.poll(10, TimeUnit.MILLISECONDS);
					if (pack != null) {
						sendPurePack(pack);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Restores the interrupt flag that poll cleared, so the loop condition below
					// ends the thread.
					Thread.currentThread().interrupt();
				}
				isRunning = isConnected() && !Thread.currentThread().isInterrupted();
			}
		}
	};

	@Override
	public void release() {
		mBleHelper.unRegistListener(bleCallback);
		disconnect(false);
	}

	/**
	 * Reports NOT_ENABLE or DISCONNECT to dataCallback under the given type. The protected
	 * overload does the same checks silently.
	 */
	public boolean checkBluetoothState(short callbackDataType) {
		return checkBluetoothState(callbackDataType, true);
	}

	protected boolean checkBluetoothState() {
		return checkBluetoothState((short) 0, false);
	}

	private boolean checkBluetoothState(short callbackDataType, boolean callback) {
		if (!isBluetoothOpen()) {
			if (callback) {
				CallbackData cbData = new CallbackData();
				cbData.setCallbackType(callbackDataType);
				cbData.setStatus(StatusCode.NOT_ENABLE);
				dataCallback(cbData);
			}
			return false;
		}

		if (!isConnected()) {
			if (callback) {
				CallbackData cbData = new CallbackData();
				cbData.setCallbackType(callbackDataType);
				cbData.setStatus(StatusCode.DISCONNECT);
				dataCallback(cbData);
			}
			return false;
		}
		return true;
	}

	@Override
	public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
		if (state == CONNECTION_STATE.CONNECTED) {
			// The writer thread is started before listeners hear CONNECTED, so sends they make in
			// response are drained.
			start();
		}
		callbackState(state);
	}

	public CallbackData requestDevice(byte cmd) {
		// Default timeout is 3000 ms.
		return requestDevice(cmd, 3000);
	}

	public CallbackData requestDevice(byte cmd, int timeout) {
		return requestDevice(cmd, new BasePacket(), timeout);
	}

	public CallbackData requestDevice(byte cmd, BasePacket packet) {
		return requestDevice(cmd, packet, 3000);
	}

	public CallbackData requestDevice(byte cmd, BasePacket packet, int timeout) {
		return sendDevice(FrameType.REQUEST, cmd, packet, timeout);
	}

	public CallbackData postDevice(byte cmd) {
		return postDevice(cmd, new BasePacket());
	}

	public CallbackData postDevice(byte cmd, BasePacket packet) {
		return postDevice(cmd, packet, 3000);
	}

	public CallbackData postDevice(byte cmd, BasePacket packet, int timeout) {
		return sendDevice(FrameType.POST, cmd, packet, timeout);
	}

	/**
	 * Written straight away on the calling thread. It skips the queue, has no connection check and
	 * waits for no reply.
	 */
	public void ackDevice(byte cmd, byte subcmd, short sequence, BasePacket packet) {
		sendDevice(FrameType.ACK, cmd, subcmd, sequence, packet);
	}

	public void postAsycDevice(byte cmd) {
		postAsycDevice(cmd, new BasePacket());
	}

	public void requestAsycDevice(byte cmd) {
		requestAsycDevice(cmd, new BasePacket());
	}

	public void requestAsycDevice(final byte cmd, final BasePacket packet) {
		// The result, including TIMEOUT or DISCONNECT, is delivered through dataCallback from the
		// executor thread.
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData callbackData = sendDevice(FrameType.REQUEST, cmd, packet);
				dataCallback(callbackData);
			}
		});
	}

	public void requestPureDevice(byte cmd) {
		requestPureDevice(cmd, new BasePacket());
	}

	public void requestPureDevice(byte cmd, BasePacket packet) {
		// Writes on the calling thread without queueing or waiting for a reply. Through
		// sendPureDevice it does nothing when disconnected.
		sendPureDevice(FrameType.REQUEST, cmd, packet);
	}

	public void postAsycDevice(final byte cmd, final BasePacket packet) {
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData callbackData = sendDevice(FrameType.POST, cmd, packet);
				dataCallback(callbackData);
			}
		});
	}

	protected CallbackData sendDevice(byte cmdType, byte cmd, BasePacket packet) {
		return sendDevice(cmdType, cmd, packet, 3000);
	}

	protected CallbackData sendDevice(byte cmdType, byte cmd, BasePacket packet, int timeout) {
		DataPacket dataPacket = buildDataPacket(cmdType, cmd, packet);
		return sendPacket(dataPacket, timeout);
	}

	protected void sendDevice(byte cmdType, byte cmd, byte subcmd, short sequence, BasePacket packet) {
		DataPacket dataPacket = buildDataPacket(cmdType, cmd, subcmd, sequence, packet);
		sendPurePack(dataPacket);
	}

	protected void sendPureDevice(byte cmdType, byte cmd, BasePacket packet) {
		if (isConnected()) {
			DataPacket dataPacket = buildDataPacket(cmdType, cmd, packet);
			sendPurePack(dataPacket);
		}
	}

	@Override
	public boolean isConnected() {
		// Counts as connected only when the helper is connected to this manager's own address.
		// Otherwise the state is forced to DISCONNECT before super reads it.
		if (!(mBleHelper.isConnected() && mBleHelper.getBtAddress().equals(getAddress()))) {
			mConnectionState = CONNECTION_STATE.DISCONNECT;
		}
		return super.isConnected();
	}

	/**
	 * Blocks the caller for up to timeout ms, sleeping 10 ms between peeks, so 3000 gives about
	 * 300 checks. A timeout of 0 is treated as 3000. Status is SUCCESS only when the reply content
	 * is a BaseRspPack with rspCode 0. A reply with any other content gives FAIL with a null
	 * result.
	 */
	public CallbackData sendPacket(DataPacket pack, int timeout) {
		CallbackData cbData = new CallbackData();
		cbData.setCallbackType(pack.msg.type);
		cbData.setMsgType(pack.msg.type);
		if (isConnected()) {
			if (timeout == 0) {
				timeout = 3000;
			}
			// The sequence is registered before the packet is queued, so it is already registered
			// when the writer can send it.
			mReceiveDataPack.addSendPack(pack.head.senquence);
			mWaitSendQueue.offer(pack);
			long startTime = System.currentTimeMillis();
			while (true) {
				DataPacket packet = mReceiveDataPack.peek(pack.head.senquence);
				if (packet != null) {
					cbData.setData(packet.msg.getPacketBody());
					BaseRspPack rspPack = null;
					if (packet.msg.content instanceof BaseRspPack) {
						rspPack = (BaseRspPack) packet.msg.content;
					}
					if (rspPack != null && rspPack.rspCode == 0) {
						cbData.setStatus(StatusCode.SUCCESS);
					} else {
						cbData.setStatus(StatusCode.FAIL);
					}
					cbData.setResult(rspPack);
					return cbData;
				} else {
					if (System.currentTimeMillis() - startTime >= timeout) {
						cbData.setStatus(StatusCode.TIMEOUT);
						return cbData;
					} else {
						SystemClock.sleep(10);
					}
				}
			}
		} else {
			cbData.setStatus(StatusCode.DISCONNECT);
			return cbData;
		}
	}

	/**
	 * Chunks are taken from the backing array, starting at index 0 and ending at limit. For a
	 * limit of 45 the writes are 20, 20 and 5 bytes. A limit of 0 still makes one zero-length
	 * write.
	 */
	protected void sendPurePack(DataPacket pack) {
		if (pack == null || pack.buffer == null) {
			return;
		}

		// BLE writes are split into chunks of at most 20 bytes
		byte[] packet = pack.buffer.array();
		int startPos = 0;
		int packLen = pack.buffer.limit() - startPos, subLen = 0;
		if (packLen < 20) {
			subLen = packLen;
		} else {
			subLen = 20;
		}

		do {
			byte[] sub = new byte[subLen];
			System.arraycopy(packet, startPos, sub, 0, subLen);
			mBleHelper.sendData(sub, this);
			packLen -= subLen;
			startPos += subLen;
			if (packLen > 0) {
				subLen = packLen < 20 ? packLen : 20;
			}
		} while (packLen > 0);
	}

	public boolean isBluetoothOpen() {
		return mBleHelper.isBluetoothOpen();
	}

	public boolean isSupportBle() {
		return mBleHelper.isSupportBle();
	}

	@Override
	public final void connectDevice(String address, int connectType) {
		connectDevice(address, null, connectType);
	}

	@Override
	public void connectDevice(String address, DeviceType type, int connectType) {
		SdkLog.log(TAG + " connectDevice connS:" + getConnectionState() + ",address:" + address);
		if (!isBluetoothOpen()) {
			callbackState(CONNECTION_STATE.DISCONNECT);
			return;
		}
		mConnectType = DeviceManager.ConnectType.BLE;
		this.address = address;
		setDeviceType(type);
		if (isConnected()) {
			callbackState(CONNECTION_STATE.CONNECTED);
			return;
		}
		disconnect(mBleHelper.getMaster(), false);
		boolean res = mBleHelper.connectDevice(address, connectType, this);
		SdkLog.log(TAG + " connectDevice res:" + res);
		if (!res) {
			callbackState(CONNECTION_STATE.DISCONNECT);
		}
	}

	@Override
	public void disconnect() {
		disconnect(true);
	}

	public void disconnect(boolean isCallback) {
		disconnect(this, isCallback);
	}

	/**
	 * Interrupting the writer ends its loop at the next check. Clearing the queue drops unsent
	 * packets.
	 */
	public void disconnect(DeviceManager master, boolean isCallback) {
		mBleHelper.disconnect(master, isCallback);
		if (mWriteThread != null) {
			mWriteThread.interrupt();
		}
		mWriteThread = null;
		if (mWaitSendQueue != null) {
			mWaitSendQueue.clear();
		}
	}

	@Override
	public IDeviceManager getMaster() {
		return this;
	}

	@Override
	public abstract void getDeviceVersion(int timeout);

	public abstract void sendUpdateDetail(UpdateDetail updateDetail, int timeout);

	public abstract boolean sendUpdateDetailSync(UpdateDetail updateDetail, int timeout);

	public abstract void sendUpdateSummary(BaseUpdateSummary summary, int timeout);

	public abstract boolean sendUpdateSummarySync(BaseUpdateSummary summary, int timeout);

	/**
	 * Subclasses define the framing. The packet must carry the head.senquence and msg.type that
	 * sendPacket reads and the buffer that sendPurePack writes.
	 */
	public abstract DataPacket buildDataPacket(byte pType, byte command, byte sub_Command, short sequence,
			BasePacket content);

	public abstract DataPacket buildDataPacket(byte protocolType, byte cmd, BasePacket data);

}

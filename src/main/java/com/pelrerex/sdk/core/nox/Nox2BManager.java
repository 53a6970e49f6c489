package com.pelrerex.sdk.core.nox;

import android.content.Context;

import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.FrameType;
import com.pelrerex.sdk.manager.ble.BleManager;
import com.pelrerex.sdk.manager.ble.DataPacket;

import java.nio.ByteBuffer;

/**
 * Nox 2 device over BLE, in Nox2Packet frames. WiFiConfigHelper drives the Wi-Fi setup of Nox 2W,
 * Nox SA and EW201W devices through it (connectDevice, then deviceOper).
 */
public class Nox2BManager extends BleManager {

	private static Nox2BManager sManager;
	private final ByteBuffer mReceived = ByteBuffer.allocate(1024);

	protected Nox2BManager(Context context) {
		super(context);
	}

	/**
	 * synchronized so that two threads cannot each build a manager. The context from the first
	 * call is the one kept.
	 */
	public synchronized static Nox2BManager getInstance(Context context) {
		if (sManager == null) {
			sManager = new Nox2BManager(context);
		}
		return sManager;
	}

	@Override
	public void release() {
		super.release();
		// The next getInstance builds a new manager with the context passed at that time.
		sManager = null;
	}

	/**
	 * Sends subType as the command with data as content, in a frame of type mainType, and waits
	 * up to timeout ms for the reply.
	 */
	@Override
	public CallbackData deviceOper(byte mainType, byte subType, byte[] data, int timeout) {
		return sendDevice(mainType, subType, new Nox2Packet.RawReq(data), timeout);
	}

	@Override
	public void deviceOper(final byte mainType, final byte subType, final byte[] data, final int timeout,
			final IResultCallback callback) {
		// The callback, when one is given, runs on the executor thread, not on the caller's.
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData cbData = deviceOper(mainType, subType, data, timeout);
				if (callback != null) {
					callback.onResultCallback(cbData);
				}
			}
		});
	}

	/** Reports the DeviceInfoRsp as METHOD_DEVICE_INFO_GET. */
	@Override
	public void getDeviceInfo(final int timeout) {
		// With Bluetooth not ready, this returns without starting a request.
		if (!checkBluetoothState(METHOD_DEVICE_INFO_GET)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData cbData = requestDevice(Nox2Packet.CMD_DEVICE_INFO, timeout);
				cbData.setCallbackType(METHOD_DEVICE_INFO_GET);
				dataCallback(cbData);
			}
		});
	}

	/** Reports the firmware version name as METHOD_DEVICE_VERSION_GET. */
	@Override
	public void getDeviceVersion(final int timeout) {
		if (!checkBluetoothState(METHOD_DEVICE_VERSION_GET)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData cbData = requestDevice(Nox2Packet.CMD_DEVICE_INFO, timeout);
				// Only a successful result is replaced by the version name. A failed one is passed
				// on unchanged.
				if (cbData.isSuccess()) {
					cbData.setResult(((Nox2Packet.DeviceInfoRsp) cbData.getResult()).xDeviceInfo.versionName);
				}
				cbData.setCallbackType(METHOD_DEVICE_VERSION_GET);
				dataCallback(cbData);
			}
		});
	}

	/**
	 * Collects notified bytes until a whole packet is in; a reply is handed to the request waiting
	 * on its sequence. A packet that fails its CRC is dropped.
	 */
	@Override
	public synchronized void handleData(byte[] data) {
		for (byte b : data) {
			// Once 1024 bytes are in without a whole packet, they are dropped and the next byte is
			// taken as the start of a new packet.
			if (!mReceived.hasRemaining()) {
				mReceived.clear();
			}
			mReceived.put(b);
			// The packet length is read from the head, so it is checked only once the whole head
			// is in.
			if (mReceived.position() >= Nox2Packet.HEAD_SIZE
					&& mReceived.position() == Nox2Packet.packetLength(mReceived.array())) {
				byte[] whole = new byte[mReceived.position()];
				System.arraycopy(mReceived.array(), 0, whole, 0, whole.length);
				mReceived.clear();
				Nox2Packet packet = Nox2Packet.parse(whole);
				// A packet that does not parse, or is not a response, is dropped without any reply
				// being handed on.
				if (packet != null && packet.head.frameType == FrameType.RESPONSE) {
					mReceiveDataPack.offer(packet, packet.head.senquence);
				}
			}
		}
	}

	@Override
	public DataPacket buildDataPacket(byte protocolType, byte cmd, DataPacket.BasePacket data) {
		return buildDataPacket(protocolType, cmd, (byte) 0, DataPacket.PacketHead.getSenquence(), data);
	}

	/** Nox 2 frames carry no sub-command; sub_Command is not sent. */
	@Override
	public DataPacket buildDataPacket(byte pType, byte command, byte sub_Command, short sequence,
			DataPacket.BasePacket content) {
		Nox2Packet packet = new Nox2Packet();
		packet.msg = new Nox2Packet.Nox2PacketBody(command, content);
		// The short sequence is cut to its low 8 bits, e.g. 300 becomes 44.
		packet.fill(pType, (byte) sequence);
		return packet;
	}

	/** A BLE link needs no heartbeat. */
	@Override
	public byte[] getHeartbeatData() {
		return null;
	}

	/** Firmware upgrade over BLE is not part of this SDK copy: its Nox 2 commands are not known. */
	@Override
	public void sendUpdateDetail(DataPacket.UpdateDetail updateDetail, int timeout) {
		throw new UnsupportedOperationException("Nox 2 BLE firmware upgrade");
	}

	@Override
	public boolean sendUpdateDetailSync(DataPacket.UpdateDetail updateDetail, int timeout) {
		// The sync forms throw as well, rather than returning false.
		throw new UnsupportedOperationException("Nox 2 BLE firmware upgrade");
	}

	@Override
	public void sendUpdateSummary(DataPacket.BaseUpdateSummary summary, int timeout) {
		throw new UnsupportedOperationException("Nox 2 BLE firmware upgrade");
	}

	@Override
	public boolean sendUpdateSummarySync(DataPacket.BaseUpdateSummary summary, int timeout) {
		throw new UnsupportedOperationException("Nox 2 BLE firmware upgrade");
	}
}

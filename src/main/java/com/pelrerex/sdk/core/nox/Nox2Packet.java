package com.pelrerex.sdk.core.nox;

import com.pelrerex.sdk.manager.CRC;
import com.pelrerex.sdk.manager.FrameType;
import com.pelrerex.sdk.manager.ble.DataPacket;

import java.nio.ByteBuffer;

/**
 * A Nox 2 packet as this SDK copy frames it (the vendor's own layout is not in the tree):
 * frame type (1), sequence (1), body length (2, big-endian), body = command (1) + content,
 * then the CRC-8 (CRC.CRC8 from 0) of every byte before it.
 */
public class Nox2Packet extends DataPacket {
	public static final int HEAD_SIZE = 4;
	/** Command that reads the device's id and firmware version. */
	public static final byte CMD_DEVICE_INFO = 17;

	/** Encodes head and msg into buffer (position 0, limit = length). */
	public void fill(byte frameType, byte senquence) {
		head.frameType = frameType;
		head.senquence = senquence;
		// Content longer than 1024 bytes makes fill throw BufferOverflowException.
		ByteBuffer content = ByteBuffer.allocate(1024);
		if (msg.content != null) {
			msg.content.fill(content);
		}
		// Only the bytes the content wrote are kept, up to the buffer's position.
		msg.data = new byte[content.position()];
		System.arraycopy(content.array(), 0, msg.data, 0, msg.data.length);
		// Head (4) + command (1) + content + CRC (1); 3 content bytes give a 9-byte packet.
		buffer = ByteBuffer.allocate(HEAD_SIZE + 1 + msg.data.length + 1);
		// The length field counts the command byte too: 3 content bytes are sent as length 4.
		buffer.put(frameType).put(senquence).putShort((short) (1 + msg.data.length));
		buffer.put(msg.type).put(msg.data);
		// The CRC covers every byte written so far, head included, and goes last.
		buffer.put(CRC.CRC8((byte) 0, buffer.array(), buffer.position()));
		// Sets limit to the packet's end and position to 0, ready to send.
		buffer.flip();
	}

	/** Total length of the packet whose first HEAD_SIZE bytes are given. */
	public static int packetLength(byte[] head) {
		// Masking with 0xffff reads the length as unsigned; a length field of 4 gives 4 + 4 + 1 =
		// 9.
		return HEAD_SIZE + (ByteBuffer.wrap(head, 2, 2).getShort() & 0xffff) + 1;
	}

	/**
	 * Decodes one whole packet; null when it is short or its CRC does not match. A reply's content
	 * is read as DeviceInfoRsp for CMD_DEVICE_INFO and as BaseRspPack otherwise.
	 */
	public static Nox2Packet parse(byte[] data) {
		// The length check comes first, so packetLength only reads bytes 2 and 3 once at least 6
		// bytes exist.
		if (data.length < HEAD_SIZE + 2 || data.length != packetLength(data)
				|| CRC.CRC8((byte) 0, data, data.length - 1) != data[data.length - 1]) {
			return null;
		}
		Nox2Packet packet = new Nox2Packet();
		packet.head.frameType = data[0];
		packet.head.senquence = data[1];
		byte type = data[HEAD_SIZE];
		BasePacket content = new BasePacket();
		// Only RESPONSE frames get a reply parser; other frames keep the empty BasePacket, which
		// reads nothing.
		if (data[0] == FrameType.RESPONSE) {
			content = type == CMD_DEVICE_INFO ? new DeviceInfoRsp() : new BaseRspPack();
		}
		packet.msg = new Nox2PacketBody(type, content);
		// The content is what remains after the head, the command byte and the CRC.
		packet.msg.data = new byte[data.length - HEAD_SIZE - 2];
		System.arraycopy(data, HEAD_SIZE + 1, packet.msg.data, 0, packet.msg.data.length);
		content.parse(ByteBuffer.wrap(packet.msg.data));
		packet.buffer = ByteBuffer.wrap(data);
		return packet;
	}

	public static class Nox2PacketBody extends PacketBody {
		public Nox2PacketBody(byte type, BasePacket content) {
			super(type, content);
		}
	}

	/** Content given as ready bytes (deviceOper). */
	public static class RawReq extends BasePacket {
		private final byte[] data;

		public RawReq(byte[] data) {
			this.data = data != null ? data : new byte[0];
		}

		@Override
		public void fill(ByteBuffer buffer) {
			buffer.put(data);
		}
	}

	/**
	 * Reply to CMD_DEVICE_INFO: result code, device id (14 bytes, zero-padded ASCII), firmware
	 * version in hundredths (2 bytes: 123 is "1.23").
	 */
	public static class DeviceInfoRsp extends BaseRspPack {
		public XDeviceInfo xDeviceInfo = new XDeviceInfo();

		@Override
		public void parse(ByteBuffer buffer) {
			super.parse(buffer);
			if (buffer.remaining() >= 16) {
				byte[] id = new byte[14];
				buffer.get(id);
				xDeviceInfo.deviceId = new String(id).trim();
				xDeviceInfo.versionName = String.format("%.2f", 0.01f * buffer.getShort());
			}
		}
	}

	public static class XDeviceInfo {
		public String deviceId;
		public String versionName;
	}
}

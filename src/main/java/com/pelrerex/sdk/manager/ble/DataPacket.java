package com.pelrerex.sdk.manager.ble;

import java.nio.ByteBuffer;

/**
 * One packet of a BLE device protocol: a head (frame type, sequence), a body (command and
 * content) and, once encoded by a subclass, its bytes in buffer from index 0 to limit().
 * BleManager matches a reply to its request by head.senquence.
 */
public abstract class DataPacket {
	public PacketHead head = new PacketHead();
	public PacketBody msg;
	public ByteBuffer buffer;

	public static class PacketHead {
		/**
		 * Shared by all packets of every device protocol.
		 */
		private static byte sSenquence;
		/** FrameType: ACK, POST, REQUEST or RESPONSE. */
		public byte frameType;
		public byte senquence;

		/** The next sequence number, shared by all packets; it wraps within a byte. */
		public static synchronized byte getSenquence() {
			// The first call returns 1; after 127 comes -128, and 256 calls cycle through every
			// value.
			return ++sSenquence;
		}
	}

	public static class PacketBody {
		public byte type;
		public BasePacket content;
		/** The content bytes as sent or received. */
		public byte[] data = new byte[0];

		public PacketBody(byte type, BasePacket content) {
			this.type = type;
			this.content = content;
		}

		/** The content bytes as unsigned values. */
		public short[] getPacketBody() {
			short[] body = new short[data.length];
			for (int i = 0; i < data.length; i++) {
				// Masking with 0xff turns -1 into 255.
				body[i] = (short) (data[i] & 0xff);
			}
			return body;
		}
	}

	/** Content of a packet; the base one is empty. */
	public static class BasePacket {
		public void fill(ByteBuffer buffer) {
		}

		public void parse(ByteBuffer buffer) {
		}
	}

	/** Content of a reply: it starts with the result code, 0 for success. */
	public static class BaseRspPack extends BasePacket {
		/**
		 * Stays -1 when the reply has no content.
		 */
		public byte rspCode = -1;

		@Override
		public void parse(ByteBuffer buffer) {
			if (buffer.hasRemaining()) {
				// Only the first byte is read; the rest stays in the buffer for subclasses such as
				// DeviceInfoRsp.
				rspCode = buffer.get();
			}
		}
	}

	/** Content announcing a firmware upgrade; each device protocol defines its fields. */
	public static class BaseUpdateSummary extends BasePacket {
	}

	/** Content carrying one piece of a firmware upgrade; each device protocol defines its fields. */
	public static class UpdateDetail extends BasePacket {
	}
}

/*
 * Holds byte values 0 to 3 that tag a frame's kind; the class contains only constants.
 */
package com.pelrerex.sdk.manager;

public final class FrameType {
		/**
		 * 应答帧
		 */
		public static final byte ACK = 0;
		/**
		 * 单向帧
		 */
		public static final byte POST = 1;
		/**
		 * 请求帧
		 */
		public static final byte REQUEST = 2;
		/**
		 * 响应帧
		 */
		public static final byte RESPONSE = 3;
}

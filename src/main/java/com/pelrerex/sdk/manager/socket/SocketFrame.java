/*
 * Builds, serializes and parses the binary frames sent over the socket channel, and holds the
 * message-type codes carried in them. Outgoing payloads go through createFrames, which splits them
 * at FRAME_END matches and makes one SocketFrame per segment through createFrame; frame2Byte then
 * writes the header, the payload, a CRC32 and the FRAME_END tag. Incoming bytes go through
 * byte2Frame, which reads the same header layout and leaves out the eight trailing bytes. Every
 * frame shares two static values: the serial counter advanced by createNewSerialCode, and
 * FromCode, which createFrame and frame2Byte read at the moment they run. needDeviceIdCode
 * reports, per message type, whether the device identification is wanted.
 */
package com.pelrerex.sdk.manager.socket;

import android.text.TextUtils;

import com.pelrerex.sdk.manager.Queue;
import com.pelrerex.sdk.util.ByteUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

public class SocketFrame {
	/**
	 * Has the value 0, the same as POST_PHONE_ONLINE and SUCCESS, so a switch on msgType cannot
	 * tell these apart; needDeviceIdCode therefore returns true for a heartbeat type.
	 */
	public static final short HEARTPACKAGE = 0;
	/**
	 * 以下为帧内容-帧类型msgType
	 */
	public static final short POST_PHONE_ONLINE = 0x00;// 手机上线
	public static final short POST_PHONE_OFFLINE = 0x01;// 手机下线
	public static final short POST_OPEN_NOX_LIGHT = 0x02;// 开灯指令
	/**
	 * Shares 0x03 with POST_STOP_COLLECT_NEW, so code switching on msgType handles both the same
	 * way.
	 */
	public static final short POST_CLOSE_NOX_LIGHT = 0x03;// 关灯指令
	public static final short POST_LOW_POWER_NEW = 0x04;// 低功耗模式
	/**
	 * 终端请求采集数据
	 */
	public static final short POST_START_COLLECT = 0x09;
	/**
	 * 终端请求停止采集数据
	 */
	public static final short POST_STOP_COLLECT = 0x0A;

	/**
	 * 停止采集数据（兼容以前版本）
	 */
	public static final short POST_STOP_COLLECT_NEW = 0x03;

	// 查看原始数据及状态响应消息
	public static final short POST_VIEW_RAW_DATA = 0x0F;
	public static final short POST_STOP_VIEW_RAW_DATA = 0x10;

	public static final short POST_START_VIEW_REALDATA = 0x07;// 开始查看实时数据
	public static final short POST_STOP_VIEW_REALDATA = 0x08;// 停止查看实时数据

	public static final short POST_DEVICE_UPDATE = 0x20;// 更新设备start
	public static final short POST_DEVICE_UPDATE_NOTICE = 0x21;// 固件升级推送
	public static final short POST_SERVER_HAD_SLEEPDATA = 0x22;// 服务器已经有睡眠数据推送
	// -----
	public static final short POST_REGULATION = 0x30;
	public static final short POST_MUSIC_VOICE = 0x31;

	public static final short POST_PLAY_MUSIC = 0x32;// 点击播放音箱音乐
	public static final short POST_STOP_MUSIC = 0x33;
	public static final short POST_ADJUST_LIGHT_OVER = 0x34;// 调光完毕

	public static final short POST_HELPER_ACTION = 0x37;// 助眠动作

	public static final short POST_PREVIEW_START = 0x38;// 测试闹钟灯光
	public static final short POST_PREVIEW_STOP = 0x39;// 停止测试
	public static final short POST_SET_COLOR = 0x3a;// 设置颜色

	public static final short POST_UPLOAD_ENVIRONMENT_DATA = 0x43;// 手机上传摇一摇数据
	public static final short POST_DEVICE_NETWORK = 0x42;// 手机设置设备联网
	public static final short POST_DOWNLOAD_MUSIC = 0x44;// 下载音乐

	public static final short POST_MUSIC_DOWNLOAD_STATE = 0x45;// 音乐下载状态

	public static final short POST_HISTORY_UPLOAD_STATE = 0x50;// 历史数据上传状态
	public static final short POST_SCENE_CONTROL = 0x51;// 串口发送场景控制命令
	public static final short POST_LIGHT_CONTROL = 0x52;// 串口发送单独灯光
	public static final short POST_ALARM_CONTROL = 0x53;// 串口发送闹钟
	public static final short POST_MUSIC_CONTROL = 0x54;// 串口发送音箱

	/**
	 * 0x100 is also the value of REQUEST_NOTICE, which needDeviceIdCode treats specially by device
	 * type.
	 */
	public static final short FAIL = 0x100;
	public static final short SUCCESS = 0;

	public static final short REQUEST_NOTICE = FAIL;// 灯光调光中,对应Z1

	public static final short REQUEST_LOGIN_BY_USER = 0x200;// 手机用户对物联网登录

	public static final short REQUEST_ADD_ALARM_CONFIG = 0x300;// 添加闹钟

	public static final short REQUEST_REMOVE_ALARM_CONFIG = 0x320;// 删除闹钟

	public static final short REQUEST_SAVE_HELPER_CONFIG = 0x302;// 保存助眠配置

	public static final short REQUEST_GET_DEVICE_WIFI_STATE = 0x4a0;// 手机用户获取设备Wi-Fi状态
	public static final short REQUEST_SET_DAY_MODEL = 0x324;// 设置白天模式
	public static final short REQUEST_SET_WIFI_CONFIG = 0x3a0;// 设置Wi-Fi
	public static final short REQUEST_GET_DEVICE_WIFI_SSID = 0x3a1;// 手机用户获取设备Wi-Fi名称
	public static final short REQUEST_SET_SERVER_ADDRESS = 0x3a2;// 设置服务器
	public static final short REQUEST_GET_COLLECT_STATE = 0x402;// 采集状态
	public static final short REQUEST_LOGIN = 0x205;// 手机用户对物联网登录
	public static final short REQUEST_GET_BLE_POWER = 0x403;// 蓝牙电量
	/**
	 * Shares 0x401 with REQUEST_GET_ONLINE_STATE.
	 */
	public static final short REQUEST_GET_BLE_POWER_NEW = 0x401;// 蓝牙电量
	// 广播给服务器用来更新升级信息
	public static final int REQUEST_GET_UPDATEINFO = 0x457897;// 更新升级信息

	public static final short REQUEST_SET_SCENE_CONFIG = 0x0331;// 保存场景设置
	public static final short REQUEST_SET_MUSIC_LIST = 0x032F;// 保存音乐列表
	public static final short REQUEST_SET_LIGHT_NIGHT = 0x032D;// 设置夜灯

	public static final short REQUEST_GET_LIGHT_INFO = 0x0325;// 查询灯光状态

	public static final short REQUEST_GET_WORK_MODEL = 0x414;// 获取设备状态

	public static final short REQUEST_SOCKET_ADDRESS_GET = 0x404;// 获取设备地址
	public static final short REQUEST_SET_AUTOSTART_NEW = 0x0322;// 设置自动开机
	public static final short REQUEST_GET_AUTOSTART = 0x0323;// 获取自动开机

	public static final short REQUEST_SET_CLOCK_SLEEP = 0x0326;// 睡眠闹钟

	/**
	 * Shares 0x0302 with REQUEST_SAVE_HELPER_CONFIG, so needDeviceIdCode returns true for it
	 * through that case.
	 */
	public static final short REQUEST_SET_AUTOSTART = 0x0302;// 设置自动开机

	public static final short REQUEST_SET_ALARM_NEW = 0x0333;// 设置闹钟

	public static final short REQUEST_GET_ALARM_NEW = 0x0334;// 获取闹钟

	// --------------------------响应消息--------------------------//

	public static final short REQUEST_RAWDATA = 0x0506;// 原始数据

	public static final short REQUEST_REALDATA = 0x0500;// 实时数据

	public static final short REQUEST_GET_ONLINE_STATE = 0x0401;

	public static final byte CONN_NET_CODE_NOX = 0;
	public static final byte CONN_NET_CODE_WIFI_RESTON = 1;
	public static final byte CONN_NET_CODE_M500 = 2;
	public static final byte CONN_NET_CODE_M600 = 3;

	/**
	 * Appended after the CRC by frame2Byte and searched for by createFrames to split a payload;
	 * each character is ASCII, so getBytes gives four bytes, which matches the four-byte window in
	 * createFrames and the eight trailing bytes byte2Frame removes.
	 */
	public static final String FRAME_END = "$_@-";

	// 帧头中表示带有设备类型的标识
	public static final short SPECIAL_INDENTIFY = (short) 0xC350;

	public static int ChannelID;

	/**
	 * Shared by every frame built without an explicit serial; only createNewSerialCode changes it.
	 */
	private static short serialCode = 0;

	/**
	 * Written as byte 1 of every serialized frame, whatever the frame's own from field holds; the
	 * default 0x01 stays until setFromCode is called.
	 */
	public static byte FromCode = 0x01;

	private byte versonCode;// 版本代码，0x00~0xff
	private byte from; // 1 Byte,表示app或者server，APP为01 Server为02
	public int gallery;// gallery字符串的hashCode
	private byte type;// 传输类型，需要服务器回复 1 Byte,01 表示 客户端到服务器需要服务器响应,
						// 02表示 客户端到服务器不需要服务器响应,03表示 客户端单纯回复服务器数据,04表示
						// 服务器请求数据，但不需要APP响应,05表示服务器请求数据，需要APP响应

	private short frameCount;// 当前命令的解析分片数量
	private short frameNum;// 当前数据包分片序号

	private short serailNo;// 包序号

	/**
	 * Set to SPECIAL_INDENTIFY, the short 0xC350 (which is -15536 as a signed short), only when a
	 * device type is present; frame2Byte writes it and deviceType only when they are nonzero, and
	 * byte2Frame uses it at offset 13 to choose between the two header layouts.
	 */
	private short specialIndentify;
	private short deviceType;

	/**
	 * Filled only by byte2Frame from the first two content bytes; it stays 0 when the content is
	 * shorter than two bytes or the frame was built locally.
	 */
	private short msgStatus; // 消息的响应代码

	private short msgType;

	private byte[] msgContent;

	/**
	 * 设置封包的来源（左移3位后最低位置1）
	 * 
	 * @param fromCode
	 */
	public static void setFromCode(byte fromCode) {
		// Example: fromCode 2 gives (2 << 3) | 1 = 0x11; any bits shifted past the byte are lost
		// by the cast.
		FromCode = (byte) ((fromCode << 3) | 0x01);
	}

	/**
	 * Returns 1 on the first call and counts up; after 32767 the short overflows to a negative
	 * value and is reset to 1, so results stay in 1..32767 and 0 is never returned.
	 */
	public static short createNewSerialCode() {
		serialCode++;
		if (serialCode < 0) {
			serialCode = 1;
		}

		return serialCode;
	}

	/**
	 * Counts the layout without the device fields: 15 header bytes plus payload plus 4 CRC bytes
	 * plus 4 end-tag bytes, so an empty payload gives 23; a frame carrying the device fields is 4
	 * bytes longer on the wire.
	 */
	public int getPakcageSize() {
		return 7 + 4 + 8 + msgContent.length + 4;// 全部的信息字节数?=19+数据长度+4

	}

	/**
	 * Layout in order: version (1), FromCode (1), gallery (4), type (1), frameCount (2), frameNum
	 * (2), serial (2), optional marker and device type (2 + 2), msgType (2), payload, CRC (4), end
	 * tag; byte2Frame reads the same offsets.
	 */
	public static byte[] frame2Byte(SocketFrame frame) {
		List<Byte> list = new ArrayList<Byte>();
		list.add(frame.versonCode);
		list.add(FromCode);
		addInt2List(frame.gallery, list);
		list.add(frame.type);
		addShort2List(frame.frameCount, list);
		addShort2List(frame.frameNum, list);
		addShort2List(frame.getSerailNo(),list);
		// Each field is skipped on its own when zero, but createFrame sets both or neither, so a
		// frame built there writes both or neither.
		if(frame.getSpecialIndentify()!=0)
		  addShort2List(frame.getSpecialIndentify(),list);
		if(frame.getDeviceType()!=0)
		 addShort2List(frame.getDeviceType(), list);
		addShort2List(frame.msgType, list);
		for (int i = 0; i < frame.msgContent.length; i++) {
			list.add(frame.msgContent[i]);
		}
		// The CRC is computed over every byte written so far, from the version byte through the
		// payload, so it excludes itself and the end tag.
		CRC32 crc = new CRC32();
		int length = list.size();
		byte[] fbytes = new byte[length];
		for (int i = 0; i < length; i++) {
			fbytes[i] = (list.get(i));
		}
		crc.update(fbytes);
		// The mask keeps the low 32 bits of the CRC value, which then go out as a four-byte int.
		addInt2List((int) (crc.getValue() & 0xffffffffL), list);
		byte[] endTag = FRAME_END.getBytes();
		for (int i = 0; i < endTag.length; i++) {
			list.add(endTag[i]);
		}
		length = list.size();
		byte[] result = new byte[length];
		for (int i = 0; i < length; i++) {
			result[i] = (list.get(i));

		}
		return result;

	}

	/**
	 * Same as the overload below, with a new serial taken from createNewSerialCode, so all frames
	 * of one call share that serial.
	 */
	public static List<SocketFrame> createFrames(byte[] content,
			byte postMsgType, short userId, short msgType,
			String gallery) {
		return createFrames(content, postMsgType, userId, msgType, createNewSerialCode(),
				gallery);
	}

	/**
	 * The userId argument is passed to createFrame as its deviceType, so a nonzero userId adds the
	 * marker and device-type fields to each frame.
	 */
	public static List<SocketFrame> createFrames(byte[] content,
			byte postMsgType, short userId, short msgType, short serialCode,
			String gallery) {
		List<ByteBuffer> list = new ArrayList<ByteBuffer>();
		Queue queue = new Queue(4);
		List<Integer> endIndexs = new ArrayList<Integer>();
		// Slides a four-byte window over the content; whenever it is full and tryMatchEnd reports
		// a match, the index i - 2 is recorded as a split point and the window restarts empty,
		// otherwise the oldest byte is dropped.
		for (int i = 0; i < content.length; i++) {
			queue.write(content[i]);
			if (queue.full()) {
				if (queue.tryMatchEnd()) {
					// add count of FRAME_END
					endIndexs.add(i - 2);
					queue.clear();
				} else {
					queue.read();// 滑动窗口
				}
			}
		}
		// Segments run from one split point up to the next, exclusive. Example: 10 bytes with a
		// match found at i = 5 record split 3, giving segments 0..2 (3 bytes) and 3..9 (7 bytes).
		int prevIndex = 0;
		for (int i = 0; i < endIndexs.size(); i++) {
			int nowIndex = endIndexs.get(i);
			int length = nowIndex - prevIndex;
			ByteBuffer buffer = ByteBuffer.allocate(length);
			buffer.position(0);
			buffer.put(content, prevIndex, length);
			list.add(buffer);
			prevIndex = nowIndex;
		}
		// The tail after the last split, or the whole content when no split was found, becomes the
		// final segment.
		if (prevIndex < content.length) {
			ByteBuffer buffer = ByteBuffer.allocateDirect(content.length
					- prevIndex);
			buffer.position(0);
			buffer.put(content, prevIndex, content.length - prevIndex);
			list.add(buffer);
		}

		List<SocketFrame> frames = new ArrayList<SocketFrame>();
		int size = list.size();
		// Empty content yields no segments; a single frame with an empty payload, frameCount 1 and
		// frameNum 0 is still produced, which is what the heartbeat relies on.
		if (size > 0) {
			for (short i = 0; i < size; i++) {
				frames.add(createFrame(userId, gallery, postMsgType, msgType, serialCode,
						list.get(i), (short) size, i));
			}
		} else {
			frames.add(createFrame(userId, gallery, postMsgType, msgType, serialCode, null,
					(short) 1, (short) 0));
		}
		return frames;
	}

	/**
	 * 创建数据帧
	 * 
	 * @param deviceType
	 *            设备类型
	 * @param gallery
	 *            标识字符串，取hashCode写入帧
	 * @param postMsgType
	 *            发送消息类型(type)
	 * @param msgType
	 *            消息类型
	 * @param serialCode
	 *            序列号
	 * @param buffer
	 *            字符缓冲区
	 * @param frameCount
	 *            总共多少帧
	 * @param index
	 *            第几帧
	 * @return
	 */
	private static SocketFrame createFrame(short deviceType, String gallery,
			byte postMsgType, short msgType, short serialCode,
			ByteBuffer buffer, short frameCount, short index) {
		SocketFrame frame = new SocketFrame();
		// A zero deviceType leaves both specialIndentify and deviceType at 0, which frame2Byte
		// then omits.
		if (deviceType != 0) {
			frame.setDeviceType(deviceType);
			frame.setSpecialIndentify(SPECIAL_INDENTIFY);
		}
		frame.setSerailNo(serialCode);
		frame.setFrameCount(frameCount);
		frame.setFrameNum(index);
		frame.setFrom(FromCode);
		// A null or empty gallery is written as 0; otherwise its String hashCode goes into the
		// four gallery bytes.
		if (!TextUtils.isEmpty(gallery)) {
			frame.setGallery(gallery.hashCode());
		} else {
			frame.setGallery(0);
		}
		byte[] content = null;
		// After put filled the buffer, position equals its length, so flip sets limit to that
		// length and rewinds to 0 before the bytes are copied out.
		if (buffer != null) {
			int cap = buffer.limit();
			content = new byte[cap];
			buffer.flip();
			for (int i = 0; i < content.length; i++) {
				content[i] = buffer.get();
			}
		} else {
			content = new byte[0];
		}
		frame.setMsgContent(content);
		frame.setMsgType(msgType);
		frame.setType(postMsgType);
		// Every frame built here has version code 0.
		frame.setVersonCode((byte) 0);
		return frame;
	}

	/**
	 * 
	 * @param value
	 *            int值
	 * @param byteList
	 *            转为byte存储到byteList
	 */
	public static void addInt2List(int value, List<Byte> byteList) {
		// The frame layout and byte2Frame both assume int2byte yields four bytes.
		byte[] tmp = ByteUtil.int2byte(value);
		for (int i = 0; i < tmp.length; i++) {
			byteList.add(tmp[i]);
		}
	}

	/**
	 * 将short值转为byte存储到byteList
	 * @param value short值
	 * @param byteList byteList
	 */
	public static void addShort2List(short value, List<Byte> byteList) {
		byte[] tmp = ByteUtil.short2byte(value);
		for (int i = 0; i < tmp.length; i++) {
			byteList.add(tmp[i]);
		}
	}

	/**
	 * 需要读取传送过来的帧数据，写到byte 数组再通过该方法转换为Frame
	 * 
	 * @param content
	 * @return
	 */
	public static SocketFrame byte2Frame(byte[] content) {// content各个字节拼起来的内容
		// 23 bytes is the smallest frame: a 15-byte header with no device fields and the 8
		// trailing bytes; shorter or null input gives null.
		if (content == null || content.length < 15 + 8) {
			return null;
		}
		SocketFrame frame = new SocketFrame();
		frame.setVersonCode(content[0]);// 0
		frame.setFrom(content[1]);// 1
		frame.setGallery(ByteUtil.byte2Int(content, 2));// 2~5
		frame.setType(content[6]);// 6
		frame.setFrameCount(ByteUtil.byte2short(content, 7));// 7~8
		frame.setFrameNum(ByteUtil.byte2short(content, 9));// 9~10
		frame.setSerailNo(ByteUtil.byte2short(content, 11));// 11~12
		// Bytes 13..14 hold either the marker or, in the shorter layout, msgType; a match selects
		// the layout with device type at 15..16 and msgType at 17..18.
		short specialIndentify=ByteUtil.byte2short(content, 13);
		if(specialIndentify==SPECIAL_INDENTIFY){
			// The longer layout needs 27 bytes: a 19-byte header plus the 8 trailing bytes.
			if (content.length < 19 + 8) {
				return null;
			}
			short deviceType=ByteUtil.byte2short(content, 15);
			frame.setDeviceType(deviceType);
			frame.setSpecialIndentify(SPECIAL_INDENTIFY);
			short type=ByteUtil.byte2short(content, 17);
			frame.setMsgType(type);
			// Payload is everything between the 19-byte header and the last eight bytes. Example:
			// a 31-byte frame gives 4 payload bytes, 19..22; the CRC and end tag are not read
			// here.
			byte[] cts = new byte[content.length - 19 - 8];// 去掉CRC(4)和帧尾(4)
			for (int i = 0; i < cts.length; i++) {
				cts[i] = content[i + 19];
			}
			// The first two payload bytes are also kept as msgStatus, the response code; the
			// payload array still includes them.
			if (cts.length >= 2) {
				frame.msgStatus = ByteUtil.byte2short(cts, 0);
			}
			frame.setMsgContent(cts);
			return frame;
		}else{
		
		 short type=ByteUtil.byte2short(content, 13);// 13~14
		 frame.setMsgType(type);
		
		 // Example: a 25-byte frame in this layout gives 2 payload bytes, 15..16.
		 byte[] cts = new byte[content.length - 15 - 8];// 去掉CRC(4)和帧尾(4)
		 int contentIndex=0;
		for (int i = 0; i < cts.length; i++) {
			cts[contentIndex++] = content[i + 15];
		}
		if (cts.length >= 2) {
			frame.msgStatus = ByteUtil.byte2short(cts, 0);
		}
		frame.setMsgContent(cts);
		return frame;
	  }
	}

	/**
	 * 发送心跳包，保持物联网通道可用
	 * 
	 * @param socketHelper
	 * @throws IOException
	 */
	public static void sendHeartFrames(SocketHelper socketHelper)
			throws IOException {
		// Empty content always gives one frame of type 0x01, msgType 0 and gallery 0, with no
		// device fields because the userId is 0; each heartbeat uses up one new serial.
		List<SocketFrame> frames = createFrames(new byte[] {},
				(byte) 0x01, HEARTPACKAGE, HEARTPACKAGE, createNewSerialCode(),
				"");
		for (int i = 0, len = frames.size(); i < len; i++) {
			socketHelper.writeBytes(frame2Byte(frames.get(i)));
		}
	}

	/**
	 * 对心跳包的响应
	 * 
	 * @param serialNo
	 * @return
	 */
	public static List<SocketFrame> getResponeHeartFrames(short serialNo) {
		// Echoes the received serial with type 0x00 and the short 0 as payload, which byte2Frame
		// on the other side reads back as msgStatus when it is at least two bytes.
		return createFrames(ByteUtil.short2byte((short) 0), (byte) 0x00,
				HEARTPACKAGE, HEARTPACKAGE, serialNo, "");
	}

	public byte getVersonCode() {
		return versonCode;
	}

	public void setVersonCode(byte versonCode) {
		this.versonCode = versonCode;
	}

	public byte getFrom() {
		return from;
	}

	public void setFrom(byte from) {
		this.from = from;
	}

	public int getGallery() {
		return gallery;
	}

	public void setGallery(int gallery) {
		this.gallery = gallery;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public short getFrameCount() {
		return frameCount;
	}

	public void setFrameCount(short frameCount) {
		this.frameCount = frameCount;
	}

	public short getFrameNum() {
		return frameNum;
	}

	public void setFrameNum(short frameNum) {
		this.frameNum = frameNum;
	}

	public short getSerailNo() {
		return serailNo;
	}

	public void setSerailNo(short serailNo) {
		this.serailNo = serailNo;
	}

	public short getMsgType() {
		return msgType;
	}

	public void setMsgType(short msgType) {
		this.msgType = msgType;
	}

	public byte[] getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(byte[] msgContent) {
		this.msgContent = msgContent;
	}

	/**
	 * msgStatus and specialIndentify are not included in this text.
	 */
	@Override
	public String toString() {
		return "{verCode:" + versonCode + ",from:" + from + ",gallery:"
				+ gallery + ",type:" + type + ",fCount:" + frameCount
				+ ",fNum:" + frameNum + ",fXuHao:" + serailNo + ",msgType:0x"
				+ Integer.toHexString(msgType) + ",deviceType:0x"
				+ Integer.toHexString(deviceType) + ",msgContent:"
				+ Arrays.toString(msgContent) + "}";
	}

	public short getSpecialIndentify() {
		return specialIndentify;
	}

	public void setSpecialIndentify(short specialIndentify) {
		this.specialIndentify = specialIndentify;
	}

	public short getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(short deviceType) {
		this.deviceType = deviceType;
	}

	public short getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(short msgStatus) {
		this.msgStatus = msgStatus;
	}

	/**
	 * The deviceType argument is only consulted for REQUEST_NOTICE; every other code is decided by
	 * msgType alone.
	 */
	public static boolean needDeviceIdCode(short msgType,short deviceType) {
		switch (msgType) {
		case POST_PHONE_ONLINE:
		case POST_PHONE_OFFLINE:
		case POST_OPEN_NOX_LIGHT:
		case POST_CLOSE_NOX_LIGHT:
		case POST_LOW_POWER_NEW:
		case POST_VIEW_RAW_DATA:
		case POST_STOP_VIEW_RAW_DATA:

		case REQUEST_GET_ALARM_NEW:
		case REQUEST_SET_ALARM_NEW:
		case REQUEST_SET_LIGHT_NIGHT:
		case REQUEST_SET_MUSIC_LIST:
		case REQUEST_SET_SCENE_CONFIG:
		case REQUEST_GET_COLLECT_STATE:
		case REQUEST_SOCKET_ADDRESS_GET:
		case REQUEST_GET_WORK_MODEL:
		case REQUEST_REALDATA:
		case REQUEST_RAWDATA:
		case REQUEST_ADD_ALARM_CONFIG:
		case REQUEST_SAVE_HELPER_CONFIG:
		case REQUEST_REMOVE_ALARM_CONFIG:
			
			return true;
		// Equal to FAIL, 0x100; a deviceType of 66 is the only case that turns this code to false.
		case REQUEST_NOTICE:
			// 设备类型为66时不需要设备标识
			if (deviceType == 66) {
				return false;
			}
			return true;

		// Reached only for codes not listed above; each following switch either returns or falls
		// through to the next.
		default:
			switch (msgType) {
			case POST_START_COLLECT:
			case POST_STOP_COLLECT:
			case POST_START_VIEW_REALDATA:
			case POST_STOP_VIEW_REALDATA:
				return true;
			default:
				break;
			}
			switch (msgType) {
			case POST_REGULATION:
			case POST_MUSIC_VOICE:
			case POST_STOP_MUSIC:
			case POST_PLAY_MUSIC:
			case POST_ADJUST_LIGHT_OVER:
				return true;
			default:
				break;
			}
			switch (msgType) {
			case POST_HELPER_ACTION:
			case POST_PREVIEW_START:
			case POST_PREVIEW_STOP:
			case POST_SET_COLOR:

				return true;
			default:
				break;
			}
			// POST_DEVICE_NETWORK is the only code that returns false explicitly; codes matched by
			// no switch also end in false.
			switch (msgType) {
			case POST_DEVICE_NETWORK:
				return false;
			default:
				break;
			}
			switch (msgType) {
			case POST_UPLOAD_ENVIRONMENT_DATA:
			case POST_DOWNLOAD_MUSIC:
			case POST_MUSIC_DOWNLOAD_STATE:
				return true;
			default:
				break;
			}
			switch (msgType) {
			case POST_HISTORY_UPLOAD_STATE:
			case POST_SCENE_CONTROL:
			case POST_LIGHT_CONTROL:
			case POST_ALARM_CONTROL:
			case POST_MUSIC_CONTROL:
				return true;
			default:
				break;
			}
			switch (msgType) {
			case REQUEST_SET_SERVER_ADDRESS:
			case REQUEST_SET_WIFI_CONFIG:
			case REQUEST_GET_DEVICE_WIFI_SSID:
				return true;

			default:
				break;
			}
			switch (msgType) {
			case REQUEST_SET_CLOCK_SLEEP:
			case REQUEST_SET_DAY_MODEL:
			case REQUEST_GET_AUTOSTART:
			case REQUEST_SET_AUTOSTART_NEW:
			case REQUEST_GET_LIGHT_INFO:
				return true;

			default:
				break;
			}

			return false;
		}
	}

	/**
	 * Holds the 0x202 device-info code; the Z4MsgType variant below uses 0x206, the same value as
	 * EW202W_DEVICE_INFO.
	 */
	public static final class Z3MsgType {
		// --------------------------GET--------------------------//
		public static final short GET_DEVICE_INFO = 0x202;// 设备信息
	}

	public static final class Z4MsgType {
		// --------------------------GET--------------------------//
		public static final short GET_DEVICE_INFO = 0x206;// 设备信息
	}

	public final static short EW202W_DEVICE_INFO = 0X206;
	public final static short EW202W_TIME_SYNC = 0X201;
	public final static short EW202W_SET_LANGUAGE = 0X0203;
	public final static short EW202W_WIFI_COFIG_SET = 0X1500;
	public final static short EW202W_SERVER_CONFIG_SET = 0X1501;
	public final static short EW202W_SOCKET_ADDRESS_GET = 0X1503;
	public final static short EW202W_MAC_ADDRESS_GET = 0X1504;
	public final static short EW202W_WIFI_STATUS_QUERY = 0X1505;
	public static final short EW202W_SET_ALARM_CFG = 0X1513;// 设置闹钟
	public static final short EW202W_ALARM_GET = 0X1514;// 获取设备已经设定的闹钟时间
	public static final short EW202W_ALARM_PREVIEW = 0X1515;// 闹钟预览
	public static final short EW202W_CMD_MUSIC = 0X1516;// 音乐控制
	public static final short EW202W_RECOVERY = 0X1517;// 设备恢复出厂
	/**
	 * Shares 0X1510 with EW202W_SCENE_OPERATION, as EW202W_ALARM_OPERATION shares 0X1513 with
	 * EW202W_SET_ALARM_CFG and EW202W_SCENE_OPERATION_GET shares 0X1511 with EW202_SCENE_CFG_GET.
	 */
	public static final short EW202W_SCENE_CFG = 0X1510;
	public static final short EW202W_SCENE_OPERATION = 0X1510;// 场景操作
	public static final short EW202_SCENE_CFG_GET = 0X1511;// 获取场景配置
	public static final short EW202W_LIGHT_COLOR_OERATION = 0X1512;// 灯光控制
	public static final short EW202W_ALARM_OPERATION = 0X1513;// 闹钟操作
	public static final short EW202W_SCENE_OPERATION_GET = 0X1511;// 获取场景灯
	public static final short EW202W_SET_SERVER_ADDRESS = 0x1502;// 设置服务器
	public static final short EW202W_SYSTEM_SET = 0x1518;// 系统设置
	public static final short EW202W_SET_CLOCK_DORMANCY = 0X1519;// 设置时钟休眠
	public static final short EW202W_CLOCK_DORMANCY_GET = 0X151A;// 获取时钟休眠
	public static final short EW202W_UPDATE_OPERATION = 0X0504;// 升级操作
	public static final short EW202W_UPDATE_FIREWARE_PROGRESS = 0X0505;// 固件升级进度
	public static final short EW202W_WORK_MODE_QUERY = 0X1530;// 工作模式查询
}

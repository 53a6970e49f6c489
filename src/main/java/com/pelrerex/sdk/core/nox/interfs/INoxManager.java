/*
 * Gathers every device operation into one interface by extending the sleep-aid, alarm and music
 * interfaces, then adds light, gesture, aroma, network, PIN, key, reset and status operations. All
 * four interfaces share one set of short method codes, and their ranges stay apart: 3000s for
 * alarms, 4000s for music, 5000s here and 6000s for sleep aid. Nested classes hold single-byte
 * control flags, and enums map between named modes and bytes. Unlike the music enums, each
 * value2Type here falls back to a default constant instead of returning null.
 */
package com.pelrerex.sdk.core.nox.interfs;

import com.pelrerex.sdk.core.nox.domain.BleNoxNightLightInfo;
import com.pelrerex.sdk.core.nox.domain.SLPLight;
import com.pelrerex.sdk.domain.Device;
import com.pelrerex.sdk.manager.CallbackData;

public interface INoxManager extends ISleepAidManager, IAlarmManager, IMusicManager {

	public class RebootFlag {
		public static final byte UNREBOOT = 0;
		public static final byte REBOOT = 1;
	}

	/**
	 * 预览操作标识
	 *
	 */
	public class PreOperFlag {
		/**
		 * 退出预览
		 */
		public static final byte EXIT_PREVIEW = 0;
		/**
		 * 进入预览
		 */
		public static final byte ENTER_PREVIEW = 1;
	}

	/**
	 * 预览退出标识
	 *
	 */
	public class ExitFlag {
		/**
		 * 退出不存储
		 */
		public static final byte EXIT = 0;
		/**
		 * 退出存储
		 */
		public static final byte SAVE_EXIT = 1;
	}

	/**
	 * 灯光模式
	 *
	 */
	public class LightMode {
		/**
		 * 白灯
		 */
		public static final byte LIGHT_WHITE = 0;
		/**
		 * 彩灯
		 */
		public static final byte LIGHT_COLOR = 1;
		/**
		 * 固定流光
		 */
		public static final byte FIXED_STREAMER = 2;
	}

	/**
	 * 灯光控制
	 *
	 */
	public class LightCtrl {
		/**
		 * 关闭灯光
		 */
		public static final byte CLOSE = 0;
		/**
		 * 开启灯光
		 */
		public static final byte OPEN = 1;
		/**
		 * 亮度控制
		 */
		public static final byte BRIGHTNESS_CONTROL = 2;
		/**
		 * 不变
		 */
		public static final byte KEEP = (byte) 0xFF;
	}

	/**
	 * 手势控制
	 *
	 */
	public class GestureCtrl {
		/**
		 * 没有操作
		 */
		public static final byte NONE = 0;
		/**
		 * 删除所有
		 */
		public static final byte DELETE_ALL = 1;
		/**
		 * 删除指定手势
		 */
		public static final byte DELETE_ONE = 2;
		/**
		 * 更新或增加手势
		 */
		public static final byte UPDATE_OR_ADD = 3;
		/**
		 * 同步APP色环和手势
		 */
		public static final byte SET_LIST = 4;
		/**
		 * 获取手势列表
		 */
		public static final byte GET_LIST = 5;
	}

	/**
	 * value2Type returns WAN_LAN for any unmatched byte. So value2Type((byte) 7) gives WAN_LAN,
	 * the same as a real 0x00, and a caller cannot tell an unknown byte from WAN_LAN.
	 */
	public enum NetType {
		WAN_LAN((byte)0x00),LAN((byte)0x01),WAN((byte)0x02);

		private byte value;

		private NetType(byte value){
			this.value=value;
		}

		public byte getValue(){
			return value;
		}

		public static NetType value2Type(byte value) {
			for (NetType type : NetType.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}
			return NetType.WAN_LAN;
		}

	}
	
	/**
	 * INVALID is both the 0x00 constant and the fallback for unmatched bytes, so value2Type((byte)
	 * 9) returns INVALID.
	 */
	public enum AromaCtrlMode{
		INVALID((byte)0x00),DELETE_ALL((byte)0x01),DELETE_ONE((byte)0x02),UPDATE_LIST((byte)0x03),ADD_LIST((byte)0x04),ENABLE_ONE((byte)0x05),DISABLE_ONE((byte)0x06);
		
		private byte value;
		
		private AromaCtrlMode(byte value){
			this.value=value;
		}
		
		public byte getValue(){
			return value;
		}
		
		public static AromaCtrlMode value2Type(byte value) {
			for (AromaCtrlMode type : AromaCtrlMode.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}
			return INVALID;
		}
	}
	
	/**
	 * STAY is 0xFF, stored as -1 as a byte, so value2Type((byte) -1) returns STAY. An unmatched
	 * byte such as 4 falls back to COMMON rather than CLOSE.
	 */
	public enum AromaSpeed{
		CLOSE((byte)0x00),SLOW((byte)0x01),COMMON((byte)0x02),FAST((byte)0x03),STAY((byte)0xFF);
		
		private byte value;
		
		private AromaSpeed(byte value){
			this.value=value;
		}
		
		public byte getValue(){
			return value;
		}
		
		public static AromaSpeed value2Type(byte value) {
			for (AromaSpeed type : AromaSpeed.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}
			return COMMON;
		}
	}
	
	/**
	 * The constructor comes before the field declaration, which Java allows. An unmatched byte
	 * maps to ALL, the same result as 0x00.
	 */
	public enum RecoveryMode {
		ALL((byte) 0x00), EXCEPT_WIFI((byte) 0x01);
		private RecoveryMode(byte value) {
			this.value = value;
		}

		private byte value;

		public byte getValue() {
			return value;
		}

		public static RecoveryMode value2Type(byte value) {
			for (RecoveryMode type : RecoveryMode.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}
			return RecoveryMode.ALL;
		}
	}

	/**
	 * The METHOD_ and TYPE_METHOD_ codes below are not declared in numeric order, but together
	 * they use each value from 5000 to 5042 exactly once. A new code should take an unused value
	 * such as 5043 so every code stays distinct.
	 */
	short METHOD_LIGHT_PREVIEW = 5000;

	short METHOD_WHITE_LIGHT_OPEN = 5001;

	short METHOD_COLOR_LIGHT_OPEN = 5002;

	short METHOD_STREAM_LIGHT_OPEN = 5003;

	short METHOD_LIGHT_CLOSE = 5004;

	short METHOD_LIGHT_BRIGHTNESS_SET = 5005;

	short METHOD_GESTURE_SET = 5006;

	short METHOD_GESTURE_GET = 5007;

	/**
	 * 获取运行状态
	 */
	short METHOD_WORKMODE_GET = 5024;

	/**
	 * 状态上报
	 */
	short METHOD_WORKMODE_POST = 5025;
	

	/**
	 * 网络配置
	 */
	short METHOD_NET_SET = 5022;

	/**
	 * 获取日志
	 */
	short METHOD_LOG_GET = 5023;

	short METHOD_ONEKEY_STOP = 5021;

	short METHOD_ONEKEY_START = 5020;

	short METHOD_BLUETOOTH_PLAYMODE_SET = 5008;

	/**
	 * 开启关闭夜间模式
	 */
	short METHOD_NIGHT_LIGHT_SET = 5009;

	short METHOD_NIGHT_LIGHT_GET = 5010;

	/**
	 * 设置手势情景灯（选择色环）彩灯
	 */
	short METHOD_GESTURE_LIGHT_LIST_SET = 5011;

	/**
	 * 彩灯列表保存（选择色环）
	 */
	short METHOD_GESTURE_ALBUM_LIST_SET = 5012;

	/**
	 * 彩灯列表获取（选择色环）
	 */
	short METHOD_GESTURE_ALBUM_LIST_GET = 5013;

	/**
	 * 疗程保存
	 */
	short METHOD_COURSE_SET = 5014;

	short METHOD_AROMA_OPT = 5015;
	
	
	short METHOD_CENTER_KEY_SET=5016;

	short METHOD_CENTER_KEY_GET=5017;
	
	short METHOD_AROMA_TIMER_SET=5018;
	
	short METHOD_AROMA_TIMER_GET=5019;

	short METHOD_GESTURE_DELETE = 5026;

	short METHOD_RESTORE_DEFAULT_SETTING = 5027;

	short METHOD_PIN_SET = 5028;

	short METHOD_PIN_GET = 5029;

	short TYPE_METHOD_NET_SET = 5030;

	short TYPE_METHOD_WIFI_SET = 5031;

	short TYPE_METHOD_BIND_DEVICE_PROGRESS = 5032;

	short TYPE_METHOD_UPDATE_STATUS = 5033;

	short TYPE_METHOD_SLEEP_CONTROL = 5034;

	short TYPE_METHOD_CLOCK_DORMANCY_SET = 5035;

	short TYPE_METHOD_CLOCK_DORMANCY_GET = 5036;

	short METHOD_LIGHT_OPEN = 5037;

	short TYPE_METHOD_SLEEP_CONTROL_GET = 5038;

	short TYPE_METHOD_UPGRADE = 5039;

	short TYPE_METHOD_SYSTEM_SET = 5040;

	short TYPE_METHOD_TIME_SYS_SETTING = 5041;

	short TYPE_METHOD_TIME_SYN_SWITCH = 5042;

	/**
	 * 进入预览模式
	 */
	void preview(byte mode, byte operation, byte controller);

	void lightOpen(byte mode, byte brightness, SLPLight light, int sequence);

	/**
	 * 
	 * @param brightness
	 *            [0,100]
	 * @param sequence
	 */
	void lightBrightness(byte brightness, int sequence);

	void lightClose(int sequence);

	/**
	 * 修改蓝牙播放模式
	 * 
	 * @param playing
	 */
	void bluthoothPlayModeCtrl(boolean playing);

	/**
	 * 开启/关闭夜灯
	 */
	void nightLightSet(BleNoxNightLightInfo nightLight, int sequence);

	void gestrureSet(byte ctrl, byte color, int sequence);

	/**
	 * 删除手势
	 */
	void gestrureDelete(byte ctrl, int sequence);

	void courseSet(String msg);

	void setMonitorDevice( Device device);

	/**
	 * Takes the RecoveryMode enum rather than a raw byte, so only ALL or EXCEPT_WIFI can be
	 * passed, apart from null.
	 */
	void restoreDefaultSetting(RecoveryMode mode, int sequence);

	//PIN码相关设置
	void configurePIN(boolean enable, int sequence);
	void getPINStatus(int sequence);

	/**
	 * Unlike most operations here, this one carries no sequence argument, and it takes an int type
	 * beside the NetType enum.
	 */
	void netSet(NetType netType,String SSID,int type,String password);

	void centerKeySet(boolean keyA,boolean keyB,boolean keyC,int sequence);
	void getCenterKey(int sequence);
	
	void workModeGet(int sequence);
	
	void logGet(int sequence);

	/**
	 * The other operations return void, but this one hands a CallbackData directly back to the
	 * caller.
	 */
	CallbackData upgradeStatusGet();

}

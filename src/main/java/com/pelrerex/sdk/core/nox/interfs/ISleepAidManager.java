/*
 * Declares sleep-aid control for a device manager: configuring it, previewing its light and music,
 * adjusting brightness and volume, and pausing, resuming or stopping it. The METHOD_SLEEPAID_*
 * codes run from 6000 to 6010, and SleepAidCtrl holds control bytes. SleepAidCtrlMode maps between
 * named modes and bytes and falls back to COMMON for any unmatched byte. sleepAidControl takes its
 * sequence as a byte, while the other methods take an int.
 */
package com.pelrerex.sdk.core.nox.interfs;

import com.pelrerex.sdk.core.nox.domain.BleNoxAidInfo;
import com.pelrerex.sdk.core.nox.domain.SLPLight;

public  interface ISleepAidManager {
	
	/**
	 * The six control values run from 0 through 5 with no gaps.
	 */
	class SleepAidCtrl{
		public static final byte CONTROL = 0;
		public static final byte RESTAET = 1;
		
		/**
		 * 智能停止
		 */
		public static final byte STOP = 2;
		/**
		 * 暂停
		 */
		public static final byte PAUSE = 3;
		
		/**
		 * 继续
		 */
		public static final byte RESUME = 4;
		
		public static final byte LOWLY_STOP = 5;
	}
	
	public enum SleepAidCtrlMode{
		
		COMMON((byte)0x00),LIGHT((byte)0x01),SLEEPAID((byte)0x02),PRE_SLEEPAID((byte)0x03);
		
		private byte value;
		
		private SleepAidCtrlMode(byte value){
			this.value=value;
		}

		public byte getValue() {
			return value;
		}
		
		/**
		 * For example, value2Type((byte) 4) matches nothing and returns COMMON, the same as 0x00.
		 */
		public static SleepAidCtrlMode value2Type(byte value) {
			for (SleepAidCtrlMode type : SleepAidCtrlMode.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}
			return COMMON;
		}
	}
	
	/**
	 * PAUSE and RESUME take 6009 and 6010, after STOP at 6008, even though they are declared
	 * first.
	 */
	short METHOD_SLEEPAID_PAUSE=6009;
	short METHOD_SLEEPAID_RESUME=6010;
	/**
	 * 设置助眠
	 */
	short METHOD_SLEEPAID_CONFIG = 6000;
	/**
	 * 查询助眠是否正在运行
	 */
	short METHOD_SLEEPAID_RUNNING = 6001;
	/**
	 * 开始助眠
	 */
	short METHOD_SLEEPAID_START = 6002;
	/**
	 * 预览灯光
	 */
	short METHOD_SLEEPAID_LIGHT_OPEN = 6003;
	/**
	 * 预览背景音乐
	 */
	short METHOD_SLEEPAID_MUSIC_START = 6004;
	/**
	 * 关闭预览背景音乐
	 */
	short METHOD_SLEEPAID_MUSIC_STOP = 6005;
	/**
	 * 调节助眠亮度
	 */
	short METHOD_SLEEPAID_BRIGHTNESS_SET = 6006;

	/**
	 * 调节助眠音量
	 */
	short METHOD_SLEEPAID_VOLUME_SET = 6007;
	/**
	 * 停止助眠
	 */
	short METHOD_SLEEPAID_STOP = 6008;
	
	//配置助眠
	void sleepAidConfig(BleNoxAidInfo sleepAidInfo,int sequence);

	// 停止播放助眠音乐
	void sleepAidMusicStop(int sequence);

	// 助眠灯光开关
	void sleepAidLightOpen(SLPLight light, byte operate,int sequence);

	// 助眠停止
	void sleepAidStop(boolean isSmartLower);
	
	//暂停
	void sleepAidPause();
	
	//继续
	void sleepAidResume();

	/**
	 * 控制助眠
	 * @param ctrl
	 * @param enterPreview
	 * @param sequence
	 */
	void sleepAidControl(byte ctrl, byte enterPreview,byte sequence);

	// 播放助眠音乐
	void sleepAidMusicStart(int outerAlbumId,byte volume, byte from,int sequence);

	/**
	 * 查询助眠是否正在运行
	 */
	void sleepAidIsRunning();

	/**
	 * 获取助眠是否正常
	 */
	boolean sleepAidIsRunningSync();

	/**
	 * 是否已开启智能关闭
	 * @return
	 */
	boolean sleepAidIsSmartStop();
	
	void sleepAidVolumeSet(byte volumeds,int sequence);
	
	void sleepAidBrightnessSet(byte brightness,int sequence);
	
	

}

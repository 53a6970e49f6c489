/*
 * Declares music playback control for a device manager together with its codes. METHOD_MUSIC_*
 * numbers the operations from 4000 to 4010, MusicCtrl holds control bytes, and the three enums map
 * between named states and the single byte each carries. Each enum's value2Type scans values() in
 * declaration order and returns null when no constant matches, so callers must handle null.
 */
package com.pelrerex.sdk.core.nox.interfs;

import com.pelrerex.sdk.core.nox.domain.SPAlbum;
import com.pelrerex.sdk.core.nox.domain.SPMusic;

public interface IMusicManager {

	short METHOD_MUSIC_START = 4000;
	short METHOD_MUSIC_STOP = 4001;
	short METHOD_MUSIC_VOLOUME_SET = 4002;
	short METHOD_MUSIC_DOWNLOAD = 4003;
	short METHOD_MUSIC_PAUSE = 4004;
	short METHOD_MUSIC_LIST_GET = 4005;
	short METHOD_MUSIC_LIST_SET = 4006;
	short METHOD_MUSIC_PLAYMODE_SET = 4007;
	short METHOD_MUSIC_OUTMODE_GET = 4008;
	short METHOD_MUSIC_STATE_GET = 4009;
	short METHOD_SWITCH_MUSIC = 4010;

	/**
	 * These are plain bytes, and EW202W_VOLOUM shares the value 2 with PAUSE, so a byte of 2 alone
	 * does not tell which one was meant. KEEP is -1, the same bit pattern as 0xFF.
	 */
	public static class MusicCtrl {
		public static final byte STOP = 0;
		public static final byte START = 1;
		public static final byte PAUSE = 2;
		public static final byte VOLOUM = 3;
		public static final byte PLAYMODE = 4;
		public static final byte SEEKTO = 5;
		public static final byte EW202W_VOLOUM=2;
		/**
		 * 只更新音量
		 */
		public static final byte KEEP = -1;
	}

	public enum PlayMode {
		ORDER((byte) 0x00), RANDOM((byte) 0x01), SINGLE((byte) 0x02);

		private byte value;

		private PlayMode(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		/**
		 * Linear scan over the three constants: value2Type((byte) 2) returns SINGLE, while
		 * value2Type((byte) 3) matches nothing and returns null.
		 */
		public static PlayMode value2Type(byte value) {
			for (PlayMode type : PlayMode.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}
			return null;
		}
	}

	public enum PlayState {
		/**
		 * BUFFERING uses 0x0F, leaving 0x03 through 0x0E unmatched, so value2Type returns null for
		 * those bytes.
		 */
		STOP((byte) 0x00), PLAYING((byte) 0x01), PAUSE((byte) 0x02), 
		/**
		 * 缓冲中
		 */
		BUFFERING((byte) 0x0F);

		private byte value;

		private PlayState(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		public static PlayState value2Type(byte value) {
			for (PlayState type : PlayState.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}
			return null;
		}
	}

	public enum MusicFrom {
		/**
		 * EMPTY is declared with 0xFF, which is -1 as a byte, so value2Type((byte) -1) returns
		 * EMPTY. Any byte from 0x08 through 0xFE matches no constant and returns null.
		 */
		EMPTY((byte) 0xFF), LOCAL((byte) 0x00), OUTER((byte) 0x01), XMLY_ALBUM((byte) 0x02), XMLY_SINGLE(
				(byte) 0x03), PELREREX_ALBUM((byte) 0x04), PELREREX_SINGLE((byte) 0x05), CUSTOM_XMLY_ALBUM(
						(byte) 0x06),CUSTOM_LOCAL_ALBUM((byte) 0x07);

		private byte value;

		private MusicFrom(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		public static MusicFrom value2Type(byte value) {
			for (MusicFrom type : MusicFrom.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}
			return null;
		}
		
		/**
		 * Only channel id 10000 maps to CUSTOM_LOCAL_ALBUM; every other id, including 0 and
		 * negatives, maps to PELREREX_ALBUM.
		 */
		public static MusicFrom getFromByChannelId(int channelId){
			if(channelId==10000){
				return CUSTOM_LOCAL_ALBUM;
			}
			return PELREREX_ALBUM;
		}

	}

	/**
	 * 开始播放音乐
	 */
	void musicStart(byte ctrl, int id, byte voloum, byte mode, int sequence);

	/**
	 * 停止播放
	 */
	void musicStop(byte ctrl, int sequence);

	/**
	 * 暂停播放
	 */
	void musicPause(byte duration, int sequence);

	/**
	 * 调节音量
	 */
	void musicVolumeSet(byte ctrl, byte voloum, int sequence);


	/**
	 * 设置播放模式
	 * 
	 * @param type
	 *            {@link PlayMode}
	 */
	void musicPlayModeSet(byte ctrl,int id, byte type, int sequence);


	/**
	 * 是否播放
	 * 
	 * @return
	 */
	boolean musicIsPlaying();

	/**
	 * 获取音乐播放状态
	 */
	void musicStateGet();

	/**
	 * 播放下一首
	 */
	void musicPlayNext();

	/**
	 * 播放上一首
	 */
	void musicPlayPre();

    void musicListSet(SPAlbum album);

	/**
	 * 删除音乐
	 */
	void musicDelete(SPMusic music);


}

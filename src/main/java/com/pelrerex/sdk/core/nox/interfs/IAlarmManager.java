/*
 * Declares the alarm operations of a device manager and the codes that go with them. AlarmCtrl
 * holds single-byte control values, and the METHOD_ALARM_* constants number each operation from
 * 3000 to 3009. Every method returns void, so any outcome reaches the caller outside these calls.
 */
package com.pelrerex.sdk.core.nox.interfs;

import com.pelrerex.sdk.core.nox.domain.BleNoxAlarmInfo;

import java.util.List;

public  interface IAlarmManager {
	
	/**
	 * Values above 0x7F need the (byte) cast, so DELETE, DISABLE and ENABLE are negative as Java
	 * bytes: 0xE5 is stored as -27. A comparison against a raw int must apply the same cast to
	 * match.
	 */
	public class AlarmCtrl {
		/**
		 * 停止
		 */
		public static final byte STOP = 0x00;
		/**
		 * 开始
		 */
		public static final byte START = 0x01;
		/**
		 * 马上睡觉
		 */
		public static final byte LAYZY = 0x02;
		/**
		 * 预览
		 */
		public static final byte PREVIEW_START = 0x03;
		/**
		 * 停止预览
		 */
		public static final byte PREVIEW_STOP = 0x04;
		
		/**
		 * 删除闹钟
		 */
		public static final byte DELETE=(byte)0xE5;
		
		/**
		 * 禁用闹钟
		 */
		public static final byte DISABLE=(byte)0xE6;
		
		/**
		 * 启用闹钟
		 */
		public static final byte ENABLE=(byte)0xE7;
		
		
	}

	short METHOD_ALARM_GET = 3000;
	short METHOD_ALARM_ADD = 3001;
	short METHOD_ALARM_UPDATE = 3002;
	short METHOD_ALARM_DELETE = 3003;
	short METHOD_ALARM_START = 3004;
	short METHOD_ALARM_STOP = 3005;
	short METHOD_ALARM_PREVIEW_START = 3006;
	short METHOD_ALARM_PREVIEW_STOP = 3007;
	short METHOD_ALARM_ENABLE = 3008;
	short METHOD_ALARM_DISABLE = 3009;

	void alarmGet(int sequence);

	void alarmAdd(BleNoxAlarmInfo alarmInfo);

	void alarmUpdate(List<BleNoxAlarmInfo> alarmList);

    void alarmUpdate(BleNoxAlarmInfo alarm,int sequence);

    void alarmDelete(long id, int sequence);

	void alarmStart(long id, int sequence);

	void alarmStop(long id, int sequence);

	void alarmPreviewStop(int sequeue);
	
	void alarmEnable(long id, int sequence);
	
	void alarmDiable(long id, int sequence);
}

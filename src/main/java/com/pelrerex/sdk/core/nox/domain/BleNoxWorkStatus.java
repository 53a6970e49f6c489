/*
 * Plain holder for a snapshot of device state: alarm, light, music, aroma, clock and sleep-aid
 * values, with no logic beyond getters, setters and toString. The fields from timeFormat to
 * channel are public, so code can read or assign them directly. Their setters add nothing, so both
 * routes give the same result. Nothing here fills the object, so each field keeps Java's default
 * (0, false, or null for light) until it is set.
 */
package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 蓝牙设备工作状态
 *
 */
public class BleNoxWorkStatus extends BaseBean {

	private static final long serialVersionUID = 1L;
	
	private byte alarmStatus;
	/**
	 * A long, the same width as BleNoxAlarmInfo's alarmID, so an id can be copied across without
	 * narrowing.
	 */
	private long alarmID;
	private boolean isLightOn;
	private byte brightness;
	private byte lightMode;
	/**
	 * Null until setLight is called, in which case toString prints "light=null".
	 */
	private SLPLight light;// RGBW
	private byte musicStatus;
	private byte volume;
	/**
	 * An int, the same width as musicID in SPMusic and BleNoxAlarmInfo.
	 */
	private int musicID;
	private byte playMode;
	private byte deviceStatus;
	private byte aromaRate;
	public byte timeFormat;
	public byte systemBluetoothSwitch;
	public byte systemBluetoothPinSwitch;
	public byte clockSynSwitch;
	public byte sleepAidStatus;
	/**
	 * Java bytes are signed, so a raw 0xC8 reads back as -56. A caller wanting 0 to 255 must use
	 * getSleepAidStatusRemainTime() & 0xFF, which gives 200. The same holds for volume, brightness
	 * and the other byte fields.
	 */
	public byte sleepAidStatusRemainTime;
	public byte localAlarmSwitch;//本地闹钟开关
	public byte channel;

	public byte getLocalAlarmSwitch() {
		return localAlarmSwitch;
	}

	public void setLocalAlarmSwitch(byte localAlarmSwitch) {
		this.localAlarmSwitch = localAlarmSwitch;
	}

	public byte getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(byte timeFormat) {
		this.timeFormat = timeFormat;
	}

	public byte getSystemBluetoothSwitch() {
		return systemBluetoothSwitch;
	}

	public void setSystemBluetoothSwitch(byte systemBluetoothSwitch) {
		this.systemBluetoothSwitch = systemBluetoothSwitch;
	}

	public byte getSystemBluetoothPinSwitch() {
		return systemBluetoothPinSwitch;
	}

	public void setSystemBluetoothPinSwitch(byte systemBluetoothPinSwitch) {
		this.systemBluetoothPinSwitch = systemBluetoothPinSwitch;
	}

	public byte getClockSynSwitch() {
		return clockSynSwitch;
	}

	public void setClockSynSwitch(byte clockSynSwitch) {
		this.clockSynSwitch = clockSynSwitch;
	}

	public byte getSleepAidStatus() {
		return sleepAidStatus;
	}

	public void setSleepAidStatus(byte sleepAidStatus) {
		this.sleepAidStatus = sleepAidStatus;
	}

	public byte getSleepAidStatusRemainTime() {
		return sleepAidStatusRemainTime;
	}

	public void setSleepAidStatusRemainTime(byte sleepAidStatusRemainTime) {
		this.sleepAidStatusRemainTime = sleepAidStatusRemainTime;
	}

	public byte getChannel() {
		return channel;
	}

	public void setChannel(byte channel) {
		this.channel = channel;
	}

	public void setDeviceStatus(byte deviceStatus) {
		this.deviceStatus = deviceStatus;
	}

	public byte getDeviceStatus() {
		return deviceStatus;
	}

	public byte getAromaRate() {
		return aromaRate;
	}

	public void setAromaRate(byte aromaRate) {
		this.aromaRate = aromaRate;
	}

	public byte getAlarmStatus() {
		return alarmStatus;
	}

	public void setAlarmStatus(byte alarmStatus) {
		this.alarmStatus = alarmStatus;
	}

	public long getAlarmID() {
		return alarmID;
	}

	public void setAlarmID(long alarmID) {
		this.alarmID = alarmID;
	}

	public boolean isLightOn() {
		return isLightOn;
	}

	public void setLightOn(boolean isLightOn) {
		this.isLightOn = isLightOn;
	}

	public byte getBrightness() {
		return brightness;
	}

	public void setBrightness(byte brightness) {
		this.brightness = brightness;
	}

	public byte getLightMode() {
		return lightMode;
	}

	public void setLightMode(byte lightMode) {
		this.lightMode = lightMode;
	}

	public SLPLight getLight() {
		return light;
	}

	public void setLight(SLPLight light) {
		this.light = light;
	}

	public byte getMusicStatus() {
		return musicStatus;
	}

	public void setMusicStatus(byte musicStatus) {
		this.musicStatus = musicStatus;
	}

	public byte getVolume() {
		return volume;
	}

	public void setVolume(byte volume) {
		this.volume = volume;
	}

	public int getMusicID() {
		return musicID;
	}

	public void setMusicID(int musicID) {
		this.musicID = musicID;
	}

	public byte getPlayMode() {
		return playMode;
	}

	public void setPlayMode(byte playMode) {
		this.playMode = playMode;
	}

	/**
	 * Prints every field except deviceStatus and sleepAidStatus; sleepAidStatusRemainTime is
	 * included.
	 */
	@Override
	public String toString() {
		return "BleNoxWorkStatus [alarmStatus=" + alarmStatus + ", alarmID=" + alarmID + ", isLightOn=" + isLightOn
				+ ", brightness=" + brightness + ", lightMode=" + lightMode + ", light=" + light + ", musicStatus="
				+ musicStatus + ", volume=" + volume + ", musicID=" + musicID + ", playMode=" + playMode
				+ ", aromaRate=" + aromaRate + ", timeFormat=" + timeFormat + ", systemBluetoothSwitch="
				+ systemBluetoothSwitch + ", systemBluetoothPinSwitch=" + systemBluetoothPinSwitch + ", clockSynSwitch="
				+ clockSynSwitch + ", sleepAidStatusRemainTime=" + sleepAidStatusRemainTime + ", localAlarmSwitch="
				+ localAlarmSwitch + ", channel=" + channel + "]";
	}

}

/*
 * Holds one alarm's settings and writes them in fillBuffer as a fixed sequence. It starts with the
 * 8-byte alarmID, an open byte, two zero bytes, hour, minute and repeat, then snooze count and
 * length, volume and brightness. A zero, the music-source value and another zero follow, then the
 * 4-byte musicID, a zero and the 4-byte timestamp. aromaRate, alarmDuration and userFul are kept
 * on the object but are not part of that sequence. userFul is also a public field, so code can
 * change it without calling its setter.
 */
package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.core.nox.interfs.IMusicManager;
import com.pelrerex.sdk.domain.BaseBean;

import java.nio.ByteBuffer;

/**
 * 蓝牙设备闹钟对象
 *
 */
public class BleNoxAlarmInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private long alarmID;
	private boolean isOpen;
	private byte hour;
	private byte minute;
	private byte repeat;
	private byte snoozeCount;
	private byte snoozeLength;
	private byte volume;
	private byte brightness;
	private int musicID;
	private int timestamp;
	private byte aromaRate;
	private short alarmDuration;
	public byte userFul;
	
	
	public byte getUserFul() {
		return userFul;
	}
	public void setUserFul(byte userFul) {
		this.userFul = userFul;
	}
	public void setAlarmDuration(short alarmDuration) {
		this.alarmDuration = alarmDuration;
	}
	public short getAlarmDuration() {
		return alarmDuration;
	}
	public byte getAromaRate() {
		return aromaRate;
	}
	public void setAromaRate(byte aromaRate) {
		this.aromaRate = aromaRate;
	}
	public long getAlarmID() {
		return alarmID;
	}
	public void setAlarmID(long alarmID) {
		this.alarmID = alarmID;
	}
	public boolean isOpen() {
		return isOpen;
	}
	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	public byte getHour() {
		return hour;
	}
	public void setHour(byte hour) {
		this.hour = hour;
	}
	public byte getMinute() {
		return minute;
	}
	public void setMinute(byte minute) {
		this.minute = minute;
	}
	public byte getRepeat() {
		return repeat;
	}
	public void setRepeat(byte repeat) {
		this.repeat = repeat;
	}
	public byte getSnoozeCount() {
		return snoozeCount;
	}
	public void setSnoozeCount(byte snoozeCount) {
		this.snoozeCount = snoozeCount;
	}
	public byte getSnoozeLength() {
		return snoozeLength;
	}
	public void setSnoozeLength(byte snoozeLength) {
		this.snoozeLength = snoozeLength;
	}
	public byte getVolume() {
		return volume;
	}
	public void setVolume(byte volume) {
		this.volume = volume;
	}
	public byte getBrightness() {
		return brightness;
	}
	public void setBrightness(byte brightness) {
		this.brightness = brightness;
	}
	public int getMusicID() {
		return musicID;
	}
	public void setMusicID(int musicID) {
		this.musicID = musicID;
	}
	public int getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * Writes 29 bytes plus the music-source value, starting at the buffer's position and in its
	 * byte order. The buffer needs that much room left, or ByteBuffer throws
	 * BufferOverflowException. The field order is fixed, so moving any put shifts every later
	 * byte.
	 */
	public void fillBuffer(ByteBuffer buffer){
		buffer.putLong(getAlarmID());
		buffer.put((byte)(isOpen()?1:0));
		buffer.put((byte)0);
		buffer.put((byte)0);
		buffer.put(getHour());
		buffer.put(getMinute());
		buffer.put(getRepeat());
		buffer.put(getSnoozeCount());
		buffer.put(getSnoozeLength());
		buffer.put(getVolume());
		buffer.put(getBrightness());
		buffer.put((byte)0);
		// The music source is always written as PELREREX_SINGLE, whatever the alarm's music came
		// from.
		buffer.put(IMusicManager.MusicFrom.PELREREX_SINGLE.getValue());
		buffer.put((byte)0);
		// musicID and timestamp go out as full 4-byte ints, so an id of 300 is written as 00 00 01
		// 2C in big-endian order.
		buffer.putInt(getMusicID());
		buffer.put((byte)0);
		buffer.putInt(getTimestamp());
	}
	
	@Override
	public String toString() {
		return "BleNoxAlarmInfo [alarmID=" + alarmID + ", isOpen=" + isOpen + ", hour=" + hour + ", minute=" + minute
				+ ", repeat=" + repeat + ", snoozeCount=" + snoozeCount + ", snoozeLength=" + snoozeLength + ", volume="
				+ volume + ", brightness=" + brightness + ", musicID=" + musicID + ", timestamp=" + timestamp
				+ ", aromaRate=" + aromaRate + ", alarmDuration=" + alarmDuration + ", userFul=" + userFul + "]";
	}
	
}

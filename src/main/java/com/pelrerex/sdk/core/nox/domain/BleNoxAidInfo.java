/*
 * Holds sleep-aid settings and writes a 54-byte record for them in fillBuffer. Only volume,
 * brightness, the light's R, G, B and W bytes and aidStopDuration are taken from the object. The
 * rest of the record is constants written in a fixed order, so the remaining fields are reached
 * only through their getters, setters and, in part, toString.
 */
package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.domain.BaseBean;

import java.nio.ByteBuffer;

public class BleNoxAidInfo extends BaseBean {
	private static final long serialVersionUID = 1L;
	private byte volume;
	private byte brightness;
	private SLPLight light;
	private short aidStopDuration;
	private byte aromaRate;
	private short musicId;
	private byte lightOpenFlag;
	private byte musicOpenFlag;
	private byte smartFlag;
	
	
	public byte getSmartFlag() {
		return smartFlag;
	}
	public void setSmartFlag(byte smartFlag) {
		this.smartFlag = smartFlag;
	}
	public byte getMusicOpenFlag() {
		return musicOpenFlag;
	}
	public void setMusicOpenFlag(byte musicOpenFlag) {
		this.musicOpenFlag = musicOpenFlag;
	}
	public short getMusicId() {
		return musicId;
	}
	public void setMusicId(short musicId) {
		this.musicId = musicId;
	}
	private byte circleMode;
	
	public byte getCircleMode() {
		return circleMode;
	}
	public void setCircleMode(byte circleMode) {
		this.circleMode = circleMode;
	}
	public byte getLightOpenFlag() {
		return lightOpenFlag;
	}
	public void setLightOpenFlag(byte lightOpenFlag) {
		this.lightOpenFlag = lightOpenFlag;
	}
	public byte getAromaRate() {
		return aromaRate;
	}
	public void setAromaRate(byte aromaRate) {
		this.aromaRate = aromaRate;
	}
	public byte getVolume() {
		return volume;
	}
	public void setVolume(byte volume) {
		this.volume = volume;
	}
	public SLPLight getLight() {
		return light;
	}
	public void setLight(SLPLight light) {
		this.light = light;
	}
	public byte getBrightness() {
		return brightness;
	}
	public void setBrightness(byte brightness) {
		this.brightness = brightness;
	}
	public short getAidStopDuration() {
		return aidStopDuration;
	}
	public void setAidStopDuration(short aidStopDuration) {
		this.aidStopDuration = aidStopDuration;
	}

	/**
	 * Layout: the 8-byte constant 100, bytes 1, 0 and 1, a zero short, 28 zero bytes in two
	 * 14-byte blocks, and bytes 1, 1 and 3. Then come volume, brightness, the R, G, B and W bytes,
	 * a zero byte, the 2-byte duration and a final zero. light must be set first, or getLight()
	 * returns null and the call throws. The same buffer is returned so calls can be chained.
	 */
	public ByteBuffer fillBuffer(ByteBuffer buffer){
		buffer.putLong(100);
		buffer.put((byte)1);
		buffer.put((byte)0);
		buffer.put((byte)1);
		buffer.putShort((short)0);
		buffer.put(new byte[14]);
		buffer.put(new byte[14]);
		buffer.put((byte)1);
		buffer.put((byte)1);
		buffer.put((byte)3);
		buffer.put(getVolume());
		buffer.put(getBrightness());
		buffer.put(getLight().getR());
		buffer.put(getLight().getG());
		buffer.put(getLight().getB());
		buffer.put(getLight().getW());
		buffer.put((byte)0);
		buffer.putShort(getAidStopDuration());
		buffer.put((byte)0);
		return buffer;	
	}
	
	@Override
	public String toString() {
		return "BleNoxAidInfo [volume=" + volume + ", brightness=" + brightness + ", light=" + light
				+ ", aidStopDuration=" + aidStopDuration + ", aromaRate=" + aromaRate + "]";
	}
	
}

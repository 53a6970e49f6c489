/*
 * Holds one aroma timer setting and writes it to a ByteBuffer as a fixed 15-byte record: an 8-byte
 * seqId, then four single bytes (open flag, start hour, start minute, repeat), a 2-byte
 * continueTime and the speed value. The constructor calls init, so a new object starts from the
 * defaults set there rather than from Java's zeros. equals compares the schedule fields but leaves
 * seqId out.
 */
package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.core.nox.interfs.INoxManager;
import com.pelrerex.sdk.domain.BaseBean;

import java.nio.ByteBuffer;

public class AromaTimer extends BaseBean {
	
	private static final long serialVersionUID = 1L;
	private long seqId;
	private boolean isOpen;
	private byte startHour;
	private byte startMin;
	private byte repeat;
	private short continueTime;
	private INoxManager.AromaSpeed aromaSpeed;
	
	public AromaTimer() {
		init();
	}
	
	/**
	 * Public, so a caller can reset an existing timer to these defaults: open, starting at 21:00,
	 * repeat 0x7f, continueTime 90 and COMMON speed. seqId keeps whatever value it already had.
	 */
	public void init() {
		isOpen=true;
		startHour=21;
		startMin=0;
		repeat=(byte)0x7f;
		continueTime=90;
		aromaSpeed=INoxManager.AromaSpeed.COMMON;
	}
	
	/**
	 * Needs at least 15 bytes left in the buffer, or ByteBuffer throws BufferOverflowException,
	 * and needs a non-null aromaSpeed. Values go in the buffer's own byte order and advance its
	 * position.
	 */
	public void fillbuffer(ByteBuffer buffer){
		buffer.putLong(seqId);
		buffer.put((byte)(isOpen ? 1 : 0));
		buffer.put(startHour);
		buffer.put(startMin);
		buffer.put(repeat);
		buffer.putShort(continueTime);
		buffer.put(aromaSpeed.getValue());
	}
	
	/**
	 * Two timers that differ only in seqId count as equal, so the same schedule stored under
	 * another id still matches.
	 */
	@Override
	public boolean equals(Object obj) {
		if(this==obj)
			return true;
		if(obj==null||this.getClass()!=obj.getClass())
			return false;
		AromaTimer at=(AromaTimer)obj;
		if(isOpen!=at.isOpen)
			return false;
		if(startHour!=at.startHour)
			return false;
		if(startMin!=at.startMin)
			return false;
		if(repeat!=at.repeat)
			return false;
		if(continueTime!=at.continueTime)
			return false;
		if(aromaSpeed!=at.aromaSpeed)
			return false;
		return true;
	}
	
	public long getSeqId() {
		return seqId;
	}
	public void setSeqId(long seqId) {
		this.seqId = seqId;
	}
	public boolean isOpen() {
		return isOpen;
	}
	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	public byte getStartHour() {
		return startHour;
	}
	public void setStartHour(byte startHour) {
		this.startHour = startHour;
	}
	public byte getStartMin() {
		return startMin;
	}
	public void setStartMin(byte startMin) {
		this.startMin = startMin;
	}
	public byte getRepeat() {
		return repeat;
	}
	public void setRepeat(byte repeat) {
		this.repeat = repeat;
	}
	public short getContinueTime() {
		return continueTime;
	}
	public void setContinueTime(short continueTime) {
		this.continueTime = continueTime;
	}
	public INoxManager.AromaSpeed getAromaSpeed() {
		return aromaSpeed;
	}
	public void setAromaSpeed(INoxManager.AromaSpeed aromaSpeed) {
		this.aromaSpeed = aromaSpeed;
	}
	
	@Override
	public String toString() {
		return "AromaTimer [seqId=" + seqId + ", isOpen=" + isOpen + ", startHour=" + startHour + ", startMin="
				+ startMin + ", repeat=" + repeat + ", continueTime=" + continueTime + ", aromaSpeed=" + aromaSpeed
				+ "]";
	}
	
}

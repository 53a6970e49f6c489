/*
 * Plain holder for a time setting: timestamp, timezone and offset as ints, and season and
 * timeStyle as bytes. It does no conversion or checking, and each field stays 0 until its setter
 * runs.
 */
package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 时间对象
 *
 */
public class SLPTimeInfo extends BaseBean {
	private static final long serialVersionUID = 1L;
	private int timestamp;
    private int timezone;
    private byte season;
    private byte timeStyle;
    private int offset;
    
    public void setTimeStyle(byte timeStyle) {
		this.timeStyle = timeStyle;
	}
    
    public byte getTimeStyle() {
		return timeStyle;
	}
    
    public int getTimestamp() {
		return timestamp;
	}
    public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}
    public int getTimezone() {
		return timezone;
	}
    public void setTimezone(int timezone) {
		this.timezone = timezone;
	}
    public byte getSeason() {
		return season;
	}
    public void setSeason(byte season) {
		this.season = season;
	}
    public int getOffset() {
		return offset;
	}
    public void setOffset(int offset) {
		this.offset = offset;
	}
    
	/**
	 * timeStyle is not printed, so two objects with different styles can produce the same string.
	 */
	@Override
	public String toString() {
		return "SLPTimeInfo [timestamp=" + timestamp + ", timezone=" + timezone + ", season=" + season + ", offset="
				+ offset + "]";
	}


}

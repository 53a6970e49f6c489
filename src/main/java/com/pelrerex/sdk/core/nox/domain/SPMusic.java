/*
 * Identifies one track by its int musicID and its MusicFrom source. The id stays 0 and the source
 * null until set, and toString prints both.
 */
package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.core.nox.interfs.IMusicManager;
import com.pelrerex.sdk.domain.BaseBean;

public class SPMusic extends BaseBean{
	private static final long serialVersionUID = 1L;
	
	private int musicID;
	private IMusicManager.MusicFrom musicFrom;
	
	public int getMusicID() {
		return musicID;
	}
	public void setMusicID(int musicID) {
		this.musicID = musicID;
	}
	public IMusicManager.MusicFrom getMusicFrom() {
		return musicFrom;
	}
	public void setMusicFrom(IMusicManager.MusicFrom musicFrom) {
		this.musicFrom = musicFrom;
	}
	@Override
	public String toString() {
		return "SPMusic [musicID=" + musicID + ", musicFrom=" + musicFrom + "]";
	}
	
}

/*
 * Groups an album id and a music source with a list of SPMusic entries, each of which carries its
 * own source. setMusicList stores the given list itself and getMusicList returns it, so changes
 * made through either reference show up in the album. The list is null until it is set.
 */
package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.core.nox.interfs.IMusicManager;
import com.pelrerex.sdk.domain.BaseBean;

import java.util.ArrayList;

public class SPAlbum extends BaseBean {
	
	private static final long serialVersionUID = 1L;
	
	private int albumID;
	private IMusicManager.MusicFrom musicFrom;
	private ArrayList<SPMusic> musicList;
	
	public int getAlbumID() {
		return albumID;
	}
	public void setAlbumID(int albumID) {
		this.albumID = albumID;
	}
	public IMusicManager.MusicFrom getMusicFrom() {
		return musicFrom;
	}
	public void setMusicFrom(IMusicManager.MusicFrom musicFrom) {
		this.musicFrom = musicFrom;
	}
	public ArrayList<SPMusic> getMusicList() {
		return musicList;
	}
	public void setMusicList(ArrayList<SPMusic> musicList) {
		this.musicList = musicList;
	}
	
	@Override
	public String toString() {
		return "SPAlbum [albumID=" + albumID + ", musicFrom=" + musicFrom + ", musicList=" + musicList + "]";
	}
	
}

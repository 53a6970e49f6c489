/*
 * Map from sequence number to response that accepts a response only if its sequence was first
 * registered with addSendPack. Accepting a response clears that registration, so a repeat with the
 * same sequence is dropped.
 */
package com.pelrerex.sdk.manager;

import java.util.ArrayList;
import java.util.HashMap;

public class DataPackBlockingQueue<T> extends HashMap<Integer, T>{

	private static final long serialVersionUID = 1L;
	
	private ArrayList<String> mSendPackHeadSeq = new ArrayList<String>();
	
	public void addSendPack(int seq){
		String key = String.valueOf(seq);
		if (!mSendPackHeadSeq .contains(key)) {
			mSendPackHeadSeq .add(key);
		}
	}
	
	public boolean offer(T t, int seq) {
		String key = String.valueOf(seq);
		if (mSendPackHeadSeq.contains(key)) {
			super.put(seq , t);
			mSendPackHeadSeq.remove(key);
		}
		return false;
	}
	
	/**
	 * Removes the entry as it reads it, so a second call for the same key returns null.
	 */
	public synchronized T peek(int key) {
		return remove(key);
	}
	
}

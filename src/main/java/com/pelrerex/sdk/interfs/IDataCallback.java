/*
 * Receives raw byte payloads pushed from a device or component.
 */
package com.pelrerex.sdk.interfs;

public interface IDataCallback {
	/**
	 * 返回Master主动推送的数据或者返回其它组件主动推送的数据 ,根据不同类型的组件处理不同的逻辑
	 */
	public void handleData(byte[] value);
}

/*
 * Generic listener that receives one CallbackData whose result is of type T.
 */
package com.pelrerex.sdk.interfs;

import com.pelrerex.sdk.manager.CallbackData;

/**
 * 接口返回参数为CallbackData
 *
 */
public abstract interface IResultCallback<T> {
	public abstract void onResultCallback(CallbackData<T> callbackData);
}

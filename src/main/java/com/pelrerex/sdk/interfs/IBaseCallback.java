package com.pelrerex.sdk.interfs;

/**
 * What a manager's registered listeners receive: its connection state changes and the results it
 * delivers through dataCallback.
 */
public interface IBaseCallback extends IConnectionStateCallback, IResultCallback {
}

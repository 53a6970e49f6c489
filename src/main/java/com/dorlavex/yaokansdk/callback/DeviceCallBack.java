package com.dorlavex.yaokansdk.callback;

/**
 * A listener registered on a manager (WANManager.setCallBack) for its hubs. The SDK reports
 * through YaokanSDKListener; it calls nothing on these.
 */
public interface DeviceCallBack {
}

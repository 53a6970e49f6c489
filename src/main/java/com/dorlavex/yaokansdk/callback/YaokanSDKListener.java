package com.dorlavex.yaokansdk.callback;

import com.dorlavex.yaokansdk.model.YkMessage;
import com.dorlavex.yaokansdk.model.e.MsgType;

/**
 * Receives every SDK event (Yaokan.addSdkListener). Called on whichever thread raised the event:
 * worker threads for cloud replies, MQTT threads for hub messages.
 */
public interface YaokanSDKListener {
    /**
     * Calls arrive on worker or MQTT threads. Work on the UI must first be moved to the main
     * thread.
     */
    void onReceiveMsg(MsgType msgType, YkMessage message);
}

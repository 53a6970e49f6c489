package com.dorlavex.yaokansdk.sk;

/**
 * Events of a Netty client channel: a message read, or a change of connection state (1
 * connected, 0 disconnected). index and host say which client it is.
 */
public interface NettyClientListener {
    /**
     * msg is an Object; NettyClientHandler passes the received line as a String.
     */
    void onMessageResponseClient(Object msg, int index, String host);

    void onClientStatusConnectChanged(int statusCode, int index, String host);
}

package com.dorlavex.yaokansdk.sk;

import android.text.TextUtils;

import com.dorlavex.yaokansdk.manager.Yaokan;
import com.dorlavex.yaokansdk.model.YkMessage;
import com.dorlavex.yaokansdk.model.e.MsgType;
import com.dorlavex.yaokansdk.utils.Logger;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * Handler of the soft-AP TCP link to the hub. Each line the hub sends goes to the listener and,
 * as MsgType.WiFiStatus code 2, to Yaokan, which takes the hub's reply (its mac and pk) from it.
 * When the link has been idle (IdleStateHandler) the heartbeat, if any, is sent.
 */
public class NettyClientHandler extends SimpleChannelInboundHandler<String> {
    private final NettyClientListener listener;
    /**
     * index and host are passed back so one listener can tell clients apart.
     */
    private final int index;
    private final String host;
    private final String heartBeat;

    public NettyClientHandler(NettyClientListener listener, int index, String host, String heartBeat) {
        this.listener = listener;
        this.index = index;
        this.host = host;
        this.heartBeat = heartBeat;
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // ALL_IDLE means neither a read nor a write happened within the IdleStateHandler's time.
        if (evt instanceof IdleStateEvent && ((IdleStateEvent) evt).state() == IdleState.ALL_IDLE) {
            if (!TextUtils.isEmpty(heartBeat)) {
                // The line separator ends the frame, so the hub reads the heartbeat as one line.
                ctx.channel().writeAndFlush(heartBeat + System.getProperty("line.separator"));
            }
            // A handled idle event stops here. Other events go on down the pipeline through super.
            return;
        }
        super.userEventTriggered(ctx, evt);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, String msg) {
        Logger.e("TCP", "receive: " + msg);
        if (listener != null) {
            listener.onMessageResponseClient(msg, index, host);
        }
        // Yaokan is told even when no listener is set. mac is null; the hub's reply text is in
        // msg.
        Yaokan.instance().onBBC(MsgType.WiFiStatus, new YkMessage(2, msg), null);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        Logger.e("TCP", "error: " + cause);
        // Any error closes the link; nothing here reconnects.
        ctx.close();
    }
}

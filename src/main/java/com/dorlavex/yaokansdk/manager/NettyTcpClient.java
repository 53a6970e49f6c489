/*
 * Opens a TCP connection to the device's local access point and repeats a registration message
 * until the device answers. `connect` starts a thread that runs `connectServer`, which holds the
 * object lock and blocks until the channel closes, then reports status 0 to the listener. A
 * 3-second timer started in the constructor sends `getRegisterCode` while connected and no String
 * reply has arrived. The timer is cancelled when a reply arrives or when status 0 is reported.
 * `isConnect`, `channel` and `isReceiveMsg` are shared between the caller, the connect thread,
 * Netty's event loop and the timer thread.
 */
package com.dorlavex.yaokansdk.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dorlavex.yaokansdk.model.SoftApConfig;
import com.dorlavex.yaokansdk.model.SoftApRegister;
import com.dorlavex.yaokansdk.sk.NettyClientHandler;
import com.dorlavex.yaokansdk.sk.NettyClientListener;
import com.dorlavex.yaokansdk.utils.Logger;
import com.dorlavex.yk.YKTools;
import com.meltanix.pbase.Config;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.CharsetUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class NettyTcpClient {
    private static final String TAG = NettyTcpClient.class.getName();
    private NettyClientListener listener;
    private Channel channel;
    private EventLoopGroup group;
    /**
     * `isConnect` gates every send; `isConnecting` is true from the start of a connect attempt
     * until its connect future completes, whether it succeeded or failed.
     */
    private boolean isConnect = false;
    private boolean isConnecting = false;
    private SoftApConfig config;

    public NettyTcpClient(SoftApConfig config) {
        this.config=config;
        // Default listener, which is also handed to each `NettyClientHandler`, so inbound messages
        // and connection changes drive the registration timer.
        listener = new NettyClientListener() {
            @Override
            public void onMessageResponseClient(Object msg, int index, String host) {
                if (msg != null&&msg instanceof String) {
                    // Any String message counts as the device's reply, whatever its content, and
                    // it stops further registration resends.
                    isReceiveMsg=true;
                }
            }

            @Override
            public void onClientStatusConnectChanged(int statusCode, int index, String host) {
                Log.e("TCP):", "statusCode:" + statusCode);
                // Status 0 comes from `connectServer`'s finally block, so a failed connect or a
                // closed connection also cancels the registration timer.
                if(statusCode==0&&timer!=null){
                    timer.cancel();
                }
            }
        };
        //开启注册
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs immediately and then every 3000 ms. Before the connection is up it does
                // nothing, and after the first reply it cancels itself.
                if(isConnect&&!isReceiveMsg){
                    sendMsgToServer(getRegisterCode());
                }else if(isReceiveMsg&&timer!=null){
                    timer.cancel();
                }
            }
        },0,3000);
    }

    public void connect() {
        Logger.e("连接TCP");
        // Only blocks a second attempt while one is still in progress; an already open connection
        // is skipped by the `isConnect` check inside `connectServer`.
        if (isConnecting) {
            return;
        }
        // Runs on its own thread because `connectServer` blocks until the channel closes.
        new Thread("client-Netty") {
            @Override
            public void run() {
                super.run();
                connectServer();
            }
        }.start();
    }

    private String host = Config.INSTANCE.host("192.168.4.1");
    private int tcp_port = 8266;

    /**
     * Field initialisers run before the constructor body, so `timer` already exists when the
     * constructor schedules on it.
     */
    boolean isReceiveMsg=false;
    Timer timer=new Timer();

    public String getRegisterCode() {
        String registerCode="";
        // Returns an empty string when `Yaokan.HOST` is empty. Otherwise it returns "42" plus the
        // encoded JSON of server host, port, Wi-Fi SSID and password, did and uid.
        if (!TextUtils.isEmpty(Yaokan.HOST)) {
            String src = new Gson().toJson(new SoftApRegister(Yaokan.HOST, Yaokan.PORT + "", config.getSsid(),config.getPsw(),config.getDid(),config.getUid()));
            Logger.e("getRegisterCode");
            if (TextUtils.isEmpty(src)) {
                return "";
            }
            registerCode = "42" + new YKTools().encode(YKTools.TEXT, src);
        }
        return registerCode;
    }

    private void connectServer() {
        // The lock is held for the whole lifetime of a connection, so a second `connectServer`
        // call waits until the first connection has closed.
        synchronized (NettyTcpClient.this) {
            ChannelFuture channelFuture = null;
            if (!isConnect) {
                try {
                    isConnecting = true;
                    group = new NioEventLoopGroup();
                    Bootstrap bootstrap = new Bootstrap()
                            .group(group)
                            .option(ChannelOption.TCP_NODELAY, true)
                            //保持连接状态
                            .option(ChannelOption.SO_KEEPALIVE, true)
                            .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000)
                            .channel(NioSocketChannel.class)
                            .handler(new ChannelInitializer<SocketChannel>() {
                                @Override
                                public void initChannel(SocketChannel ch) {
                                    // 5s无读写，回调userEventTriggered
                                    ch.pipeline().addLast("ping", new IdleStateHandler(0, 0, 5, TimeUnit.SECONDS));
                                    // 解码和编码，应和服务端一致
                                    ch.pipeline().addLast(new StringEncoder(CharsetUtil.UTF_8));
                                    // Inbound data is split into lines before being decoded as
                                    // UTF-8; a line longer than 1024 bytes without a delimiter is
                                    // rejected by the decoder.
                                    ch.pipeline().addLast(new LineBasedFrameDecoder(1024));
                                    ch.pipeline().addLast(new StringDecoder(CharsetUtil.UTF_8));
                                    // 客户端的处理类
                                    ch.pipeline().addLast(new NettyClientHandler(listener, 1, host, ""));
                                }
                            });
                    // `sync` waits for the connect attempt, and a failure throws into the empty
                    // catch, so control goes straight to the finally block.
                    channelFuture = bootstrap.connect(host, tcp_port).addListener(new ChannelFutureListener() {
                        @Override
                        public void operationComplete(ChannelFuture channelFuture) {
                            if (channelFuture.isSuccess()) {
                                Logger.e(TAG, "连接成功");
                                if (listener != null)
                                    listener.onClientStatusConnectChanged(1, 1, host);
                                // `isConnect` and `channel` must both be set before
                                // `sendMsgToServer` is called, because it sends nothing unless
                                // both hold.
                                isConnect = true;
                                channel = channelFuture.channel();
                                //连接成功
                                sendMsgToServer(getRegisterCode());
                            } else {
                                isConnect = false;
                            }
                            isConnecting = false;
                        }
                    }).sync();
                    // Wait until the connection is closed.
                    channelFuture.channel().closeFuture().sync();
                    // Reached only after `closeFuture` completes, that is, once the connection has
                    // been closed from either side or by `disconnect`.
                    Logger.e(TAG, " 断开连接");
                } catch (Exception e) {
                    // cleanup is done in finally
                } finally {
                    // Runs on success and on failure alike. It resets the state, reports status 0
                    // (which cancels the timer), closes the channel if it is still open and
                    // releases the event loop threads.
                    isConnect = false;
                    listener.onClientStatusConnectChanged(0, 1, host);
                    if (channelFuture != null) {
                        if (channelFuture.channel() != null && channelFuture.channel().isOpen()) {
                            channelFuture.channel().close();
                        }
                    }
                    if (group != null) {
                        group.shutdownGracefully();
                    }
                }
            }
        }
    }

    /**
     * Shutting down the group closes its channel, which unblocks `closeFuture().sync()` in
     * `connectServer` so its finally block can run.
     */
    public void disconnect() {
        Logger.e(TAG, "disconnect");
        if (group != null) {
            group.shutdownGracefully();
        }
    }

    /**
     * Returns whether the channel was usable, not whether the write succeeded; the write result
     * reaches only the caller's listener. No line separator is appended.
     */
    public boolean sendMsgToServer(String str, ChannelFutureListener listener) {
        boolean flag = channel != null && isConnect;
        if (flag) {
            boolean isSuccess = channel.writeAndFlush(str).addListener(listener).isSuccess();
            if (isSuccess) {
                Logger.d(TAG, "@Write auth successful");
            } else {
                Logger.d(TAG, "@Write auth error");
            }
        }
        return flag;
    }

    public boolean sendMsgToServer(String str) {
        Logger.d(TAG, "sendMsgToServer");
        boolean flag = channel != null && isConnect;
        if (flag) {
            // Appends the platform line separator so the server can frame the message, then blocks
            // until the write completes and returns its outcome.
            return channel.writeAndFlush(str + System.getProperty("line.separator")).awaitUninterruptibly().isSuccess();
        }
        return false;
    }

    public boolean sendMsgToServer(byte[] data, ChannelFutureListener listener) {
        boolean flag = channel != null && isConnect;
        if (flag) {
            // Copies the caller's bytes into a new buffer, so changing the array later does not
            // affect what is sent.
            ByteBuf buf = Unpooled.copiedBuffer(data);
            channel.writeAndFlush(buf).addListener(listener);
        }
        return flag;
    }

    public boolean getConnectStatus() {
        return isConnect;
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    /**
     * Sets the flag that every send checks, without touching the channel.
     */
    public void setConnectStatus(boolean status) {
        this.isConnect = status;
    }

    /**
     * Replaces the listener used by the finally block; handlers already created keep the listener
     * they were given in `initChannel`, and a replacement stops the default one's timer handling.
     */
    public void setListener(NettyClientListener listener) {
        this.listener = listener;
    }
}

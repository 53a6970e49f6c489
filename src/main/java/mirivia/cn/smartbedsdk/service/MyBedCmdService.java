/*
 * Runs an Android foreground service that keeps one TCP link to a mattress controller at the host
 * given in the start intent, and turns the byte frames it receives into RxBus events. A scheduled
 * monitor calls connect() while the connected flag is false. ConnectThread opens the socket, and
 * ConnectionThread reads frames into parseFrame() and starts CommandQueue and ConnectionTimer.
 * CmdFrame events posted on RxBus are queued and written one at a time, gated by the service field
 * running: any received frame sets it, and each queue send clears it. Reply flags end the
 * background poll loops; 16 seconds of silence triggers reconnect(), while a DisconnectEvent, a
 * read error or a full-server reply calls resetAndStop().
 */
package mirivia.cn.smartbedsdk.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import smartbed.sdk.core.config.NetConfig2;
import smartbed.sdk.core.event.CmdEvent;
import smartbed.sdk.core.event.CmdFrame;
import smartbed.sdk.core.event.DisconnectEvent;
import smartbed.sdk.core.packet.PacketHandler;
import com.meltanix.pbase.Config;
import app.util.ByteUtil2;
import app.util.DeviceIdProvider;
import app.util.LogUtil;
import app.util.PacketBuilder;
import app.util.RxBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import mirivia.cn.smartbedsdk.MattressConnInfo;
import mirivia.cn.smartbedsdk.R;

/**
 * Holds all connection state in plain fields shared by the reader, connector, queue, resend, poll
 * and watchdog threads; the nested classes are inner classes, so they read and write these fields
 * directly.
 */
public class MyBedCmdService extends Service {

    /**
     * Set by connect() and cleared by teardown; a leftover thread makes connect() join and clear
     * it instead of starting a new one on that call.
     */
    public ConnectThread connectThread = null;
    /**
     * Assigned only after the ConnectionThread constructor returns, so the poll loops that
     * constructor starts skip their sends until this is set.
     */
    public ConnectionThread connectedThread = null;
    /**
     * Watchdog counting seconds without a received frame; teardown pushes its counter past 20 so
     * its loop exits without reconnecting.
     */
    public ConnectionTimer timeoutWatcher = null;
    /**
     * Created by the ConnectionThread constructor; every sender enqueues here only while
     * connectedThread and this are both non-null.
     */
    public CommandQueue sendQueue = null;

    public Disposable disconnectSubscription;
    public Disposable cmdFrameSubscription;

    /**
     * Null switches connecting off: connect() and the monitor act only when both flags are
     * non-null and false. onCreate() and reconnect() put fresh false flags in place;
     * resetAndStop() nulls them.
     */
    public volatile AtomicBoolean connected = null;
    public volatile AtomicBoolean connecting = null;

    /**
     * Reply flags end the poll loop that resends their request: syncReceived by any AA 55 AA
     * frame, responded by command 74, macReceived by 114, cmdPending by -104 and infoPending by
     * 82.
     */
    public boolean syncReceived = false;
    /**
     * Static, so the host from the last start intent stays available to reconnect().
     */
    public static String serverIp;
    public int startId;
    public boolean responded;
    public boolean macReceived;
    public ScheduledExecutorService scheduler;
    public boolean cmdPending = false;
    public String macAddress;
    public boolean paused;
    public boolean stopped;
    public boolean idle;
    /**
     * Counts resends of lastSent; the resend thread resets it to zero when it ends.
     */
    public int retryCount;
    public Thread sendThread;
    /**
     * Copy of the last queued frame written; the resend thread writes it again each second until a
     * frame arrives.
     */
    public byte[] lastSent;
    public boolean infoPending = false;

    public MyBedCmdService() {
    }

    /**
     * Tears everything down and announces DISCONNECTED. The connected flag is set false and then
     * nulled before the reader is closed, so close() skips it and connect() stays disabled until
     * reconnect() or onCreate() supplies new flags.
     */
    public void disconnect() {
        LogUtil.logDebug("DISSCONN start ID "+startId);
        RxBus.getInstance().post(new MattressConnInfo(MattressConnInfo.DISCONNECTED));
        if (scheduler != null) {
            scheduler.shutdown();
        }
        scheduler = null;

        if (timeoutWatcher != null) {
            // Setting the counter to 30 makes the watchdog's next tick read 31 and leave through
            // its >20 branch without calling reconnect().
            timeoutWatcher.extendTimeout();
            timeoutWatcher = null;
        }

        if (connectedThread != null) {

            if (connected != null) {
                connected.set(false);
                connected = null;
            }
            connectedThread.close();
            if (connectedThread != null)
                connectedThread.interrupt();
            connectedThread = null;
        }
        if (connectThread != null) {
            if (connecting != null) {
                connecting.set(false);
                connecting = null;
            }
            connectThread.close();
            if (connectThread != null)
                connectThread.interrupt();
            connectThread = null;
        }
        if (sendQueue != null) {
            sendQueue.stop();
            sendQueue = null;
        }
        if (sendThread != null) {
            sendThread.interrupt();
        }
            sendThread = null;
    }

    /**
     * Maps a status byte to text: 0 gives "success" and anything else gives "failed". Example: a
     * -108 frame whose byte 10 is 0 posts CmdEvent(-108, "success").
     */
    public final void sendResult(byte rcv, byte cmd) {
        String msg = rcv == 0 ? "success" : "failed";
        CmdEvent event = new CmdEvent(cmd, msg);
        RxBus.getInstance().post(event);
    }

     /**
      * Same teardown as disconnect(), but it posts no status and leaves connected and connecting
      * untouched, so the caller decides whether connecting is re-enabled.
      */
     public void resetConnection(int paraID) {

        if (scheduler != null) {
            scheduler.shutdown();
        }

        scheduler = null;

        if (timeoutWatcher != null) {
            timeoutWatcher.extendTimeout();
            timeoutWatcher = null;

        }

        if (connectedThread != null) {
            connectedThread.close();
            if (connectedThread != null)
                connectedThread.interrupt();
            connectedThread = null;

        }
        if (connectThread != null) {
            connectThread.close();
            if (connectThread != null)
                connectThread.interrupt();
            connectThread = null;
        }
        if (sendQueue != null) {
            sendQueue.stop();
            sendQueue = null;
        }
        if (sendThread != null) {
            sendThread.interrupt();

        }
        sendThread = null;
    }

    /**
     * Acts only when both flags are non-null and false. A leftover ConnectThread is joined and
     * cleared, and the new attempt is started by the next call, so after a failed attempt the
     * monitor needs two ticks: one to clear it and one to start another.
     */
    public void connect(String ip) {

        if (connected != null && !connected.get()) {
            // After a successful connect, connecting stays true, so nothing here runs again until
            // reconnect() installs fresh false flags.
            if (connecting != null && !connecting.get()) {
                if (connectThread != null) {
                    try {
                        connectThread.join();
                        connectThread = null;
                    }catch (Exception e) {
                        LogUtil.logError("Err-- connect: "+e.toString());
                    }
                }else {
                    connectThread = new ConnectThread(ip);
                    connectThread.start();
                }
            }

        } else {
            // Also reached when connected is null, as after resetAndStop().
            LogUtil.logDebug("connect: already connected");
        }
    }

    /**
     * Called by the reader with its whole 640-byte buffer. Two frame headers are recognised; other
     * leading bytes get only the flag and watchdog updates at the top.
     */
    public final void parseFrame(byte[] buffer) {
        // Any received frame counts as the answer to the last sent command: it releases
        // CommandQueue to send its next entry and ends the resend loop.
        running = true;
        if (timeoutWatcher == null) {
            timeoutWatcher = new ConnectionTimer();
            timeoutWatcher.run();
        }
        if (timeoutWatcher != null) {
            // Each frame restarts the silence count, so the watchdog fires only after 16 seconds
            // without any input.
            timeoutWatcher.clearTimeout();
        }


        // Sync frames end the UUID loop started by notifyUuid() and are handed to PacketHandler
        // whole.
        if (buffer[0] == (byte) 0xAA
                && buffer[1] == 0x55
                && buffer[2] == (byte) 0xAA) {
            syncReceived = true;
            PacketHandler.handle(buffer);
            return;
        }

        // "GTA" frames: length at bytes 7-8, command at byte 9, payload from byte 10
        if (buffer[0] == 'G' && buffer[1] == 'T' && buffer[2] == 'A') {
            // Worked example: if bytes 7 and 8 decode to 5, len is 4 and the payload is bytes 10
            // to 13; a decoded 0 gives len -1, which is rejected below.
            final int len = ByteUtil2
                    .bytesToShort(new byte[]{buffer[7], buffer[8]}) - 1;
            // Rejects lengths that would read past the buffer; the reader clears the bytes beyond
            // the current read.
            if (len < 0 || len > buffer.length - 10) {
                LogUtil.logError("Err-- parseFrame: len = " + len);
                return;
            }
            byte[] data = new byte[len];

            System.arraycopy(buffer, 10, data, 0, len);

            Log.d("CMD-run", "len = " + len + " , cmd = " + ByteUtil2.toHexByte(buffer[9]) +" - - : "+ ByteUtil2.toHexString(data));

            // Command -109 is posted as text, decoded with the platform default charset like the
            // other text payloads.
            if (buffer[9] == -109) {

                String strINfo = new String(data);
                LogUtil.logDebug("report : " + strINfo);

                CmdEvent event = new CmdEvent(-109, strINfo);
                RxBus.getInstance().post(event);

            } else if (buffer[9] == -108 || buffer[9] == -105) {

                // Commands -108 and -105 carry only a status, read from byte 10, the first payload
                // byte.
                sendResult(buffer[10],buffer[9]);
                return;

            } else if (buffer[9] == -104) {

                // This flag ends any running -104 poll loop. A payload without "}]" is treated as
                // not yet complete: startCmdPolling() clears the flag again and re-requests every
                // 3 s, and only a payload containing "}]" is posted.
                cmdPending = true;
                String strINfo = new String(data);

                if (!strINfo.contains("}]")) {
                    startCmdPolling();
                    return;
                }

                CmdEvent event = new CmdEvent(-104, strINfo);
                RxBus.getInstance().post(event);

            } else if (buffer[9] == -102) {

                // Command -102 is only logged, with its first payload byte printed as a number.
                LogUtil.logDebug(new String(data) + "..." + (int) buffer[10]);
                return;

            } else if (buffer[9] == -95) {

                String strINfo = new String(data);

                CmdEvent event = new CmdEvent(-95, strINfo);
                RxBus.getInstance().post(event);

            } else if (buffer[9] == -93) {

                String strINfo = new String(data);

                CmdEvent event = new CmdEvent(-93, strINfo);
                RxBus.getInstance().post(event);

            } else if (buffer[9] == -35 || buffer[9] == 57 || buffer[9] == 64) {

                // Commands -35, 57 and 64 are status replies handled like -108.
                sendResult(buffer[10],buffer[9]);
                return;

            } else if (buffer[9] == 74) {

                String dataStr = new String(data);
                // Drops the first character and the last two, removes quotes and turns commas into
                // line breaks. Example: ["x","y"]] becomes "x","y", then x,y, then x and y on
                // separate lines.
                dataStr = dataStr.substring(1, dataStr.length() - 2).replaceAll("\"", "").replaceAll(",", "\n");
                // Ends the startPolling() loop.
                responded = true;
                LogUtil.logDebug("readRcvData: ");

                CmdEvent event = new CmdEvent(74, dataStr);
                RxBus.getInstance().post(event);

            } else if (buffer[9] == 82) {

                // Same incomplete-reply handling as command -104, using command 82 and
                // startInfoPolling().
                infoPending = true;
                String strINfo = new String(data);
                LogUtil.logDebug(strINfo);

                if (!strINfo.contains("}]")) {
                    startInfoPolling();
                    return;
                }

                CmdEvent event = new CmdEvent(82, strINfo);
                RxBus.getInstance().post(event);

            } else if (buffer[9] == 114) {

                // The payload bytes become colon-separated upper-case hex; NetConfig2.mac gets the
                // same text with the colons removed.
                macAddress = ByteUtil2.toColonHexString(data).toUpperCase();

                NetConfig2.mac = macAddress.replace(":", "").trim();

                LogUtil.logDebug("MAC : " + macAddress);

                CmdEvent event = new CmdEvent(114, macAddress);
                RxBus.getInstance().post(event);

                // Ends the startMacPolling() loop that keeps sending command 114.
                macReceived = true;
                return;
            }
        }
    }

    /**
     * Sends command 74 with an empty payload every 1.5 s on its own thread until parseFrame() sets
     * responded. The same array is enqueued each time, so CommandQueue.enqueue() keeps at most one
     * copy waiting; an interrupt is only logged and the loop goes on.
     */
    public final void startPolling() {

        byte[] data = PacketBuilder.buildPacket((byte) 74, new byte[0]);
        CmdFrame frame = new CmdFrame(data);

        responded = false;

        new Thread(new Runnable() {
            @Override
            public void run() {

                while(!responded) {

                    if (connectedThread != null && sendQueue != null) {
                        sendQueue.enqueue(frame.data);
                    }

                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();

    }

    /**
     * Clears all handshake flags and resets connected/connecting to false before tearing down, then
     * starts a new monitor, which calls connect() while connected is false.
     */
    public final void reconnect(int code) {

        syncReceived = false;
        responded = false;
        macReceived = false;
        // Fresh false flags are needed because a successful connect leaves connecting true, and
        // connect() would otherwise never try again.
        connected = new AtomicBoolean(false);
        connecting = new AtomicBoolean(false);
        // The next link's queue sends nothing until its first frame arrives and sets this again.
        running = false;
        lastSent = null;
        resetConnection(code);
        startConnectMonitor(serverIp);

    }

    /**
     * Ticks every NetConfig2.monitorInterval ms, starting at once, on a new single-thread
     * scheduler kept in scheduler so teardown can shut it down. While connected is false, each
     * tick calls connect() and posts CONNECTING; once the flag is true or null, ticks do nothing.
     * Exceptions while scheduling are swallowed.
     */
    public final void startConnectMonitor(final String host) {
        Runnable request = null;
        try {
            syncReceived = false;
            responded = false;
            macReceived = false;

            scheduler = Executors.newSingleThreadScheduledExecutor();

            if (scheduler.isShutdown()) {
                return;
            }
            request = new Runnable() {
                @Override
                public void run() {
                    if (connected != null && !connected.get()) {
                        if (!scheduler.isShutdown()) {
                            connect(host);
                        }
                        RxBus.getInstance().post(new MattressConnInfo(MattressConnInfo.CONNECTING));
                    }
                }
            };

            scheduler.scheduleAtFixedRate(request, 0, NetConfig2.monitorInterval, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        }
    }

    /**
     * Works like startPolling() for command 114, every 1.3 s, until parseFrame() or endPolling()
     * sets macReceived.
     */
    public final void startMacPolling() {

        byte[] data = PacketBuilder.buildPacket((byte) 114, new byte[0]);
        CmdFrame frame = new CmdFrame(data);

        macReceived = false;

        new Thread(new Runnable() {
            @Override
            public void run() {

                while(!macReceived) {

                    if (connectedThread != null && sendQueue != null) {
                        sendQueue.enqueue(frame.data);
                    }

                    try {
                        Thread.sleep(1300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();

    }

    /**
     * Subscribes each listener only if it is absent or disposed, so repeat calls add nothing. A
     * DisconnectEvent stops the service. Each CmdFrame resets the reply flags, so any poll loop
     * still running keeps polling until its reply comes again, and the frame is queued only while
     * a link is up; otherwise it is dropped.
     */
    public final void registerEventListeners() {

        if (disconnectSubscription == null || disconnectSubscription.isDisposed()) {

            disconnectSubscription = RxBus.getInstance().subscribe(DisconnectEvent.class, new Consumer<DisconnectEvent>() {
                @Override
                public void accept(DisconnectEvent event) throws Exception {
                    resetAndStop();
                }
            });

        }

        if (cmdFrameSubscription == null || cmdFrameSubscription.isDisposed()) {

            cmdFrameSubscription = RxBus.getInstance().subscribe(CmdFrame.class, new Consumer<CmdFrame>() {
                @Override
                public void accept(CmdFrame frame) throws Exception {
                    responded = false;
                    macReceived = false;
                    cmdPending = false;
                    paused = false;
                    stopped = false;
                    idle = false;
                    infoPending = false;

                    if (connectedThread != null && sendQueue != null) {
                        sendQueue.enqueue(frame.data);
                        LogUtil.logWarn(ByteUtil2.toHexString(frame.data));
                    }
                }
            });
        }

    }

    /**
     * Marks all replies as received so the poll loops end, nulls the connection flags before
     * disconnect(), so nothing in disconnect() sees them set, then stops the service.
     */
    public final void resetAndStop(){
        endPolling();
        connected = null;
        connecting = null;
        running = false;
        lastSent = null;
        disconnect();
        // stopSelf() leads to onDestroy(), which unsubscribes and runs the teardown again on
        // fields that are already null.
        stopSelf();
    }

    /** Marks every awaited reply as received, which ends the poll loops. */
    private void endPolling() {
        syncReceived = true;
        responded = true;
        macReceived = true;
        cmdPending = true;
        infoPending = true;
    }

    /**
     * Shared with CommandQueue and parseFrame(): false from a queue send until the next received
     * frame. While it is false, the queue holds further entries and the resend thread repeats
     * lastSent. ConnectionThread has its own field with this name, which its code uses instead.
     */
    public boolean running = true;

    /**
     * Sends command -119 with a JSON body built from the device id with its hyphens removed, every
     * 2 s, until a sync frame sets syncReceived. Example: id ab-12 is sent as {"UUID":"ab12"}.
     */
    public final void notifyUuid() {

        String uuId;
        uuId = DeviceIdProvider.getDeviceId();
        Log.d("MSL", "notifyUUID: " + uuId);
        uuId = uuId.replace("-", "");

        byte[] data = PacketBuilder.buildPacket((byte) -119, ("{\"UUID\":\"" + uuId + "\"}").getBytes());
        CmdFrame frame = new CmdFrame(data);

        new Thread(new Runnable() {
            @Override
            public void run() {

                while(!syncReceived) {

                    if (connectedThread != null && sendQueue != null) {
                        sendQueue.enqueue(frame.data);
                    }

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();

    }

    /**
     * Clears infoPending and requests command 82 every 3 s until parseFrame() sets it for a
     * complete reply, or endPolling() does. parseFrame() calls this on each incomplete reply,
     * after setting the flag.
     */
    public final void startInfoPolling() {

        byte[] data = PacketBuilder.buildPacket((byte) 82, new byte[0]);
        CmdFrame frame = new CmdFrame(data);

        infoPending = false;

        new Thread(new Runnable() {
            @Override
            public void run() {

                while(!infoPending) {

                    if (connectedThread != null && sendQueue != null) {
                        sendQueue.enqueue(frame.data);
                    }

                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();

    }

    /**
     * Same as startInfoPolling() for command -104 and the cmdPending flag.
     */
    public final void startCmdPolling() {

        byte[] data = PacketBuilder.buildPacket((byte) -104, new byte[0]);
        CmdFrame frame = new CmdFrame(data);

        cmdPending = false;

        new Thread(new Runnable() {
            @Override
            public void run() {

                while(!cmdPending) {

                    if (connectedThread != null && sendQueue != null) {
                        sendQueue.enqueue(frame.data);
                    }

                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();

    }

    /**
     * Binding is refused; the service is driven only through start intents and RxBus events.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        // Both flags must be non-null and false for connect() and the monitor to start a
        // connection; resetAndStop() nulls them, which disables further connect
        // attempts.
        connected = new AtomicBoolean(false);
        connecting = new AtomicBoolean(false);
        // The subscriptions last for this service instance; onDestroy() removes them.
        registerEventListeners();

        LogUtil.logDebug("onCreate: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        RxBus.getInstance().unsubscribe(disconnectSubscription);
        RxBus.getInstance().unsubscribe(cmdFrameSubscription);

        // Ends the poll loops and releases the link as disconnect() does, without posting its
        // status: a new connector may already be listening.
        endPolling();
        resetConnection(0);
    }

    /**
     * Each start promotes the service to the foreground with a notification built from the intent
     * extras, then starts the connection monitor if an IP extra is present. Missing or empty text
     * extras fall back to "mirivia", and the notification id defaults to a random value from 0 to
     * 99.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String app_name = "mirivia";
        String content_text = "mirivia";
        this.startId = startId;
        LogUtil.logDebug("onStartCommand: "+startId);

        if (intent != null) {
            if (!TextUtils.isEmpty(intent.getStringExtra("mirivia.cn.smartbedsdk.app_name"))){
                app_name = intent.getStringExtra("mirivia.cn.smartbedsdk.app_name");
            }
            if (!TextUtils.isEmpty(intent.getStringExtra("mirivia.cn.smartbedsdk.content_text"))){
                content_text = intent.getStringExtra("mirivia.cn.smartbedsdk.content_text");
            }
            int small_icon = intent.getIntExtra("mirivia.cn.smartbedsdk.small_icon", R.drawable.ic_stat_name);
            int bg_color = intent.getIntExtra("mirivia.cn.smartbedsdk.bg_color", R.color.bg_color_notifycation);
            int id = intent.getIntExtra("mirivia.cn.smartbedsdk.notifycation_id", (int)(Math.random()*100));

            Intent notifyIntent = new Intent(this, MyBedCmdService.class);
            notifyIntent.setAction(Intent.ACTION_MAIN);
            notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0, notifyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),"access_log_channel");
            String channelName = "channel_1";
            int channelNotificationImportance = NotificationManager.IMPORTANCE_LOW;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("access_log_channel", channelName, channelNotificationImportance);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                builder.setChannelId("access_log_channel");
            }

            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(small_icon)
                    .setContentTitle(app_name)
                    .setContentText(content_text)
                    .build();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                builder.setColor(bg_color);
            }

            startForeground(id, builder.build());

            // Stored in the static field so reconnect() can reuse it; without an IP the service
            // stays in the foreground but never connects.
            serverIp = intent.getStringExtra("mirivia.cn.smartbedsdk.mirivia_ip");
            if (!TextUtils.isEmpty(serverIp)){
                LogUtil.logDebug("onStartCommand: ip = "+serverIp);
                startConnectMonitor(serverIp);
            }

        }else {
            LogUtil.logError("Err-- onStartCommand: ");
        }

        // The default return lets the system recreate the service after it is killed and redeliver
        // a null intent, which the branch above only logs.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Number of one-second resends of lastSent before the resend thread gives up, about 15 s.
     */
    private static final int REDO_THRESHOLD = 15;

    /**
     * Owns one open socket. Its constructor marks the link connected and starts the queue,
     * watchdog and poll loops, and run() reads frames until the link is closed or fails.
     */
    public class ConnectionThread extends Thread {

        public final Socket socket;
        public final InputStream input;
        public final OutputStream output;

        public Thread queueThread;
        public Thread watchdogThread;

        public long lastWriteTime;

        public volatile boolean running = true;


        public ConnectionThread(Socket socket) {
            this.socket = socket;

            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
                input = null;
                output = null;
                return;
            }

            input = tmpIn;
            output = tmpOut;

            running = true;
            // Marking the link connected makes the monitor's ticks stop calling connect().
            connected.set(true);

            sendQueue = new CommandQueue();
            queueThread = new Thread(sendQueue);
            queueThread.start();

            // Replaces any watchdog parseFrame() created and runs it on its own thread.
            timeoutWatcher = new ConnectionTimer();
            watchdogThread = new Thread(timeoutWatcher);
            watchdogThread.start();
            RxBus.getInstance().post(new MattressConnInfo(MattressConnInfo.CONNECTED));
            LogUtil.logDebug("ConnectedThread: true");
            // These loops start before connectedThread is assigned, so each skips sends until it
            // is.
            notifyUuid();
            startPolling();
            startMacPolling();

        }

        private static final int BUFFER_SIZE = 64 * 10;

        /**
         * Shutting down the input makes a blocked read() return end of stream, so run() then sees
         * running false and leaves its loop.
         */
        public final void close() {

            try {
                if (!socket.isClosed()) {
                    if (!socket.isOutputShutdown()) {
                        socket.shutdownOutput();
                    }
                    if (!socket.isInputShutdown()) {
                        socket.shutdownInput();
                    }
                    this.interrupt();
                }
                if (queueThread != null && !queueThread.isInterrupted()) {
                    queueThread.interrupt();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            running = false;
            if (connected != null){
                connected.set(false);
            }
        }

        /**
         * Runs on the calling thread; the queue, heartbeat and resend paths all write here.
         * Example: a write 300 ms after the last waits 200 ms, still fails the strict test at 500
         * ms, and goes out at 700 ms. Exceptions are logged and the data is dropped.
         */
        public void write(byte[] data) {
            try {
                if (!socket.isOutputShutdown()) {
                    final long now = System.currentTimeMillis();
                    // at most one write every 500 ms; later writes wait and retry
                    if (now - lastWriteTime > 500){
                        lastWriteTime = now;
                        output.write(data);
                        LogUtil.logInfo("write: "+ByteUtil2.toHexString(data));
                    }else {
                        Thread.sleep(200);
                        write(data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            final byte[] buffer = new byte[BUFFER_SIZE];
            int bLength;
            // running here is this thread's own field, which close() sets false.
            while (running && !socket.isClosed()) {
                try {
                    bLength = input.read(buffer);
                    if (bLength > 0) {
                        final int len = bLength;
                        if (len > BUFFER_SIZE) {
                            LogUtil.logError("Err-- run: bLength > 640");
                            continue;
                        }
                        String head = new String(buffer, 0, len);
                        // A short "client is full" text posts CLIENT_FULL and stops the service;
                        // the buffer is still passed to parseFrame() afterwards.
                        if (len < 20 && head.equals("client is full")) {
                            RxBus.getInstance().post(new MattressConnInfo(MattressConnInfo.CLIENT_FULL));
                            MyBedCmdService.this.resetAndStop();
                        }
                        // The whole buffer is passed, so frame parsing relies on the length fields
                        // inside the frame; the bytes past this read are cleared first, so a frame
                        // the read cut short is not filled out with an earlier read's bytes.
                        Arrays.fill(buffer, len, BUFFER_SIZE, (byte) 0);
                        parseFrame(buffer);
                    }
                } catch (Exception e) {
                    // Any read or parse failure posts CONNECT_ERR and stops the whole service
                    // rather than reconnecting.
                    e.printStackTrace();
                    Log.e("MSL", "Err-- run: ", e);
                    RxBus.getInstance().post(new MattressConnInfo(MattressConnInfo.CONNECT_ERR));
                    MyBedCmdService.this.resetAndStop();
                    break;
                }

            }

        }
    }

    /**
     * Opens the socket on its own thread and hands it to a new ConnectionThread; connecting stays
     * true after success and is cleared only on an IOException.
     */
    public class ConnectThread extends Thread {

        public String host;
        public Socket socket;

        public ConnectThread(String host) {
            this.host = host.trim();
            if (connecting != null)
                connecting.set(true);

        }

        /**
         * Half-shuts the socket and drops the reference; once run() has handed the socket to a
         * ConnectionThread, that thread's close() handles it.
         */
        public void close() {

            if (socket != null && !socket.isClosed()) {
                try {
                    if (socket != null && !socket.isOutputShutdown()) {

                        socket.shutdownOutput();
                    }
                    if (socket != null && !socket.isInputShutdown()) {
                        socket.shutdownInput();
                    }
                    socket = null;
                    this.interrupt();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        public void run() {
            try{

                LogUtil.logDebugTagged("MSL","run: "+host);
                // Host and port come from Config.INSTANCE, given the trimmed host and
                // NetConfig2.port.
                socket = new Socket(Config.INSTANCE.host(host), Config.INSTANCE.port("mattress", NetConfig2.port));
                socket.setSendBufferSize(640000);
                socket.setReceiveBufferSize(640000);
                socket.setKeepAlive(true);
                socket.setReuseAddress(true);
                socket.setTcpNoDelay(false);

                connectedThread = new ConnectionThread(socket);
                connectedThread.start();

            } catch (IOException e) {
                // Clearing connecting lets later monitor ticks clear this thread and start
                // another.
                if (connecting != null) {
                    connecting.set(false);
                }
                e.printStackTrace();
            } catch (Exception e) {
                // Other failures leave connecting true, so no new attempt is made until
                // reconnect() resets the flags.
                e.printStackTrace();
            }
        }

    }

    /**
     * Sender loop on its own thread. Every 100 ms it writes a heartbeat after a long idle stretch,
     * or the head of the queue if the last command was answered, and it leaves once the connected
     * flag is false.
     */
    public class CommandQueue implements Runnable {

        public int idleTicks = 0;
        public byte[] current;
        /**
         * Shadows the service's field of the same name; stop() sets this one.
         */
        public boolean stopped = false;

        public LinkedList<byte[]> queue = new LinkedList<>();

        public void stop() {

            stopped = true;

        }

        public void enqueue(byte[] data) { // skips an array that is already queued

            // contains() compares arrays by identity, so the poll loops, which reuse one array,
            // never stack up copies, while equal bytes in different arrays are both queued.
            if (!queue.contains(data)) {
                queue.offer(data);
            }

        }

        @Override
        public void run() {

            while (!stopped) {

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }

                // Counts every 100 ms pass, whether anything was sent or not; only the heartbeat
                // or a resend give-up resets it. Example: 41 passes, about 4.1 s plus write
                // delays, separate two heartbeats.
                idleTicks++;
                if (idleTicks > 40 && connectedThread != null) { // heartbeat after 40 idle ticks
                    // Command 80 with an empty payload is written directly, bypassing the queue
                    // and the running gate.
                    connectedThread.write(PacketBuilder.buildPacket((byte) 80, new byte[]{}));
                    idleTicks = 0;
                    continue;
                }

                if (queue == null) {
                    queue = new LinkedList<>();
                }
                // The head is only peeked here; it is removed after it has been written.
                if (queue.peek() != null) {
                    current = queue.peek();
                }
                // running is the service's field here, so a new entry goes out only after a frame
                // has arrived since the last send.
                if (current != null && connectedThread != null && running) {
                    connectedThread.write(current);
                    lastSent = current.clone(); // tracking for sending again
                    current = null;
                    queue.poll();
                    // Holds back the rest of the queue until parseFrame() sets running again.
                    running = false;

                    // At most one resend thread is alive at a time; a live one keeps resending
                    // whatever lastSent now holds.
                    if (sendThread == null || sendThread.getState() == Thread.State.TERMINATED) {
                        sendThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {


                                    // Example: with no reply, lastSent is written at 1 s, 2 s and
                                    // so on up to 15 s. At retryCount 15 the loop stops and
                                    // idleTicks restarts, but running stays false, so only
                                    // heartbeats go out until some frame arrives.
                                    while (!running) {
                                        Thread.sleep(1000);
                                        retryCount++;
                                        if (connectedThread != null && !running) {
                                            connectedThread.write(lastSent);
                                        }
                                        if (retryCount >= REDO_THRESHOLD) {
                                            idleTicks = 0;
                                            break;
                                        }
                                        if (running) {
                                            break;
                                        }
                                    }
                                    retryCount = 0;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }

                    // Started only while the service still holds a queue.
                    if(sendThread != null && sendThread.getState() == Thread.State.NEW){
                            if (sendQueue != null ) {
                                try {
                                    sendThread.start();
                                } catch (InternalError e){
                                    e.printStackTrace();
                                }

                            }
                    }

                }

                // Leaves once the link is marked down; a null flag keeps the loop going until
                // stop() sets stopped.
                if (connected != null && !connected.get()) {
                    break;
                }

            }
        }
    }

    /**
     * Counts seconds without input, one tick per second: above 10 it warns, and at 16 it posts
     * CONNECT_ERR, calls reconnect(1) and exits. extendTimeout() sets 30, so the next tick reads
     * 31 and exits through the >20 branch without reconnecting; clearTimeout() restarts the count.
     */
    public class ConnectionTimer implements Runnable {

        // seconds since the last received frame
        public int counter = 0;

        public ConnectionTimer() {
            counter = 0;

        }

        public void extendTimeout() {
            counter = 30;

        }

        public void clearTimeout() {
            counter = 0;

        }

        @Override
        public void run() {

            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                counter++;

                // Reachable only after extendTimeout(), because counting up from 0 ends in the >15
                // branch at 16.
                if (counter > 20) {
                    break;
                } else if (counter > 10) {
                    LogUtil.logWarn("run: CMD WARNING !!!  "+counter);
                }
                if (counter > 15) {
                    RxBus.getInstance().post(new MattressConnInfo(MattressConnInfo.CONNECT_ERR));
                    LogUtil.logWarn("run: " + counter);
                    // reconnect() tears down and replaces the watchdog field, so this thread ends
                    // here and the new link starts its own watchdog.
                    MyBedCmdService.this.reconnect(1);
                    counter = 0;
                    break;
                }
            }

        }

    }

}

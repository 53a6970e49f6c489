/*
 * Keeps one process-wide TCP link to a device server. connect makes a blocking connect with
 * retries, then starts a writer thread that drains an outgoing queue and a reader thread that
 * hands each chunk it reads to every registered callback. When nothing is queued for 20 s the
 * writer sends a heartbeat, and once more than 60 s have passed since a read last returned, it
 * ends the link. connect and disConnect are synchronized on the singleton and share the socket,
 * stream and flag fields with both threads. A static cache keyed "ip_port" makes a repeat connect
 * to the same address reuse the cached socket without starting new threads.
 */
package com.pelrerex.sdk.manager.socket;

import android.os.SystemClock;
import android.text.TextUtils;

import com.pelrerex.sdk.interfs.IDeviceCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.DeviceManager;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class SocketHelper {
    
    private final static String TAG = "SocketHelper";

    /**
     * Passed to each listener's onStateChanged, and asked by the writer for the device type and
     * heartbeat bytes.
     */
    private DeviceManager master;

    private CONNECTION_STATE mConnectionState = CONNECTION_STATE.DISCONNECT;

    private Socket mSocket;

    private InputStream mInputStream;

    private OutputStream mOutputStream;

    private Thread mWriteThread;

    private Thread mReadThread;

    /**
     * Capacity 20, and sendByteBuffer2Server uses offer, so a buffer sent while 20 are waiting is
     * dropped without an error.
     */
    private BlockingQueue<ByteBuffer> mSendMsgQueue;

    private BlockingQueue<ByteBuffer> mRecivedMsgQueue;

    /**
     * A copy-on-write list lets callbacks be added or removed while the reader thread is iterating
     * it, without a ConcurrentModificationException.
     */
    private List<IDeviceCallback> mListeners;

    private String serverIP;

    private int serverPort;

    /**
     * 20000 fits in a short (max 32767); it is how long the writer waits on an empty queue before
     * sending a heartbeat.
     */
    public final static short HEARTBEAT_WAIT_TIME = 20 * 1000;

    private static SocketHelper instance;

    /**
     * Set at connect and each time a read returns; the writer compares its age against 60000 ms.
     */
    private long lastHeartJumpTime;

    private static final byte CONNECT_RETRY_COUNT = 6;

    /**
     * Default per-attempt connect timeout, 6000 ms.
     */
    private static final short CONN_TIMEOUT = 6 * 1000;

    /**
     * key=ip_port
     */
    private static HashMap<String, Socket> connectionCache = new HashMap<>();

    /**
     * Loop flags for the two threads: set true before they start and cleared first in disConnect.
     */
    private boolean isReading;

    private boolean isWriting;

    private SocketHelper() {
        mSendMsgQueue = new ArrayBlockingQueue<ByteBuffer>(20);
        mRecivedMsgQueue = new ArrayBlockingQueue<ByteBuffer>(20);
        mListeners = new CopyOnWriteArrayList<IDeviceCallback>();
    }

    /**
     * Synchronized so that two first calls from different threads cannot create two instances.
     */
    public synchronized static SocketHelper getInstance() {
        if (instance == null) {
            instance = new SocketHelper();
        }
        return instance;
    }

    public void setMaster(DeviceManager master) {
        this.master = master;
    }

    public DeviceManager getMaster() {
        return master;
    }

    public void setConnectionState(CONNECTION_STATE connectionState) {
        this.mConnectionState = connectionState;
    }

    public CONNECTION_STATE getConnectionState() {
        return mConnectionState;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    /**
     * Rejects null and any listener already present by equals; returns true only when the listener
     * is added.
     */
    public boolean registCallback(IDeviceCallback listener) {
        if (listener != null && !mListeners.contains(listener)) {
            return mListeners.add(listener);
        }
        return false;
    }

    public boolean unregistCallback(IDeviceCallback listener) {
        return mListeners.remove(listener);
    }
    
    /**
     * The writer copies array()[0, limit) and ignores position and arrayOffset, so the buffer must
     * be array-backed with its bytes starting at index 0.
     */
    public void sendByteBuffer2Server(ByteBuffer buffer) {
        mSendMsgQueue.offer(buffer);
    }

    /**
     * Reuses the last stored address; before any connect serverIP is null, so if checkIP rejects
     * it nothing happens.
     */
    public void connect(DeviceManager master) {
        if (StringUtil.checkIP(serverIP)) {
            connect(master, serverIP, serverPort);
        }
    }

    public void connect(DeviceManager master, String ip, int port) {
        connect(master, ip, port, CONN_TIMEOUT);
    }

    public synchronized void connect(DeviceManager master, final String ip, final int port, int timeout) {
        try {
            setMaster(master);
            // An address rejected by checkIP tears down any current link and reports DISCONNECT to
            // listeners.
            if (!StringUtil.checkIP(ip)) {
                disConnect(true);
                return;
            }
            // Must match the key disConnect rebuilds from the socket's remote host address and
            // port, or the entry is never removed.
            String connKey = ip + "_" + port;
            if (!connectionCache.containsKey(connKey)) {
                // A link to another address is closed without notifying, so listeners see only the
                // CONNECTED or DISCONNECT that follows.
                if (mSocket != null) {
                    disConnect(false);
                }
                setConnectionState(CONNECTION_STATE.CONNECTING);
                serverIP = ip;
                serverPort = port;
                mSocket = new Socket();
                InetSocketAddress remoteAddress = new InetSocketAddress(ip, port);
                int connectCount;
                boolean connOk=false;
                // At most CONNECT_RETRY_COUNT (6) attempts, a new Socket after each that throws (a
                // failed connect closes it). With the default 6000 ms timeout and every attempt
                // timing out, the loop can block for about 6 × 6 s = 36 s while holding the lock. A
                // failure that throws retries at once, because the one second sleep is only reached
                // when connect returns without connecting.
                for(connectCount=0;connectCount<CONNECT_RETRY_COUNT;connectCount++){
                    try {
                        mSocket.connect(remoteAddress, timeout);
                        if (mSocket.isConnected()) {
                            connOk=true;
                            break;
                        }
                        SystemClock.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mSocket = new Socket();
                    }
                }
                // count equals the index of the successful attempt, or 6 when every attempt
                // failed.
                SdkLog.log(TAG + " start connect ip:" + ip + ",port:" + port + ",count:" + connectCount + ",timeout:" + timeout);
                if (connOk) {
                    connectionCache.put(connKey, mSocket);
                    mInputStream = mSocket.getInputStream();
                    mOutputStream = mSocket.getOutputStream();
                    // Flags are set before the threads start so their loops do not exit at once;
                    // clearing mReadRunnableErr lets the next read error be logged again.
                    isReading = true;
                    isWriting=true;
                    mReadRunnableErr = false;
                    mWriteThread = new Thread(mWriteRunnable);
                    mWriteThread.start();
                    mReadThread = new Thread(mReadRunnable);
                    mReadThread.start();
                    // Restarts the clock for this link; a value left over from an earlier link
                    // could make the writer disconnect on its first idle poll.
                    lastHeartJumpTime=System.currentTimeMillis();
                    // State is set before notifying, so a listener that queries it sees CONNECTED.
                    setConnectionState(CONNECTION_STATE.CONNECTED);
                    onStateChange(CONNECTION_STATE.CONNECTED);
                } else {
                    disConnect(true);
                }
            } else {
                // A cache hit opens no streams and starts no threads; the existing streams and
                // loops stay in place.
                mSocket = connectionCache.get(connKey);
                setConnectionState(CONNECTION_STATE.CONNECTED);
                onStateChange(CONNECTION_STATE.CONNECTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SdkLog.log(TAG + " connect fail err:" + e.getMessage());
            disConnect(true);
        }
    }

    /**
     * Socket.isConnected stays true after a close once the socket has connected; it is disConnect
     * nulling mSocket that makes this return false.
     */
    public boolean isSocketConnected() {
        return mSocket != null ? mSocket.isConnected() : false;
    }

    public CONNECTION_STATE getConnectState() {
        return mConnectionState;
    }

    /**
     * Runs on the calling thread, which is the reader or writer thread when they disconnect.
     */
    private void onStateChange(CONNECTION_STATE state) {
        for (IDeviceCallback listener : mListeners) {
            listener.onStateChanged(getMaster(), state);
        }
    }

    public void disConnect() {
        disConnect(true);
    }

    /**
     * Flags go first so both loops stop at their next check; the interrupt wakes the writer from
     * poll, while closing the input stream makes the reader's blocked read throw.
     */
    public synchronized void disConnect(boolean notifyUI) {
        isReading = false;
        isWriting=false;
        // Outgoing buffers still queued are discarded, not sent.
        mRecivedMsgQueue.clear();
        mSendMsgQueue.clear();
        if (mReadThread != null && mReadThread.isAlive()) {
            mReadThread.interrupt();
        }
        if (mWriteThread != null && mWriteThread.isAlive()) {
            mWriteThread.interrupt();
        }
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mInputStream = null;
        }
        if (mOutputStream != null) {
            try {
                mOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mOutputStream = null;
        }
        if (mSocket != null) {
            InetSocketAddress address=(InetSocketAddress) mSocket.getRemoteSocketAddress();
            SdkLog.log(TAG + " disConnect getRemoteSocketAddress address:"+address+",isConnected:"+mSocket.isConnected()+",needCallback:"+notifyUI);
            // A socket that never connected has no remote address, so cache removal is skipped.
            if(address!=null){
                InetAddress inetAddress=address.getAddress();
                if(inetAddress!=null){
                    String key=inetAddress.getHostAddress();
                    if(!TextUtils.isEmpty(key)){
                        int port=mSocket.getPort();
                        key=key+"_"+port;
                        SdkLog.log(TAG + " disConnect key:"+key);
                        connectionCache.remove(key);
                    }
                }
            }

            if (mSocket.isConnected()) {
                try {
                    mSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mSocket = null;
        }else{
            SdkLog.log(TAG + " disConnect socket null needCallback:"+notifyUI);
        }
        // The state always ends as DISCONNECT; listeners hear of it only when notifyUI is true.
        setConnectionState(CONNECTION_STATE.DISCONNECT);
        if (notifyUI) {
            onStateChange(CONNECTION_STATE.DISCONNECT);
        }
    }

    /**
     * Each dequeued buffer is written as is; a 20 s poll timeout means idle, which triggers either
     * a heartbeat or the stale-link check.
     */
    private Runnable mWriteRunnable = new Runnable() {

        @Override
        public void run() {
            while (isWriting && isSocketConnected()) {
                try {
                    ByteBuffer buffer = mSendMsgQueue.poll(HEARTBEAT_WAIT_TIME,
                            TimeUnit.MILLISECONDS);
                    SdkLog.log(TAG, "mWriteRunnable buffer"+(buffer==null)+",connState:"+isSocketConnected());
                    if (buffer != null) {
                        byte[] temp = new byte[buffer.limit()];
                        System.arraycopy(buffer.array(), 0, temp, 0, buffer.limit());
                        writeBytes(temp);
                    } else {
                        // The device type picks the heartbeat: two types use
                        // SocketFrame.sendHeartFrames, others use the master's bytes, and nothing
                        // is sent if those are null or empty.
                        DeviceType dType = getMaster() == null ? null : getMaster().getDeviceType();
                        // Example: with the last read at 0 s and 20 s polls, heartbeats go out
                        // near 20, 40 and 60 s, and the first idle check past 60000 ms ends the
                        // link.
                        long delay=System.currentTimeMillis()-lastHeartJumpTime;
                        SdkLog.log(TAG, "mWriteRunnable heartbeat dType:" + dType+",delay:"+delay+",master:"+getMaster());
                        if (isSocketConnected()) {
                            // no data received for over a minute: treat the link as dead
                            if (delay <= 60000L) {
                                if (DeviceType.isNox1(dType) || DeviceType.isEW202W(dType)) {
                                    SocketFrame.sendHeartFrames(SocketHelper.this);
                                } else if (getMaster() != null) {
                                    byte[] heartbeatData = getMaster().getHeartbeatData();
                                    if (heartbeatData != null && heartbeatData.length > 0) {
                                        writeBytes(heartbeatData);
                                    }
                                }
                            } else {
                                disConnect(true);
                                // disConnect has already cleared isWriting; break just leaves
                                // without logging another poll.
                                break;
                            }
                        }
                        
                    }
                } catch (Exception e) {
                    // An interrupted poll or a failed write lands here; the loop then rechecks the
                    // flags and the socket.
                    e.printStackTrace();
                }
            }
            SdkLog.log(TAG, "mWriteRunnable task over isWriting:"+isWriting+",connS:"+isSocketConnected());
        }
    };
    
    /**
     * Keeps the read-error log to one line per connect.
     */
    private boolean mReadRunnableErr=false;

    private Runnable mReadRunnable = new Runnable() {
        @Override
        public void run() {
            // Each read yields at most 1024 bytes, so one device message may reach handleData
            // split in parts, or several may arrive together.
            byte[] temp = new byte[1024];
            while (isReading && isSocketConnected()) {
                if (mInputStream == null) {
                    SdkLog.log(TAG + " mReadRunnable inputStream null");
                    disConnect();
                    break;
                }
                try {
                    // Blocks until data arrives; -1 at end of stream goes to the else branch,
                    // which disconnects and notifies listeners.
                    int length = mInputStream.read(temp);
                    // Updated before the length check, so the end-of-stream read also counts.
                    lastHeartJumpTime = System.currentTimeMillis();
                    SdkLog.log(TAG + " mReadRunnable len:" + length);
                    if (length > 0) {
                        byte[] available = new byte[length];
                        System.arraycopy(temp, 0, available, 0, length);
                        handleData(available);
                    } else {
                        disConnect();
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if(!mReadRunnableErr){
                        mReadRunnableErr=true;
                        SdkLog.log(TAG + " mReadRunnable err:" + e.getMessage());
                    }
                    break;
                }
            }
            SdkLog.log(TAG + " mReadRunnable task over isReading:" + isReading+",mInputStream:"+mInputStream);
        }
    };

    /**
     * Runs on the reader thread; each listener gets the same exact-length copy.
     */
    private void handleData(byte[] data) {

        for (IDeviceCallback listener : mListeners) {
            listener.handleData(data);
        }
    }

    /**
     * Called by the writer thread and by outside callers; an IOException passes to the caller,
     * while a missing stream disconnects and notifies instead of throwing.
     */
    public void writeBytes(byte[] data) throws IOException {
        if(mOutputStream!=null){
            mOutputStream.write(data);
            mOutputStream.flush();
        }else{
            SdkLog.log(TAG + " writeBytes mOutputStream null-------");
            disConnect();
        }
       
    }

    public byte getConnectRetryCount() {
        return CONNECT_RETRY_COUNT;
    }
}

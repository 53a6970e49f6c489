/*
 * Keeps one WebSocket connection alive for the life of an Android service. Incoming text frames
 * are passed from the connection callback into an Rx stream and delivered to dispachMessage on the
 * main thread. After a successful connect, two timers start: a self-check that reconnects when no
 * socket is held, and a heartbeat sent through sendMsg. Reconnection goes through startReconnect,
 * which uses the isReConnecting flag so that only one pending reconnect is scheduled at a time.
 * onDestroy sets mIsDestory first, so that later callbacks and timers return early before it tears
 * everything down.
 */
package com.meltanix.pbase.socket.base

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.google.gson.Gson
import com.koushikdutta.async.callback.CompletedCallback
import com.koushikdutta.async.http.AsyncHttpClient
import com.koushikdutta.async.http.WebSocket
import com.meltanix.pbase.R
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.extend.runOnUiThread
import com.meltanix.pbase.socket.IWsBinder
import com.meltanix.pbase.socket.WsPool
import com.meltanix.pbase.socket.WsPushStatus
import com.meltanix.pbase.socket.WsRequest

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Timer
import java.util.TimerTask

/**
 * Subclasses supply the address and override the connectionSuccess, reConnectionStatus and
 * dispachMessage hooks; clients talk to the service through WsBinder.
 */
abstract class BaseWsService : Service() {
    @get:JvmName("tag")
    val TAG: String = this.javaClass.simpleName
    @get:JvmName("gson")
    protected val gson: Gson = Gson()

    fun getTAG() = TAG
    protected fun getGson() = gson

    private var reConnectTime = 2500L

    private var timer: Timer? = null
    private var checkSelfService: Timer? = null
    /**
     * Holds the pending one-shot reconnect timer; it is cancelled as soon as any connect attempt
     * completes.
     */
    internal var reConnectDisposable: Timer? = null

    private var websocketDisposable: Disposable? = null

    protected var wsock: WebSocket? = null
    /**
     * Set to false whenever a connect attempt completes and to true by the socket's closed
     * callback; it is read from the connection thread as well as the UI thread.
     */
    @Volatile
    internal var isClosed = true

    /**
     * 第一次连接成功之后为FALSE;
     */
    internal var isFirst = true


    /**
     * 是否处于重连状态.
     */
    internal var isReConnecting = false

    /**
     * The connection attempt starts as soon as the service is created, before any client binds.
     */
    override fun onCreate() {
        super.onCreate()
        L.d(TAG, "onCreate")
        initWebSocket()
    }

    /**
     * ws base 三种视角: 单例ws 被创建(此时只需要初始化一下):
     * 1. 初始化websocket 但, 连接不成功，等待重连线程执行.
     * 2. 重连线程 成功, 就由它执行.
     * 3. 重连线程 失败 变为下次轮训是否需要重连线程.
     */
    internal fun initWebSocket() {
        L.d(TAG, "initWebSocket")
        // Disposes the earlier stream so that only one connection's frames reach dispachMessage
        // after a reconnect.
        websocketDisposable?.dispose()
        // The connect runs through tryGet on an io thread; each frame emitted later is observed on
        // the main thread.
        websocketDisposable =
                Observable.create<String> { t: ObservableEmitter<String> ->
                    //收集连接.
                    AsyncHttpClient.getDefaultInstance()
                            .websocket(getWebSocketAddress(), arrayOf<String>(),
                                    object : AsyncHttpClient.WebSocketConnectCallback {
                                        override fun onCompleted(ex: Exception?, webSocket: WebSocket?) {
                                            isClosed = false
                                            reConnectDisposable?.cancel()
                                            // On a reconnect attempt, the socket is adopted only
                                            // when there is no error. The flag at 93 is then
                                            // toggled from true to false either way, so a later
                                            // failure can schedule a new reconnect.
                                            if (isReConnecting) {
                                                if (null == ex && null != webSocket) {
                                                    wsock = webSocket
                                                    isClosed = false
                                                    connectionSuccess(isReConnecting)
                                                }

                                                isReConnecting = !isReConnecting
                                            } else {
                                                if (null != webSocket) {
                                                    isClosed = false
                                                    wsock = webSocket
                                                    connectionSuccess(isReConnecting)
                                                }
                                            }
                                            // On error, the status is reported, but a reconnect is
                                            // started here only while no connect has yet succeeded
                                            // (isFirst). After that, sendMsg and the self-check
                                            // timer are the paths that start a reconnect.
                                            if (null != ex) {
                                                ex.printStackTrace()
                                                reConnectionStatus(WsPushStatus(applicationContext.getString(R.string.current_is_reconnection)))
                                                L.d(TAG, "startReconnect ex isn't null")
                                                if (isFirst) {
                                                    L.d(TAG, "first startReconnect ")
                                                    startReconnect()
                                                }
                                                return
                                            }

                                            // A service destroyed while connecting must not start
                                            // the timers again.
                                            if (mIsDestory) return
                                            startCheckSelfService()
                                            startSendHeartBeat()
                                            isFirst = false

                                            if (null != webSocket) {
                                                // Each text frame is pushed into the emitter, which
                                                // forwards it to dispachMessage.
                                                webSocket.setStringCallback(object : WebSocket.StringCallback {
                                                    override fun onStringAvailable(s: String) {
                                                        t.onNext(s)
                                                    }
                                                })
                                                // A close with an error triggers a reconnect; any
                                                // close marks the connection as closed.
                                                webSocket.setClosedCallback(object : CompletedCallback {
                                                    override fun onCompleted(e: Exception?) {
                                                        if (null != e) {
                                                            e.printStackTrace()
                                                            L.d(TAG, "get some error !")
                                                            startReconnect()
                                                        }
                                                        L.d(TAG, "!:isClosed")
                                                        isClosed = true
                                                    }
                                                })
                                            }
                                        }
                                    }).tryGet()
                }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { data ->
                            dispachMessage(data)
                        }

    }

    /**
     * ws 检查.
     */
    internal fun startCheckSelfService() {
        // Cancels the previous timer so that repeated connects don't stack self-checks.
        checkSelfService?.cancel()
        val temp = Timer()
        // With TIME_WEB_SOCKET_CHECK_SELF = 20, the first check runs after 20000 ms and then
        // repeats every 20000 ms. It acts only when wsock is null.
        temp.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    if (wsock == null) {
                        L.d(TAG, "the socket is null !")
                        startReconnect()
                    }
                }
            }
        }, TIME_WEB_SOCKET_CHECK_SELF * 1000, TIME_WEB_SOCKET_CHECK_SELF * 1000)
        checkSelfService = temp
    }

    /**
     * ws 心跳.
     */
    internal fun startSendHeartBeat() {
        if (mIsDestory) return

        // Replaces any earlier heartbeat timer. The heartbeat is sent immediately and then every
        // 20 × 250 = 5000 ms.
        timer?.cancel()
        val temp = Timer()
        temp.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    // The heartbeat goes through sendMsg, so a closed or missing socket found here
                    // also leads to startReconnect.
                    sendMsg(WsPool.newHeartBet())
                    L.d(TAG, "newHeartBet")
                }
            }
        }, 0, TIME_WEB_SOCKET_CHECK_SELF * 250)
        timer = temp
    }

    /**
     * 开始 ws 重新连接.
     */
    @Synchronized
    internal fun startReconnect() {
        // Synchronized together with the flag check, so that concurrent callers schedule at most
        // one reconnect.
        if (mIsDestory) return
        L.w(TAG, "try reconnect ! isReconnecting : $isReConnecting  ;")
        if (isReConnecting) return

        reConnectionStatus(WsPushStatus(applicationContext.getString(R.string.current_is_reconnection)))
        isReConnecting = true

        reConnectDisposable?.cancel()
        val temp = Timer()
        // A delay of 0 runs initWebSocket at once, posted to the UI thread.
        temp.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    //重连
                    initWebSocket()
                }
            }
        }, 0)
        reConnectDisposable = temp
    }

    /**
     * 发送消息到服务器
     */
    protected fun <T : WsRequest> sendMsg(msg: T) {
        // While reconnecting, messages, heartbeats included, are dropped rather than queued.
        if (isReConnecting) return
        // A missing or closed socket starts a reconnect, and this message is lost.
        if (null == wsock || isClosed) {
            L.d(TAG, "the socke $wsock ; $isClosed")
            startReconnect()
        } else if (this.wsock!!.isOpen) {
            // The request is serialized to JSON with the shared Gson instance before sending.
            val s = gson.toJson(msg)
            L.d(TAG, "send msg: \n $s")
            wsock!!.send(s)
        } else {
            L.d(TAG, "the socket not open !")
            startReconnect()
        }
    }

    /**
     * 销毁服务.
     */
    override fun onDestroy() {
        // Set first so that in-flight callbacks and timer tasks see the service as destroyed.
        // isFirst is reset so a new service instance would retry on its first failure.
        mIsDestory = true
        isFirst = true
        websocketDisposable?.dispose()

        checkSelfService?.cancel()
        timer?.cancel()
        reConnectDisposable?.cancel()
        timer = null
        checkSelfService = null
        reConnectDisposable = null
        super.onDestroy()
        L.d(TAG, "----------------onDestroy-----------------")
        //close ws.
        wsock?.close()
        // The socket is closed only after all timers are cancelled, so a heartbeat cannot reopen
        // it.
        wsock = null
    }

    /**
     * Called with true for a successful reconnect and false for a plain connect.
     */
    protected open fun connectionSuccess(isRe: Boolean) {
        L.d(TAG, "connectionSuccess !")
    }

    protected open fun reConnectionStatus(info: WsPushStatus) {}

    /**
     * START_STICKY asks the system to recreate the service if it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_STICKY
    }

    protected open fun dispachMessage(msg: String) {}

    /**
     * Each bind returns a new WsBinder tied to this service instance.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return WsBinder()
    }

    /**
     * The interval is in seconds. It is multiplied by 1000 for the self-check and by 250 for the
     * heartbeat.
     */
    companion object {
        /**
         * ws 自检的时间间隔(秒).
         */
        const val TIME_WEB_SOCKET_CHECK_SELF = 20L

    }

    /**
     * Volatile because it is read from timer, connection and UI threads.
     */
    @Volatile
    internal var mIsDestory = false

    //region -------------------- 一些基础 ----------------------

    /**
     * 返回webscoekt 地址.
     */
    protected abstract fun getWebSocketAddress(): String

    /**
     * Routes client requests through sendMsg, so they follow the same reconnect and drop rules.
     */
    inner class WsBinder : Binder(), IWsBinder {
        override fun <T : WsRequest> sendWsMessage(obj: T) {
            this@BaseWsService.sendMsg(obj)
        }
    }

    //endregion
}

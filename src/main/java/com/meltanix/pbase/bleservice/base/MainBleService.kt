/*
 * Runs a bound Android service that connects to one BLE device at a time, sends it commands, and
 * reports the data it receives and its connection status to BleDataManager. A client binds,
 * receives a BleBinder, and calls connectAddress, which picks a BleBeen profile for the device
 * type and starts the base class's asynchronous connect. The base class later calls
 * connectionSuccess, dispatchMessage and disconnected, and each of these forwards state to
 * BleDataManager. For SmartBed devices, a 5-second heartbeat timer and mSendMessage share the
 * isBeep flag, so a recent command replaces the next beat. Hex dumps of traffic build up in
 * companion strings until cleanBleData resets them, and connectAddress must run before anything
 * reads getMyBleBeen.
 */
package com.meltanix.pbase.bleservice.base

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.been.BleBeen
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.been.BleConnectStatus
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.local.LocalDataManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Relies on BaseBleService for connect, writeCMD, bleDisconnect, closes and mBluetoothAdapter;
 * this subclass supplies the device profile and reacts to the base class's callbacks.
 */
class MainBleService : BaseBleService() {
    companion object {
        /**
         * Builds the intent clients use to bind this service; onBind answers each bind with a
         * BleBinder.
         */
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, MainBleService::class.java)
        }

        /**
         * Process-wide hex log of every received frame, kept in the companion so it outlives one
         * service instance; each entry is the frame's "%02X " dump followed by three newlines, and
         * it grows until cleanBleData empties it.
         */
        var dispatchString = ""
        /**
         * Same format as dispatchString but for outgoing frames, filled by mSendMessage; on
         * SmartBed connections it leaves out frames sent while isBeep is still true.
         */
        var sendString = ""
    }

    /**
     * Set only by connectAddress; reading it through getMyBleBeen before the first connectAddress
     * throws UninitializedPropertyAccessException, and a type that matches no branch keeps the
     * previous profile.
     */
    lateinit var bleBeen: BleBeen
    override fun getMyBleBeen(): BleBeen = bleBeen

    // 临时的
    var tempAddress: String? = null
    /**
     * tempAddress and tempType keep the last connectAddress arguments so connectionSuccess can
     * pass them to BleDataManager.initData once the asynchronous connect completes.
     */
    var tempType: Int? = 0
    /**
     * Passed unchanged to initData and to every status message sent to BleDataManager.
     */
    var mpeV3Type = 0

    // 是否是绑定连接
    var isBinds = false

    /**
     * Not reset by disconnected, so the automatic reconnect it schedules is reported as a
     * reconnect; only cleanBleData returns it to 0.
     */
    private var connectSuccessCount = 0

    /**
     * Every bind gets a new BleBinder, but all binders act on this one service instance's fields.
     */
    override fun onBind(intent: Intent): IBinder = BleBinder()

    inner class BleBinder : Binder() {
        // Precondition: isBind must not be null, because the !! below throws NullPointerException,
        // and by then tempAddress, tempType and mpeV3Type are already overwritten.
        fun connectAddress(address: String, type: Int, mpeType: Int = 0, isBind: Boolean? = false) {
            tempAddress = address
            tempType = type
            mpeV3Type = mpeType
            isBinds = isBind!!
            // Each branch builds a BleBeen from a type's status code and two lists of UUID
            // strings; many types share identical lists, and adding a device type means adding a
            // branch here.
            if (type == BleType.SmartBed.status) {
                bleBeen = BleBeen(
                    BleType.SmartBed.status,
                    arrayListOf("00003002-0606-0505-0404-030302020101", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("00003001-0606-0505-0404-030302020101", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.SmartChair.status) {
                bleBeen = BleBeen(
                    BleType.SmartChair.status,
                    arrayListOf("d44bc439-abfd-45a2-b575-925416129601", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("d44bc439-abfd-45a2-b575-925416129600", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.HJ008.status) {
                bleBeen = BleBeen(
                    BleType.HJ008.status,
                    arrayListOf("d44bc439-abfd-45a2-b575-925416129601", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("d44bc439-abfd-45a2-b575-925416129600", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.LIMOS.status) {
                bleBeen = BleBeen(
                    BleType.LIMOS.status,
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.HJ001.status) {
                bleBeen = BleBeen(
                    BleType.HJ001.status,
                    arrayListOf("d44bc439-abfd-45a2-b575-925416129601", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("d44bc439-abfd-45a2-b575-925416129600", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.HJ012.status) {
                bleBeen = BleBeen(
                    BleType.HJ012.status,
                    arrayListOf("d44bc439-abfd-45a2-b575-925416129601", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("d44bc439-abfd-45a2-b575-925416129600", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.HJ006.status) {
                bleBeen = BleBeen(
                    BleType.HJ006.status,
                    arrayListOf("d44bc439-abfd-45a2-b575-925416129601", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("d44bc439-abfd-45a2-b575-925416129600", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.MpeV2C2.status) {
                bleBeen = BleBeen(
                    BleType.MpeV2C2.status,
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.MpeV2C3.status) {
                bleBeen = BleBeen(
                    BleType.MpeV2C3.status,
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.MpeV2C4.status) {
                bleBeen = BleBeen(
                    BleType.MpeV2C4.status,
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.MpeV2C11.status) {
                bleBeen = BleBeen(
                    BleType.MpeV2C11.status,
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.HC00.status) {
                bleBeen = BleBeen(
                    BleType.HC00.status,
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.MPECHAIR.status) {
                bleBeen = BleBeen(
                    BleType.MPECHAIR.status,
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.MPEBED.status) {
                bleBeen = BleBeen(
                    BleType.MPEBED.status,
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.MPECTB.status) {
                bleBeen = BleBeen(
                    BleType.MPECTB.status,
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.MpeV3B1.status) {
                bleBeen = BleBeen(
                    BleType.MPECTB.status,
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.MpeV3B5.status) {
                bleBeen = BleBeen(
                    BleType.MpeV3B5.status,
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.MpeV3B6.status) {
                bleBeen = BleBeen(
                    BleType.MpeV3B6.status,
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.SLEEPBAND.status) {
                // SLEEPBAND is the only profile here with a single UUID in each list.
                bleBeen = BleBeen(
                    BleType.SLEEPBAND.status,
                    arrayListOf("0000fff7-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("0000fff6-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.MpeV2B1.status) {
                bleBeen = BleBeen(
                    BleType.MpeV2B1.status,
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.MpeV2B2.status) {
                bleBeen = BleBeen(
                    BleType.MpeV2B2.status,
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.MpeV2C21.status) {
                bleBeen = BleBeen(
                    BleType.MpeV2C21.status,
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.HJ006P.status) {
                bleBeen = BleBeen(
                    BleType.HJ006.status,
                    arrayListOf("d44bc439-abfd-45a2-b575-925416129601", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("d44bc439-abfd-45a2-b575-925416129600", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.MpeV3C5.status) {
                bleBeen = BleBeen(
                    BleType.MpeV3C5.status,
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.MpeV3C1.status) {
                bleBeen = BleBeen(
                    BleType.MpeV3C1.status,
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            } else if (type == BleType.MpeV2C5.status) {
                bleBeen = BleBeen(
                    BleType.MpeV2C5.status,
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            }else if (type == BleType.MpeV2B5.status) {
                bleBeen = BleBeen(
                    BleType.MpeV2B5.status,
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            }else if (type == BleType.MpeV4B1.status) {
                bleBeen = BleBeen(
                    BleType.MpeV4B1.status,
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"),
                    arrayListOf("0000ffe1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb")
                )
            }
            // Runs for every type, whether or not a branch matched; the result arrives later
            // through connectionSuccess or disconnected.
            connect(address)
        }

        // Returns the base class's adapter, which is typed nullable, so callers must handle null.
        fun getBleAdapter(): BluetoothAdapter? = mBluetoothAdapter

        fun sendMessage(obj: ByteArray) {
            // Goes through mSendMessage so that commands on a SmartBed connection also suppress
            // the next heartbeat.
            mSendMessage(obj)
        }

        fun closeBle() {
            // After this reset, the next connectAddress is reported as a first connect and not as
            // a reconnect.
            cleanBleData()
        }
    }


    private var mDisposable: Disposable? = null
    private val TAG = "MainBleService"

    /**
     * Shared by mSendMessage and the heartbeat timer: a SmartBed command of at least 3 bytes whose
     * third byte is not 0xC9 clears it, and the next timer tick sets it back in place of sending a
     * beat.
     */
    private var isBeep = true
    /**
     * Writes first and logs afterwards. On SmartBed, the frame [AA, 01, 05] clears isBeep and is
     * logged; [AA, 01, C9] leaves isBeep unchanged and is logged only if an earlier command
     * already cleared it; frames shorter than 3 bytes never change isBeep.
     */
    fun mSendMessage(obj: ByteArray) {
        if (BleDataManager.getInstance().type != null && BleDataManager.getInstance().type == BleType.SmartBed.status) {
            if (obj.size >= 3 && obj[2] != 0xC9.toByte()) {
                isBeep = false
            }
            writeCMD(obj)
            // Inside this branch the type is already SmartBed, so the test reduces to !isBeep.
            if (!isBeep || BleDataManager.getInstance().type != BleType.SmartBed.status) {
                val builder = StringBuilder(obj.size)
                for (byteChar in obj) {
                    // Java's formatter prints a Byte with %X as its unsigned value, so the byte
                    // 0xC9 (-55) appears as "C9 " and [0x01, 0xC9] becomes "01 C9 ".
                    builder.append(java.lang.String.format("%02X ", byteChar))
                }
                L.i(TAG, "sendMessage CMD:$builder")
                sendString = sendString + builder.toString() + "\n\n\n"
            }
        } else {
            // Every other type, and a null type, is written and logged without touching isBeep.
            writeCMD(obj)
            val builder = StringBuilder(obj.size)
            for (byteChar in obj) {
                builder.append(java.lang.String.format("%02X ", byteChar))
            }
            L.i(TAG, "sendMessage CMD:$builder")
            sendString = sendString + builder.toString() + "\n\n\n"
        }
    }

    /**
     * The base class calls this with each incoming frame; the frame is logged only when non-null
     * but is forwarded to BleDataManager even when null.
     */
    override fun dispatchMessage(rawBytes: ByteArray?) {
        if (rawBytes != null) {
            val builder = StringBuilder(rawBytes.size)
            for (byteChar in rawBytes) {
                builder.append(java.lang.String.format("%02X ", byteChar))
            }
            dispatchString = dispatchString + builder.toString() + "\n\n\n"
            L.i(TAG, "dispach CMD:$builder")
        }
        BleDataManager.getInstance().setDataChangedMessage(rawBytes)
    }

    private var connecting: Boolean = false
    override fun connectionSuccess() {
        // connectSuccessCount counts successes since the last cleanBleData. Value 1 marks the first
        // connect; 2 and above are reported as reconnects.
        connectSuccessCount++
        BleDataManager.getInstance().initData(tempAddress, tempType, mpeV3Type)
        // SmartBed only: after 1000 ms the time command is sent with "F1" followed by the HexUtils
        // form of the logged-in user's phone; nothing is sent if there is no user or no phone.
        if (BleDataManager.getInstance().type != null && BleDataManager.getInstance().type == BleType.SmartBed.status) {
            runOnUiThreadDelayed(1000) {
                LocalDataManager.getCurrentLoginUserInfo()?.let { us ->
                    us.phone?.let { id ->
                        mSendMessage(BleRequest.sendTime("F1${HexUtils.userIdToHexString(id)}"))
                    }
                }
            }
            // Disposing the previous timer first keeps a reconnect from leaving two heartbeats
            // running.
            mDisposable?.dispose()
            // The first tick comes after 40 ms and later ticks every 5000 ms, on the main thread.
            // For example, a command at 2 s clears isBeep, the tick at 5.04 s only restores it,
            // and the tick at 10.04 s sends a beat; a command in every 5 s window means no beat is
            // sent at all.
            mDisposable = Observable.interval(40, 5000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (isBeep) {
                        mSendMessage(BleRequest.sendBeat())
                    } else {
                        isBeep = true
                    }
                }
        }
        // Status is reported only when BleDataManager has an address. isBinds and the success
        // count then pick one of four statuses; for example, isBinds true with a count of 2 gives
        // BindReConnectSuccess.
        if (BleDataManager.getInstance().address != null) {
            if (isBinds) {
                if (connectSuccessCount == 1) {
                    BleDataManager.getInstance().setStatueChangedMessage(BleConnectStatus.BindConnectSuccess.status, mpeV3Type)
                    L.d(TAG,"BindConnectSuccess")
                } else {
                    BleDataManager.getInstance().setStatueChangedMessage(BleConnectStatus.BindReConnectSuccess.status, mpeV3Type)
                    L.d(TAG,"BindReConnectSuccess")
                }
            } else {
                if (connectSuccessCount == 1) {
                    BleDataManager.getInstance().setStatueChangedMessage(BleConnectStatus.ConnectSuccess.status, mpeV3Type)
                    L.d(TAG,"ConnectSuccess")
                } else {
                    BleDataManager.getInstance().setStatueChangedMessage(BleConnectStatus.ReConnectSuccess.status, mpeV3Type)
                    L.d(TAG,"ReConnectSuccess")
                }
            }
        }
    }

    /**
     * Schedules a reconnect 500 ms later but reports Disconnected at once, so listeners see
     * Disconnected before any reconnect result.
     */
    override fun disconnected(gatt: BluetoothGatt?) {

        if (BleDataManager.getInstance().address != null){
            runOnUiThreadDelayed(500) {
                // 自动重连
                L.d("BluetoothLeService","reconnect:${BleDataManager.getInstance().address}")
                // The address is read again when the delay expires; if it is null by then, no
                // connect is attempted.
                BleDataManager.getInstance().address?.let {
                    connect(it)
                }
            }
        }
        BleDataManager.getInstance().setStatueChangedMessage(BleConnectStatus.Disconnected.status, mpeV3Type)
    }

    /**
     * Resets the connection state so the next connectAddress counts as a first connect: connectSuccessCount
     * returns to 0, isBinds to false, isBeep to true, and the heartbeat is stopped.
     */
    fun cleanBleData() {
        bleDisconnect()
        BleDataManager.getInstance().clearData()
        // Stops the SmartBed heartbeat; connectionSuccess starts a new one on the next SmartBed
        // connect.
        mDisposable?.dispose()
        connecting = false
        isBeep = true
        // Empties the companion hex logs, which are shared across the whole process.
        dispatchString = ""
        sendString = ""
        connectSuccessCount = 0
        isBinds = false
    }

    /**
     * Clears BleDataManager, closes the base connection, and stops the heartbeat so that no timer
     * tick calls mSendMessage after the service is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        BleDataManager.getInstance().clear()
        closes()
        mDisposable?.dispose()
    }

}

package com.meltanix.bedding.beddings.base.speech

import android.Manifest.permission.RECORD_AUDIO
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.media.SoundPool
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import com.meltanix.bedding.update.LoadingDialog
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.extend.checkSinglePermission
import com.meltanix.pbase.extend.utils.JsonParserBeen
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class BaseSpeechActivity<P> : BaseActivity<P>() {

    override fun init() {
        // Binding happens before the device-type check, so the BLE service binding is made for
        // every device type. isBind records whether it succeeded so onDestroy only unbinds a live
        // binding.
        isBind = bindService(MainBleService.createIntent(this), mConnection, Context.BIND_AUTO_CREATE)
        // These two device types skip all speech setup, so no listeners, service or sound pool are
        // created for them. onDestroy only excludes MpeV2C2, so teardown for MpeV4B1 still removes
        // listeners and releases the pool.
        if (BleDataManager.getInstance().type == BleType.MpeV2C2.status || BleDataManager.getInstance().type == BleType.MpeV4B1.status)
            return
        SpeechDataManager.getInstance().addSpeechChangedListener(mSpeechChangedListeners)
        SpeechDataManager.getInstance().addSpeechStatueChangedListener(mSpeechStatueChangedListeners)

        // The speech service starts only if the record-audio permission is already granted.
        // Otherwise the permission result arrives later under REQUEST_CODE_PERMISSION_VOICE.
        if (checkSinglePermission(this, RECORD_AUDIO, REQUEST_CODE_PERMISSION_VOICE)) {
            val voiceService = SpeechBaseService.createIntent(this)
            voiceService.putExtra("type", 0)
            // From API 26 a background app must use startForegroundService. The service then has
            // to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(voiceService)
            } else {
                startService(voiceService)
            }
        }
        initSound()
    }


    override fun onDestroy() {
        mBinder?.closeBle()
        // Cancels a pending delayed restart so it cannot call startService after the activity is
        // gone.
        mDisposable?.dispose()
        if (isBind) {
            unbindService(mConnection)
            isBind = false
        }
        // The type is read again at destroy time. If it changed after init, the listener removal
        // and stop here may not match what init registered.
        if (BleDataManager.getInstance().type != BleType.MpeV2C2.status) {
            stopService(SpeechBaseService.createIntent(this))
            SpeechDataManager.getInstance().removeSpeechChangedListener(mSpeechChangedListeners)
            SpeechDataManager.getInstance().removeSpeechStatueChangedListener(mSpeechStatueChangedListeners)
            releaseSoundPool()
        }

        super.onDestroy()
    }

    internal var isModeChange = false
    private var mDisposable: Disposable? = null

    var mBinder: MainBleService.BleBinder? = null
    private var isBind = false
    var mConnection: ServiceConnection = object : ServiceConnection {
        //服务绑定后被触发
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A null binder is passed on to bleInit unchanged. sendMessage is then a no-op until a
            // binder arrives.
            mBinder = service as MainBleService.BleBinder?
            bleInit(mBinder)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    fun sendMessage(obj: ByteArray) {
        mBinder?.sendMessage(obj)
    }

    private var mCurrentTime = 40
    private var sendTime = 40

    /**
     * Listener for speech service status changes. Every callback that is not true restarts the
     * service after a delay that grows with each call.
     */
    private var mSpeechStatueChangedListeners: (Boolean) -> Unit = object :
        (Boolean?) -> Unit {
        override fun invoke(b: Boolean?) {
            // sendTime holds the value from before the increment, so the delay below uses the
            // current step and not the next one.
            sendTime = mCurrentTime
            // Both false and null count as "not running" and schedule a restart. Only true skips
            // it and leaves any earlier pending restart in place.
            if (b != true) {
                // Post-increment compares the old value. The delay grows from 40 to 70, and once a
                // callback runs at 70 both counters reset to 40. Because sendTime was already
                // copied above, that callback still waits the full 70-step delay.
                if (mCurrentTime++ == 70) {
                    mCurrentTime = 40
                    sendTime = 40
                }
                // Disposing the pending restart first means only one delayed restart is ever
                // queued. A new status callback replaces the old timer instead of adding a second
                // one.
                mDisposable?.dispose()
                mDisposable = Observable.create<Int> {
                    // Waits sendTime*100-100 ms before restarting the speech service. For example,
                    // sendTime 40 gives 3900 ms and sendTime 70 gives 6900 ms, so each failed
                    // restart lengthens the wait by 100 ms.
                    SystemClock.sleep(sendTime * 100 - 100L)
                    it.onNext(1)
                }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            startService(SpeechBaseService.createIntent(this@BaseSpeechActivity))
                        }
            }
        }

    }

    // Routes a recognised speech result to the handler for the connected device type
    // and plays a fallback prompt when the handler did not accept it.
    private var mSpeechChangedListeners: (JsonParserBeen) -> Unit = { been ->
        do {
            val type = BleDataManager.getInstance().type ?: break
            if (type == BleType.LIMOS.status) {
                // The LIMOS and HJ devices use fallback prompt 10, while the MPE and Smart
                // families use prompt 0.
                if (handleLimos(been, type).not()) {
                    playSound(10)
                }
                break
            }

            if (type == BleType.HJ001.status) {
                // HJ001 and HJ012 share one handler, and the boolean tells them apart.
                if (handleHj001(been, type, false).not()) {
                    playSound(10)
                }
                break
            }
            if (type == BleType.HJ012.status) {
                if (handleHj001(been, type, true).not()) {
                    playSound(10)
                }
                break
            }
            if (type == BleType.HJ006.status) {
                if (handleHj006(been, type).not()) {
                    playSound(10)
                }
                break
            }
            if (type == BleType.SmartChair.status || type == BleType.HJ008.status) {
                if (handleChair(been, type).not()) {
                    playSound(0)
                }
                break
            }
            if (type == BleType.SmartBed.status) {
                if (handleBed(been).not()) {
                    playSound(0)
                }
                break
            }
            if (type == BleType.MPECHAIR.status || type == BleType.MpeV3C5.status) {
                if (handleMpeChair(been).not()) {
                    playSound(0)
                }
                break
            }
            if (type == BleType.MPEBED.status ) {
                if (handleMpeBed(been).not()) {
                    playSound(0)
                }
                break
            }
            if (type == BleType.MPECTB.status || type == BleType.MpeV3B5.status || type == BleType.MpeV3B6.status) {
                if (handleMpeCTB(been).not()) {
                    playSound(0)
                }
                break
            }
            if (type == BleType.MpeV3B1.status) {
                if (handleMpeBedV1(been).not()) {
                    playSound(0)
                }
                break
            }

            if (type == BleType.MpeV2C3.status) {
                if (handleMpeV2C(been, type).not()) {
                    playSound(0)
                }
                break
            }
            if (type == BleType.MpeV2C4.status) {
                if (handleMpeV2C(been, type).not()) {
                    playSound(0)
                }
                break
            }
            if (type == BleType.MpeV2B1.status) {
                if (handleMpeV2Bed(been, 1).not()) {
                    playSound(0)
                }
                break
            }
            if (type == BleType.MpeV2C11.status) {
                if (handleMpeV2Bed(been, 1,true).not()) {
                    playSound(0)
                }
                break
            }
            if (type == BleType.MpeV2B2.status) {
                if (handleMpeV2Bed(been, 2).not()) {
                    playSound(0)
                }
                break
            }
            if (type == BleType.MpeV2C21.status) {
                if (handleMpeV2Bed(been, 2,true).not()) {
                    playSound(0)
                }
                break
            }
            if (type == BleType.MpeV3C1.status||type == BleType.MpeV2C5.status) {
                if (handleMpeChairV1(been).not()) {
                    playSound(0)
                }
                break
            }
            break
        } while (true)

    }

    private val limosList = ArrayList<Int>()
    private val chairList = ArrayList<Int>()
    private val bedList = ArrayList<Int>()
    private val mpeChairList = ArrayList<Int>()
    private val mpeBedList = ArrayList<Int>()
    private val mpeCTBList = ArrayList<Int>()
    private val mpeV2B1 = ArrayList<Int>()

    var isPlaying = false

    /**
     * The checks are tried in order and the first one that returns non-null decides the result. A
     * non-null false stops the search and reports the result as rejected, so the order of these
     * blocks matters.
     */
    private fun handleHj006(been: JsonParserBeen, type: Int): Boolean {
        listAsScore(been.list, 101, 45, 105, 40)?.let {
            if (it) {
                handleLongpress(BleRequest.ChairCom.HeadUp.com, type)
                playSound(0)
            }
            return it
        }

        listAsScore(been.list, 101, 45, 106, 40)?.let {
            if (it) {
                handleLongpress(BleRequest.ChairCom.HeadDown.com, type)
                playSound(1)
            }
            return it
        }

        listAsScore(been.list, 102, 45, 105, 40)?.let {
            if (it) {
                handleLongpress(BleRequest.ChairCom.FootUp.com, type)
                playSound(2)
            }
            return it
        }

        listAsScore(been.list, 102, 45, 106, 40)?.let {
            if (it) {
                handleLongpress(BleRequest.ChairCom.FootDown.com, type)
                playSound(3)
            }
            return it
        }

        listAsScore(been.list, 103, 45, 105, 40)?.let {
            if (it) {
                handleLongpress(BleRequest.ChairCom.AllUp.com, type)
                playSound(4)
            }
            return it
        }

        listAsScore(been.list, 103, 45, 106, 40)?.let {
            if (it) {
                handleLongpress(BleRequest.ChairCom.AllDown.com, type)
                playSound(5)
            }
            return it
        }

        // The memory-save range 108..112 is checked before the go-to range 107..112 below. When
        // the extra code 113 is present, a save is chosen over a recall.
        lisFromTo(been.list, 108, 112, 40, 113, 50)?.let {
            when (it) {
                108 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory1.com))
                    playSound(9)
                }
                109 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.TVMemory.com))
                    playSound(12)
                }
                110 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory3.com))
                    playSound(14)
                }
                111 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.ZGMemory.com))
                    playSound(16)
                }
                112 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.ANTIMemory.com))
                    playSound(18)
                }
                else -> return false
            }
            return true
        }

        // The recall presets also switch the music mode. Presets 110 and 111 select MUSIC and the
        // others select TOOFFIC.
        lisFromTo(been.list, 107, 112, 30)?.let {
            // isModeChange is set before the when, so it stays true even if the else branch
            // rejects the value.
            isModeChange=true
            when (it) {
                107 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory2Go.com))
                    playSound(6)
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                }
                108 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory1Go.com))
                    playSound(8)
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                }
                109 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.TVGo.com))
                    playSound(7)
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                }
                110 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory3Go.com))
                    playSound(13)
                    handleMPEMusic(BleRequest.MpeCom.MUSIC.com)
                }
                111 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.ZGGo.com))
                    playSound(15)
                    handleMPEMusic(BleRequest.MpeCom.MUSIC.com)
                }
                112 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.ANTIGo.com))
                    playSound(17)
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                }
                else -> return false
            }
            return true
        }

        lisFromTo(been.list, 139, 140, 40)?.let {
            isModeChange=true
            when (it) {
                139 -> {
                    handleMPEMusic(BleRequest.MpeCom.MUSIC.com)
                }
                140 -> {
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    playSound(11)
                }
                else -> return false
            }
            return true
        }

        listAsScore(been.list, 141, 40)?.let {
            if (it) {
                sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.LAMB.com))
                playSound(21)
            }
            return it
        }

        listAsScore(been.list, 101, 45, 142, 30)?.let {
            if (it) {
                sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.HeadShock.com))
                playSound(19)
            }
            return it
        }

        listAsScore(been.list, 102, 45, 142, 30)?.let {
            if (it) {
                sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.FootShock.com))
                playSound(20)
            }
            return it
        }

        return false
    }

    companion object {
        const val DOWN = 2
        const val UP = 1
        const val STOP = 0
        const val REQUEST_CODE_PERMISSION_VOICE = 12
    }

    private var head = 0
    private var foot = 0

    private var soundPool: SoundPool? = null

    private var dialog: LoadingDialog? = null
}

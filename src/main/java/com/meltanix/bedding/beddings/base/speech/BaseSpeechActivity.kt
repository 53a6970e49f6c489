/*
 * Turns scored speech results into Bluetooth frames for the bed or chair type that BleDataManager
 * reports. init binds MainBleService, and its binder later carries every frame sendMessage writes.
 * Except for the MpeV2C2 and MpeV4B1 types, init also registers two SpeechDataManager listeners,
 * starts SpeechBaseService and loads the cue lists. The result listener picks one handler per
 * type. That handler walks a fixed chain of score matchers over been.list, and a match sends a
 * frame, plays a cue from the type's list and may call the UI or music hooks. The restart timer of
 * the status listener and the long-press repeaters share mDisposable, so starting one cancels the
 * other, and onDestroy undoes the binding, listeners, service and sound pool.
 */
package com.meltanix.bedding.beddings.base.speech

import android.Manifest.permission.RECORD_AUDIO
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import com.meltanix.bedding.R
import com.meltanix.bedding.update.LoadingDialog
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.BleRequest.MpeCom
import com.meltanix.pbase.bleservice.base.BleRequest.MpeCom.*
import com.meltanix.pbase.bleservice.base.BleRequest.sendMHeating
import com.meltanix.pbase.bleservice.base.BleRequest.sendMInflation
import com.meltanix.pbase.bleservice.base.BleRequest.sendMLam
import com.meltanix.pbase.bleservice.base.BleRequest.sendMLift
import com.meltanix.pbase.bleservice.base.BleRequest.sendMLiftLittle
import com.meltanix.pbase.bleservice.base.BleRequest.sendMMode
import com.meltanix.pbase.bleservice.base.BleRequest.sendMShock
import com.meltanix.pbase.bleservice.base.BleRequest.sendMShockMode
import com.meltanix.pbase.bleservice.base.BleRequest.sendMShockTime
import com.meltanix.pbase.bleservice.base.BleRequest.sendMStopList
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.bleservice.been.BedType
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.extend.checkSinglePermission
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.i
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.utils.JsonParserBeen
import com.meltanix.pbase.extend.utils.ScoreBeen
import com.meltanix.pbase.extend.zeroFourAdd
import com.meltanix.pbase.extend.zeroFourReduce
import com.meltanix.pbase.extend.zeroHungerReduce
import com.meltanix.pbase.extend.zeroHunterAdd
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Base for speech-driven screens. It turns parsed voice results into bed commands sent through
 * sendMessage, and each handled command also plays a prompt via playSound.
 *
 * Turns parsed speech results into device commands. Each handler checks the patterns in a fixed
 * order, and the first one that answers decides the result.
 *
 * handleMpeChair maps one recognition result to at most one bed
 * command, the matching sound cue and, where shown, a UI or music update.
 */
abstract class BaseSpeechActivity<P> : BaseActivity<P>() {

    /**
     * Binding comes first so that mConnection can pass the binder to bleInit whenever it arrives.
     * The binding is made even for the two types that leave early below, which is why onDestroy
     * unbinds through isBind and not by type. BIND_AUTO_CREATE creates MainBleService if it is not
     * already running.
     */
    override fun init() {
        // bindService returns false when the system cannot bind. isBind keeps that answer, so
        // onDestroy only unbinds a connection that was really made.
        isBind = bindService(MainBleService.createIntent(this), mConnection, Context.BIND_AUTO_CREATE)
        // For MpeV2C2 and MpeV4B1 the method stops here. No speech listener is registered,
        // SpeechBaseService is not started and initSound never runs, so the lateinit cue lists
        // stay unset for these two types. playSound has no branch for either type, so it never
        // reads those lists.
        if (BleDataManager.getInstance().type == BleType.MpeV2C2.status || BleDataManager.getInstance().type == BleType.MpeV4B1.status)
            return
        // The result listener routes each recognition to a device handler, and the status listener
        // below schedules restarts of the voice service. Both must be removed again in onDestroy,
        // which does so for every type except MpeV2C2.
        SpeechDataManager.getInstance().addSpeechChangedListener(mSpeechChangedListeners)
        SpeechDataManager.getInstance().addSpeechStatueChangedListener(mSpeechStatueChangedListeners)

        // The voice service is started here only when checkSinglePermission returns true for
        // RECORD_AUDIO. Otherwise the start happens in onRequestPermissionsResult once a result
        // for request code 12 grants the permission. Both companion request codes are 12, so
        // either name reaches the same check.
        if (checkSinglePermission(this, RECORD_AUDIO, REQUEST_CODE_PERMISSION_VOICE)) {
            val voiceService = SpeechBaseService.createIntent(this)
            // Every start of SpeechBaseService in this class puts the same "type" extra of 0:
            // here, in the restart timer and in onRequestPermissionsResult.
            voiceService.putExtra("type", 0)
            // startForegroundService exists only from API 26 (O). Older releases fall back to
            // startService, and onRequestPermissionsResult makes the same choice through
            // Build.VERSION_CODES.O.
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(voiceService)
            } else {
                startService(voiceService)
            }
        }
        // The cue lists are loaded only on this path, after the early return. Any playSound for a
        // type that reaches this line therefore finds its list set.
        initSound()
    }


    /**
     * Teardown runs in this order: the BLE link through the binder, the shared timer, the service
     * binding, then the speech side. closeBle is called through mBinder while the binding still
     * exists, and unbindService comes after it.
     */
    override fun onDestroy() {
        // The safe call does nothing when the service never connected, so an activity closed
        // before onServiceConnected skips the BLE close.
        mBinder?.closeBle()
        // Disposing stops whichever timer is active: a pending voice-service restart, or the
        // repeat of handleLongpress or handleBedLongpress. Without this, the interval would keep
        // sending frames from a destroyed activity until its countdown ran out.
        mDisposable?.dispose()
        // unbindService throws IllegalArgumentException for a connection that is not bound. isBind
        // is reset so a second call does nothing.
        if (isBind) {
            unbindService(mConnection)
            isBind = false
        }
        // Only MpeV2C2 skips this block. Every other type, MpeV4B1 included, stops
        // SpeechBaseService, removes both listeners and releases the sound pool here.
        if (BleDataManager.getInstance().type != BleType.MpeV2C2.status) {
            stopService(SpeechBaseService.createIntent(this))
            SpeechDataManager.getInstance().removeSpeechChangedListener(mSpeechChangedListeners)
            SpeechDataManager.getInstance().removeSpeechStatueChangedListener(mSpeechStatueChangedListeners)
            releaseSoundPool()
        }

        // The base class's onDestroy runs after this class has released its service, listeners and
        // sound pool.
        super.onDestroy()
    }

    /**
     * Set to true by the mode and music branches of the handlers, before they call handleMPEMusic.
     * It is set back to false in several branches where the mode value was -1. It is internal, so
     * code in the same module can see it.
     */
    internal var isModeChange = false
    /**
     * Single slot for the current timer. The restart delay of the status listener and the repeat
     * of both long-press methods each dispose it and store their own subscription, so at most one
     * of them runs at a time.
     */
    private var mDisposable: Disposable? = null

    /**
     * Null until onServiceConnected stores the binder. sendMessage and onDestroy reach it only
     * through safe calls, so frames sent before the connection exists are dropped without an
     * error.
     */
    var mBinder: MainBleService.BleBinder? = null
    /**
     * True only while a bindService call in init has succeeded and onDestroy has not yet unbound
     * it.
     */
    private var isBind = false
    /**
     * The same instance goes to bindService in init and to unbindService in onDestroy; Android
     * matches the unbind by this object.
     */
    var mConnection: ServiceConnection = object : ServiceConnection {
        //服务绑定后被触发
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The nullable cast passes a null binder on to bleInit as null. A binder of another
            // class would throw ClassCastException here.
            mBinder = service as MainBleService.BleBinder?
            bleInit(mBinder)
        }

        // Nothing is cleared on disconnect. mBinder keeps the old binder, and sendMessage keeps
        // calling it, until the next onServiceConnected replaces it.
        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    /**
     * All handler output passes through here. With no binder yet, the frame is dropped, but the
     * handler still plays its cue and returns true.
     */
    fun sendMessage(obj: ByteArray) {
        // The frame is handed over as built by BleRequest; nothing is queued or retried here.
        mBinder?.sendMessage(obj)
    }

    /**
     * mCurrentTime is the next restart step and sendTime the step in use. Both start at 40 and
     * move in the status listener. The wait for a step is step * 100 - 100 ms, so step 40 waits
     * 3900 ms.
     */
    private var mCurrentTime = 40
    /**
     * Read inside the restart emitter on an io thread. It is set on every status callback,
     * including those that pass true and schedule nothing.
     */
    private var sendTime = 40
    /**
     * Starting value of the long-press countdown in handleLongpress and handleBedLongpress,
     * counted in 100 ms ticks.
     */
    private val longPressTime = 40
    /**
     * Remaining ticks of the running long press. Each new long press resets it to longPressTime,
     * and each tick lowers it by one.
     */
    private var mPressTime = 0

    /**
     * Called with each recognition status. A value other than true schedules a restart of
     * SpeechBaseService after a delay that grows by 100 ms on every such call. Trace: steps 40,
     * 41, 42 give waits of 3900, 4000 and 4100 ms, and step 69 gives 6800 ms before the counter
     * wraps.
     */
    private var mSpeechStatueChangedListeners: (Boolean) -> Unit = object :
        (Boolean?) -> Unit {
        // The parameter is Boolean? even though the property type is (Boolean) -> Unit, so null
        // can be handled by the same test as false.
        override fun invoke(b: Boolean?) {
            // sendTime takes the step before the increment below. The first false after a reset
            // therefore waits with step 40 while mCurrentTime moves on to 41.
            sendTime = mCurrentTime
            // true leaves any pending restart running; false and null both schedule a new one.
            if (b != true) {
                // When the step in use is 70, the post-increment compare matches, and both
                // counters return to 40. That call waits 3900 ms, and so does the next one, which
                // starts the cycle again from 40.
                if (mCurrentTime++ == 70) {
                    mCurrentTime = 40
                    sendTime = 40
                }
                // A restart still pending from an earlier status is cancelled, so only the latest
                // non-true status leads to a start. A long press that is running is cancelled too,
                // since it lives in the same slot.
                mDisposable?.dispose()
                // The wait is a blocking SystemClock.sleep on an io scheduler thread. Only the
                // start itself is moved to the main thread.
                mDisposable = Observable.create<Int> {
                    // sendTime is read when the emitter runs on the io thread, after the counter
                    // update above. Example: sendTime 45 gives 45 * 100 - 100 = 4400 ms.
                    SystemClock.sleep(sendTime * 100 - 100L)
                    // One item is enough to trigger the subscriber. The emitter never calls
                    // onComplete, and the next dispose ends it.
                    it.onNext(1)
                }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // Restarts the voice service with the same type 0 extra as init. The
                            // call does not check the permission again.
                            startService(SpeechBaseService.createIntent(this@BaseSpeechActivity).putExtra("type", 0))
                        }
            }
        }

    }

    // Routes a recognised speech result to the handler for the connected device type
    // and plays a fallback prompt when the handler did not accept it.
    private var mSpeechChangedListeners: (JsonParserBeen) -> Unit = { been ->
        do {
            // The do/while(true) runs once: every branch ends in break, so break serves as an
            // early exit to the end of the block. A null type leaves at once with no handler and
            // no cue.
            val type = BleDataManager.getInstance().type ?: break
            // Every handler returns false when its chain found nothing or a matched score was too
            // low. The dispatcher then plays the fallback cue for that family.
            if (type == BleType.LIMOS.status) {
                if (handleLimos(been, type).not()) {
                    // For the limos family the fallback is index 10 of limosList, the fa_hear_fall
                    // entry. The other families use index 0, where chairList, bedList,
                    // mpeChairList, mpeBedList and mpeCTBList keep the same cue.
                    playSound(10)
                }
                break
            }

            // HJ001 and HJ012 share handleHj001. The third argument, true only for HJ012, changes
            // nothing but the cue played for the 112 ids.
            if (type == BleType.HJ001.status) {
                if (handleHj001(been, type, false).not()) {
                    playSound(10)
                }
                break
            }
            // Same handler as HJ001; only the cues for the 112 save and go patterns differ.
            if (type == BleType.HJ012.status) {
                if (handleHj001(been, type, true).not()) {
                    playSound(10)
                }
                break
            }
            // HJ006 has its own handler with other memory commands, but it plays from the same
            // limosList, so its fallback is also index 10.
            if (type == BleType.HJ006.status) {
                if (handleHj006(been, type).not()) {
                    playSound(10)
                }
                break
            }
            // SmartChair and HJ008 share handleChair. The type is passed on only to pick the frame
            // for the 110 ids.
            if (type == BleType.SmartChair.status || type == BleType.HJ008.status) {
                if (handleChair(been, type).not()) {
                    playSound(0)
                }
                break
            }
            // handleBed works on smartBeen values, while the MPE handlers below read mpeBeen.
            if (type == BleType.SmartBed.status) {
                if (handleBed(been).not()) {
                    playSound(0)
                }
                break
            }
            // MPECHAIR and MpeV3C5 share handleMpeChair, whose cue positions are written in hex
            // and index mpeChairList.
            if (type == BleType.MPECHAIR.status || type == BleType.MpeV3C5.status) {
                if (handleMpeChair(been).not()) {
                    playSound(0)
                }
                break
            }
            // MPEBED is the only type that plays from mpeBedList.
            if (type == BleType.MPEBED.status ) {
                if (handleMpeBed(been).not()) {
                    playSound(0)
                }
                break
            }
            // MPECTB, MpeV3B5 and MpeV3B6 share handleMpeCTB, and playSound sends all three to
            // mpeCTBList.
            if (type == BleType.MPECTB.status || type == BleType.MpeV3B5.status || type == BleType.MpeV3B6.status) {
                if (handleMpeCTB(been).not()) {
                    playSound(0)
                }
                break
            }
            // handleMpeBedV1 builds its chain from if/else-if on let results, but returns the same
            // true/false meaning as the other handlers.
            if (type == BleType.MpeV3B1.status) {
                if (handleMpeBedV1(been).not()) {
                    playSound(0)
                }
                break
            }

            // MpeV2C3 and MpeV2C4 share handleMpeV2C. The type decides whether the shock pattern
            // is tried, and only MpeV2C4 tries it.
            if (type == BleType.MpeV2C3.status) {
                if (handleMpeV2C(been, type).not()) {
                    playSound(0)
                }
                break
            }
            // Passing the type lets handleMpeV2C add the shock pattern for this type only.
            if (type == BleType.MpeV2C4.status) {
                if (handleMpeV2C(been, type).not()) {
                    playSound(0)
                }
                break
            }
            // The second argument is mpeType: 1 skips the shock pattern, 2 tries it.
            if (type == BleType.MpeV2B1.status) {
                if (handleMpeV2Bed(been, 1).not()) {
                    playSound(0)
                }
                break
            }
            // true marks the chair variant. For the 113 ids it plays cue 62 or 63 of mpeCTBList,
            // and the bed variants play 60 or 61.
            if (type == BleType.MpeV2C11.status) {
                if (handleMpeV2Bed(been, 1,true).not()) {
                    playSound(0)
                }
                break
            }
            // mpeType 2 adds the shock pattern that MpeV2B1 and MpeV2C11 skip.
            if (type == BleType.MpeV2B2.status) {
                if (handleMpeV2Bed(been, 2).not()) {
                    playSound(0)
                }
                break
            }
            // The chair variant of mpeType 2, with the chair cues 62/63.
            if (type == BleType.MpeV2C21.status) {
                if (handleMpeV2Bed(been, 2,true).not()) {
                    playSound(0)
                }
                break
            }
            // MpeV3C1 and MpeV2C5 share handleMpeChairV1, which plays decimal positions from
            // mpeChairList.
            if (type == BleType.MpeV3C1.status||type == BleType.MpeV2C5.status) {
                if (handleMpeChairV1(been).not()) {
                    playSound(0)
                }
                break
            }
            // Types without a branch leave with no frame and no cue, not even the fallback.
            break
        } while (true)

    }

    private val mpeV2B1 = ArrayList<Int>()

    var isPlaying = false

    /**
     * Same chain shape as handleHj001, with its own memory and mode frames. The type goes to
     * handleLongpress, which sends ChairCom frames for every type except LIMOS. The first six
     * patterns pair a part id with 105 or 106 and start a long press, so a matched command repeats
     * for about four seconds and is not sent once.
     */
    private fun handleHj006(been: JsonParserBeen, type: Int): Boolean {
        // Needs both ids. listAsScore returns null when either is missing, and then the next
        // pattern is tried. With both present but a score too low it returns false, the handler
        // stops with false, and the dispatcher plays the fallback cue. Example: 101 at 50 and 105
        // at 30 give false, because 30 is below 40.
        listAsScore(been.list, 101, 45, 105, 40)?.let {
            if (it) {
                // Starts the long press before the cue. The first frame goes out on the first 100
                // ms tick, not at once.
                handleLongpress(BleRequest.ChairCom.HeadUp.com, type)
                playSound(0)
            }
            return it
        }

        // Same part id 101 as above, now with 106. A result carrying both 105 and 106 is caught by
        // the 105 pattern first.
        listAsScore(been.list, 101, 45, 106, 40)?.let {
            if (it) {
                handleLongpress(BleRequest.ChairCom.HeadDown.com, type)
                playSound(1)
            }
            return it
        }

        // Part 102 here sends FootUp; in handleChair the same ids send CenterUp.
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

        // Part 103 with 105 sends AllUp and plays po_all_up at index 4 of limosList.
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

        // Save patterns need 113 at 50 next to one of 108..112 at 40. They run before the go
        // patterns below, which match the same ids without 113. Example: 109 at 60 with 113 at 70
        // saves TVMemory and plays cue 12, memory1_save. 109 at 60 without 113 makes this matcher
        // return null, and the go pattern then sends TVGo.
        lisFromTo(been.list, 108, 112, 40, 113, 50)?.let {
            when (it) {
                108 -> {
                    // A single frame, not a long press: memory saves are not repeated.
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
            // Reached from each listed branch. The else for -1 has already returned false.
            return true
        }

        // Range 107..112 with no second id and threshold 30. The lowest id in the range that
        // appears decides, whatever the scores of higher ids. If its score is under 30 the result
        // is -1 and the when returns false.
        lisFromTo(been.list, 107, 112, 30)?.let {
            // Set before the id is checked, so a -1 still leaves it true on the way out through
            // the else branch.
            isModeChange=true
            when (it) {
                107 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory2Go.com))
                    playSound(6)
                    // After the frame and the cue, the music hook gets a mode byte: TOOFFIC for
                    // 107, 108, 109 and 112, MUSIC for 110 and 111.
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
                    // 110 and 111 hand MUSIC to the music hook instead of TOOFFIC.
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

        // Music: 139 only switches the hook to MUSIC and plays no cue. 140 switches it to TOOFFIC
        // and plays close_music at index 11.
        lisFromTo(been.list, 139, 140, 40)?.let {
            isModeChange=true
            when (it) {
                139 -> {
                    // No cue for 139 in this handler; the hook is the only effect.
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

        // A lone 141 at 40 sends LAMB and plays lamp_switch at index 21. With no 141 entry the
        // result is null and the shock patterns are tried.
        listAsScore(been.list, 141, 40)?.let {
            if (it) {
                sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.LAMB.com))
                playSound(21)
            }
            return it
        }

        // 142 paired with 101 or 102 sends the head or foot shock. These run after the music
        // check, so a result with a 139 or 140 entry never reaches them.
        listAsScore(been.list, 101, 45, 142, 30)?.let {
            if (it) {
                sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.HeadShock.com))
                playSound(19)
            }
            return it
        }

        // Foot shock uses cue 20, shock_switch_foot.
        listAsScore(been.list, 102, 45, 142, 30)?.let {
            if (it) {
                sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.FootShock.com))
                playSound(20)
            }
            return it
        }

        // None of the patterns found its ids, so the dispatcher plays the fallback cue.
        return false
    }

    /**
     * Constants shared by the class and its subclasses.
     */
    companion object {
        /**
         * UP (1), DOWN (2) and STOP (0) equal the literal direction codes that handleBed passes to
         * handleBedLongpress.
         */
        const val DOWN = 2
        const val UP = 1
        const val STOP = 0
        /**
         * Both request codes are 12. The code onRequestPermissionsResult checks therefore equals
         * the one init hands to checkSinglePermission.
         */
        const val REQUEST_CODE_PERMISSION_VOICE = 12
        /**
         * Private twin of REQUEST_CODE_PERMISSION_VOICE with the same value;
         * onRequestPermissionsResult compares against this one.
         */
        private const val PERMISSION_RECORD_AUDIO_REQUEST_CODE = 12
    }

    /**
     * Heights stored by handleBed's memory pattern from smartBeen, and sent back by its 109 mode
     * as sendLift(head, foot, head, foot). Both start at 0, so a 109 before any memory save sends
     * four zeros.
     */
    private var head = 0
    /**
     * Second value of the pair above; see head.
     */
    private var foot = 0

    /**
     * Created in initSound and released in releaseSoundPool. playSound does nothing while it is
     * null.
     */
    private var soundPool: SoundPool? = null

    /**
     * Loading dialog owned by showProgressBar. releaseSoundPool also closes it, so onDestroy
     * clears it for every type except MpeV2C2.
     */
    private var dialog: LoadingDialog? = null

    // Maps recognised speech commands for chair and limos devices to device commands,
    // sounds and music modes.
    private fun handleHj001(been: JsonParserBeen, type: Int, isChair: Boolean): Boolean {
        // A non-null result of listAsScore ends the search, whether it matched or not.
        val headUp = listAsScore(been.list, 101, 45, 105, 40)
        // The six movement patterns match the ids and thresholds of handleHj006 exactly. Only the
        // memory and mode frames below differ.
        if (headUp != null) {
            if (headUp) {
                // The type passed here is HJ001 or HJ012, so handleLongpress sends ChairCom frames
                // through sendChairCom.
                handleLongpress(BleRequest.ChairCom.HeadUp.com, type)
                playSound(0)
            }
            // Returning headUp keeps false results as false: a too-low score ends the search, and
            // the fallback cue plays.
            return headUp
        }
        val headDown = listAsScore(been.list, 101, 45, 106, 40)
        if (headDown != null) {
            if (headDown) {
                handleLongpress(BleRequest.ChairCom.HeadDown.com, type)
                playSound(1)
            }
            return headDown
        }
        val footUp = listAsScore(been.list, 102, 45, 105, 40)
        if (footUp != null) {
            if (footUp) {
                handleLongpress(BleRequest.ChairCom.FootUp.com, type)
                playSound(2)
            }
            return footUp
        }
        val footDown = listAsScore(been.list, 102, 45, 106, 40)
        if (footDown != null) {
            if (footDown) {
                handleLongpress(BleRequest.ChairCom.FootDown.com, type)
                playSound(3)
            }
            return footDown
        }
        val allUp = listAsScore(been.list, 103, 45, 105, 40)
        if (allUp != null) {
            if (allUp) {
                handleLongpress(BleRequest.ChairCom.AllUp.com, type)
                playSound(4)
            }
            return allUp
        }
        val allDown = listAsScore(been.list, 103, 45, 106, 40)
        if (allDown != null) {
            if (allDown) {
                handleLongpress(BleRequest.ChairCom.AllDown.com, type)
                playSound(5)
            }
            return allDown
        }
        // Save patterns: one of 108..112 at 40 together with 113 at 50. Example: 108 at 45 and 113
        // at 55 send ANTIMemory and play cue 9, memory_save. 108 at 35 with the same 113 gives -1,
        // takes the else branch and returns false, and no later pattern is tried.
        val lisFromTo = lisFromTo(been.list, 108, 112, 40, 113, 50)
        if (lisFromTo != null) {
            when (lisFromTo) {
                108 -> {
                    // In this handler 108 saves ANTIMemory, while handleHj006 saves Memory1 for
                    // the same id.
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.ANTIMemory.com))
                    playSound(9)
                    return true
                }

                109 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory1.com))
                    playSound(12)
                    return true
                }

                110 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory2.com))
                    playSound(14)
                    return true
                }

                111 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.ZGMemory.com))
                    playSound(16)
                    return true
                }

                112 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory3.com))
                    // HJ012 plays memory3_save at 18 and HJ001 plays bed_memory3_save at 23 for
                    // the same frame.
                    if (isChair) {
                        playSound(18)
                    } else {
                        playSound(23)
                    }
                    return true
                }

                else -> return false
            }
        }


        // Go patterns are reached only when no 113 entry is present or none of 108..112 appears,
        // since the save matcher then returns null. 107 is outside the save range, so it can only
        // match here.
        val limosMode = lisFromTo(been.list, 107, 112, 30)
        if (limosMode != null) {
            isModeChange = true
            when (limosMode) {
                107 -> {
                    // 107 sends FLAT and plays mode_lie at index 6.
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.FLAT.com))
                    playSound(6)
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    return true
                }

                108 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.ANTIGo.com))
                    playSound(8)
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    return true
                }

                109 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory1Go.com))
                    playSound(7)
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    return true
                }

                110 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory2Go.com))
                    playSound(13)
                    handleMPEMusic(BleRequest.MpeCom.MUSIC.com)
                    return true
                }

                111 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.ZGGo.com))
                    playSound(15)
                    handleMPEMusic(BleRequest.MpeCom.MUSIC.com)
                    return true
                }

                112 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory3Go.com))
                    if (isChair) {
                        playSound(17)
                    } else {
                        playSound(22)
                    }
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    return true
                }

                else -> return false
            }
        }

        // lisFromTo over 139..140 yields 139, 140 or -1. -1 has no branch in this when, so it
        // falls through to the final false.
        val musicMode = lisFromTo(been.list, 139, 140, 40)
        if (musicMode != null) {
            isModeChange = true
            when (musicMode) {
                139 -> {
                    handleMPEMusic(BleRequest.MpeCom.MUSIC.com)
                    return true
                }

                140 -> {
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    playSound(11)
                    return true
                }
            }
        }
        return false
    }


    /**
     * The dispatcher calls this for LIMOS. Each branch still checks the type, sending LimosCom
     * frames for LIMOS and ChairCom frames for HJ001, and plays the same limosList cue either way.
     */
    private fun handleLimos(been: JsonParserBeen, type: Int): Boolean {
        // A non-null result of listAsScore ends the search, whether it matched or not.
        val headUp = listAsScore(been.list, 101, 45, 105, 40)
        if (headUp != null) {
            if (headUp) {
                // With a type other than LIMOS or HJ001, no frame is sent, but the cue still plays
                // and true is returned.
                if (type == BleType.LIMOS.status) {
                    // handleLongpress wraps the byte with sendLimosCom only for LIMOS, so the byte
                    // here must come from LimosCom.
                    handleLongpress(BleRequest.LimosCom.HeadUp.com, type)
                } else if (type == BleType.HJ001.status) {
                    handleLongpress(BleRequest.ChairCom.HeadUp.com, type)
                }
                // The cue plays after the first type check, whatever frame was chosen.
                playSound(0)
            }
            return headUp
        }
        val headDown = listAsScore(been.list, 101, 45, 106, 40)
        if (headDown != null) {
            if (headDown) {
                if (type == BleType.LIMOS.status) {
                    handleLongpress(BleRequest.LimosCom.HeadDown.com, type)
                } else if (type == BleType.HJ001.status) {
                    handleLongpress(BleRequest.ChairCom.HeadDown.com, type)
                }
                playSound(1)
            }
            return headDown
        }
        val footUp = listAsScore(been.list, 102, 45, 105, 40)
        if (footUp != null) {
            if (footUp) {
                if (type == BleType.LIMOS.status) {
                    handleLongpress(BleRequest.LimosCom.FootUp.com, type)
                } else if (type == BleType.HJ001.status) {
                    handleLongpress(BleRequest.ChairCom.FootUp.com, type)
                }
                playSound(2)
            }
            return footUp
        }
        val footDown = listAsScore(been.list, 102, 45, 106, 40)
        if (footDown != null) {
            if (footDown) {
                if (type == BleType.LIMOS.status) {
                    handleLongpress(BleRequest.LimosCom.FootDown.com, type)
                } else if (type == BleType.HJ001.status) {
                    handleLongpress(BleRequest.ChairCom.FootDown.com, type)
                }
                playSound(3)
            }
            return footDown
        }
        val allUp = listAsScore(been.list, 103, 45, 105, 40)
        if (allUp != null) {
            if (allUp) {
                if (type == BleType.LIMOS.status) {
                    handleLongpress(BleRequest.LimosCom.AllUp.com, type)
                } else if (type == BleType.HJ001.status) {
                    handleLongpress(BleRequest.ChairCom.AllUp.com, type)
                }
                playSound(4)
            }
            return allUp
        }
        val allDown = listAsScore(been.list, 103, 45, 106, 40)
        if (allDown != null) {
            if (allDown) {
                if (type == BleType.LIMOS.status) {
                    handleLongpress(BleRequest.LimosCom.AllDown.com, type)
                } else if (type == BleType.HJ001.status) {
                    handleLongpress(BleRequest.ChairCom.AllDown.com, type)
                }
                playSound(5)
            }
            return allDown
        }
        // Memory save: 110 at 50 with 109 at 30. It is checked before limosMode, whose range
        // 107..109 also contains 109. Example: 109 at 80 and 110 at 60 save and play cue 9. 109 at
        // 80 alone makes this null, and limosMode then sends MemoryGo.
        val memory = listAsScore(been.list, 110, 50, 109, 30)
        if (memory != null) {
            if (memory) {
                if (type == BleType.LIMOS.status) {
                    // LIMOS stores through LimosCom.Memory wrapped by sendLimosCom.
                    sendMessage(BleRequest.sendLimosCom(BleRequest.LimosCom.Memory.com))
                } else if (type == BleType.HJ001.status) {
                    sendMessage(BleRequest.sendLimosCom(BleRequest.ChairCom.Memory1.com))
                }
                playSound(9)
            }
            return memory
        }


        // limosMode yields 107, 108, 109 or -1. -1 reaches the else and returns false without
        // trying the music pattern.
        val limosMode = limosMode(been)
        if (limosMode != null) {
            when (limosMode) {
                // 107 sends LIE on LIMOS and FLAT on HJ001, both with cue 6.
                107 -> {
                    if (type == BleType.LIMOS.status) {
                        sendMessage(BleRequest.sendLimosCom(BleRequest.LimosCom.LIE.com))
                    } else if (type == BleType.HJ001.status) {
                        sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.FLAT.com))
                    }
                    playSound(6)
                    return true
                }

                108 -> {
                    if (type == BleType.LIMOS.status) {
                        sendMessage(BleRequest.sendLimosCom(BleRequest.LimosCom.Casual.com))
                    } else if (type == BleType.HJ001.status) {
                        sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.CasualGo.com))
                    }
                    playSound(7)
                    return true
                }

                109 -> {
                    if (type == BleType.LIMOS.status) {
                        sendMessage(BleRequest.sendLimosCom(BleRequest.LimosCom.MemoryGo.com))
                    } else if (type == BleType.HJ001.status) {
                        sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory1Go.com))
                    }
                    playSound(8)
                    return true
                }

                else -> return false
            }
        }
        // Music is the last pattern. A 139 or 140 under 40 gives -1, which has no branch and
        // reaches the final false.
        val musicMode = lisFromTo(been.list, 139, 140, 40)
        if (musicMode != null) {
            isModeChange = true
            when (musicMode) {
                139 -> {
                    handleMPEMusic(BleRequest.MpeCom.MUSIC.com)
                    return true
                }

                140 -> {
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    playSound(11)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Wraps the 107..109 range check at threshold 30. It returns the same value as lisFromTo, null
     * and -1 included; handleLimos and handleBed both use it.
     */
    private fun limosMode(been: JsonParserBeen): Int? {
        // Threshold 30 with no second id: the lowest of 107..109 that appears decides.
        val limosMode = lisFromTo(been.list, 107, 109, 30)
        if (limosMode != null) {
            return limosMode
        }
        return null
    }

    //chair
    private fun handleChair(been: JsonParserBeen, type: Int): Boolean {
        // handleLongpress is always given SmartChair's type here. It sends ChairCom frames for any
        // type other than LIMOS, so HJ008 gets the same frames, and the type parameter matters
        // only for the 110 ids below.
        listAsScore(been.list, 101, 45, 105, 40)?.let {
            if (it) {
                // Cue positions in chairList are one higher than in limosList for the same
                // movements, because chairList keeps fa_hear_fall at index 0.
                handleLongpress(BleRequest.ChairCom.HeadUp.com, BleType.SmartChair.status)
                playSound(1)
            }
            return it
        }
        listAsScore(been.list, 101, 45, 106, 40)?.let {
            if (it) {
                handleLongpress(BleRequest.ChairCom.HeadDown.com, BleType.SmartChair.status)
                playSound(2)
            }
            return it
        }
        // In this handler 102 drives CenterUp/CenterDown and 103 the foot, where handleHj001 uses
        // 102 for the foot and 103 for all.
        listAsScore(been.list, 102, 45, 105, 40)?.let {
            if (it) {
                handleLongpress(BleRequest.ChairCom.CenterUp.com, BleType.SmartChair.status)
                playSound(3)
            }
            return it
        }
        listAsScore(been.list, 102, 45, 106, 40)?.let {
            if (it) {
                handleLongpress(BleRequest.ChairCom.CenterDown.com, BleType.SmartChair.status)
                playSound(4)
            }
            return it
        }
        // 103 with 105 sends FootUp and plays po_foot_up at index 5 of chairList.
        listAsScore(been.list, 103, 45, 105, 40)?.let {
            if (it) {
                handleLongpress(BleRequest.ChairCom.FootUp.com, BleType.SmartChair.status)
                playSound(5)
            }
            return it
        }
        listAsScore(been.list, 103, 45, 106, 40)?.let {
            if (it) {
                handleLongpress(BleRequest.ChairCom.FootDown.com, BleType.SmartChair.status)
                playSound(6)
            }
            return it
        }
        // 114 with 101 or 103 sends the head or foot shock at a threshold of 30 for 114.
        listAsScore(been.list, 101, 45, 114, 30)?.let {
            if (it) {
                sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.HeadShock.com))
                playSound(18)
            }
            return it
        }
        listAsScore(been.list, 103, 45, 114, 30)?.let {
            if (it) {
                sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.FootShock.com))
                playSound(19)
            }
            return it
        }
        // A lone 115 at 40 sends LAMB and plays lamp_switch at index 20.
        listAsScore(been.list, 115, 40)?.let {
            if (it) {
                sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.LAMB.com))
                playSound(20)
            }
            return it
        }
        // chairMemoryMode needs 113 at 60, so it runs before chairMode, which matches the same ids
        // without it. Example: 108 at 50 with 113 at 70 saves Memory1 (cue 14). Without 113 the
        // same 108 sends Memory1Go (cue 8).
        chairMemoryMode(been)?.let {
            when (it) {
                107 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory2.com))
                    playSound(13)
                    return true
                }
                108 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory1.com))
                    playSound(14)
                    return true
                }
                109 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.ZGMemory.com))
                    playSound(15)
                    return true
                }
                110 -> {
                    when {
                        // For 110 the frame depends on the type: ANTIMemory for SmartChair and
                        // CasualM for HJ008. Cue 16 plays in both cases.
                        type==BleType.SmartChair.status-> sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.ANTIMemory.com))
                        type==BleType.HJ008.status->sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.CasualM.com))
                    }
                    playSound(16)
                    return true
                }
                111 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.TVMemory.com))
                    playSound(17)
                    return true
                }
                else -> return false
            }
        }
        // chairMode spans 107..112 at threshold 30. 112 is only reachable here, since the save
        // range stops at 111.
        chairMode(been)?.let {
            when (it) {
                107 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory2Go.com))
                    playSound(7)
                    return true
                }
                108 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory1Go.com))
                    playSound(8)
                    return true
                }
                109 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.ZGGo.com))
                    playSound(9)
                    return true
                }
                // Same type split as the save branch: ANTIGo for SmartChair, CasualGo for HJ008,
                // both with cue 10.
                110 -> {
                    when {
                        type==BleType.SmartChair.status-> sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.ANTIGo.com))
                        type==BleType.HJ008.status->sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.CasualGo.com))
                    }
                    playSound(10)
                    return true
                }
                111 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.TVGo.com))
                    playSound(11)
                    return true
                }
                // 112 sends FLAT and plays mode_lie at index 12.
                112 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.FLAT.com))
                    playSound(12)
                    return true
                }
                else -> return false
            }
        }
        // 140 plays close_music at index 21 of chairList; 139 plays no cue.
        lisFromTo(been.list, 139, 140, 40)?.let {
            isModeChange=true
            when(it){
                139->handleMPEMusic(BleRequest.MpeCom.MUSIC.com)
                140->{
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    playSound(21)
                }
                else -> return false
            }
            return true
        }
        return false
    }

    //床
    private fun handleBed(been: JsonParserBeen): Boolean {
        // Bed movements repeat through handleBedLongpress with two direction codes. The first code
        // goes to the first and third slots, the second code to the second and fourth. 101 moves
        // the first pair, 102 the second and 103 both, with the part threshold at 60 where the
        // chair handlers use 45.
        listAsScore(been.list, 101, 60, 105, 40)?.let {
            if (it) {
                // (1, 0) becomes sendLPLift(1, 0, 1, 0) on every tick for about four seconds.
                handleBedLongpress(1, 0)
                playSound(1)
            }
            return it
        }
        listAsScore(been.list, 101, 60, 106, 40)?.let {
            if (it) {
                handleBedLongpress(2, 0)
                playSound(2)
            }
            return it
        }
        listAsScore(been.list, 102, 60, 105, 40)?.let {
            if (it) {
                handleBedLongpress(0, 1)
                playSound(3)
            }
            return it
        }
        listAsScore(been.list, 102, 60, 106, 40)?.let {
            if (it) {
                handleBedLongpress(0, 2)
                playSound(4)
            }
            return it
        }
        // 103 with 105 passes (1, 1), so all four slots get code 1.
        listAsScore(been.list, 103, 60, 105, 40)?.let {
            if (it) {
                handleBedLongpress(1, 1)
                playSound(5)
            }
            return it
        }
        listAsScore(been.list, 103, 60, 106, 40)?.let {
            if (it) {
                handleBedLongpress(2, 2)
                playSound(6)
            }
            return it
        }
        // Memory save needs 110 at 60 with 109 at 40. It sends no frame: it only copies smartBeen
        // heights into head and foot and plays cue 10, memory_save.
        listAsScore(been.list, 110, 60, 109, 40)?.let {
            if (it) {
                // Each let reads smartBeen again. A null smartBeen leaves head and foot as they
                // were, yet the cue plays and true is returned.
                BleDataManager.getInstance().smartBeen?.let { bean ->
                    head=bean.high1.getI()
                }
                BleDataManager.getInstance().smartBeen?.let { bean ->
                    head=bean.high2.getI()
                }
                BleDataManager.getInstance().smartBeen?.let { bean ->
                    foot=bean.high3.getI()
                }
                BleDataManager.getInstance().smartBeen?.let { bean ->
                    foot=bean.high4.getI()
                }
                // The cue confirms the save even when smartBeen was null.
                playSound(10)
            }
            return it
        }
        // limosMode again at threshold 30: 107 sends all four heights as 0, 108 sends 22 each, and
        // 109 replays the stored head and foot.
        limosMode(been)?.let {
            when (it) {
                107 -> {
                    // sendLift gets explicit values for all four slots.
                    sendMessage(BleRequest.sendLift(0, 0, 0, 0))
                    playSound(7)
                    return true
                }
                108 -> {
                    sendMessage(BleRequest.sendLift(22, 22, 22, 22))
                    playSound(8)
                    return true
                }
                109 -> {
                    // head and foot sit in the first and second slots and are repeated in the
                    // third and fourth.
                    sendMessage(BleRequest.sendLift(head,foot,head,foot))
                    playSound(9)
                    return true
                }
                else -> return false
            }
        }
        // Heating needs 114 at 30 next to one of 1..5 at 40. The level id is sent as it is and
        // passed to handleBedUi. Example: 3 at 50 with 114 at 40 sends sendHeating(3), plays
        // heat_third at 13 and calls handleBedUi(3).
        lisFromTo(been.list, 1, 5, 40, 114, 30)?.let {
            when (it) {
                1 -> {
                    // Level 1 plays heat_first at index 11; each level adds one to both the frame
                    // value and the cue.
                    sendMessage(BleRequest.sendHeating(1))
                    playSound(11)
                    handleBedUi(1)
                }
                2 -> {
                    sendMessage(BleRequest.sendHeating(2))
                    playSound(12)
                    handleBedUi(2)
                }
                3 -> {
                    sendMessage(BleRequest.sendHeating(3))
                    playSound(13)
                    handleBedUi(3)
                }
                4 -> {
                    sendMessage(BleRequest.sendHeating(4))
                    playSound(14)
                    handleBedUi(4)
                }
                5 -> {
                    sendMessage(BleRequest.sendHeating(5))
                    playSound(15)
                    handleBedUi(5)
                }
                else -> return false
            }
            return true
        }

        // Firmness needs one of 10..100 at 40, 113 at 40 and a side entry, 111 or 112, at 50. The
        // 8-argument lisFromTo returns [-1, 0] unless all three pass, so it[0] is either a listed
        // value or -1.
        lisFromTo(been.list, arrayListOf(10, 20, 30, 40, 50, 60, 70, 80, 90, 100), 40, 113, 40, 111, 112, 50)?.let {
            // -1 is not in the value list, so it reaches the outer else and returns false.
            when(it[0]){
                10,20,30,40,50,60,70,80,90,100->{
                    // it[1] holds the id of the side entry, 111 or 112; the else covers the 0 that
                    // comes with -1.
                    when(it[1]){
                        111->{
                            // 111 sets the first value from the spoken number and keeps the second
                            // at smartBeen's current rPresureCurVal. Example: 60 with 111 and
                            // rPresureCurVal 30 sends sendInflation(60, 30) and handleBedUi(60,
                            // 30). With no smartBeen nothing is sent, but cue 16 plays and true is
                            // returned.
                            BleDataManager.getInstance().smartBeen?.let { bean -> bean.rPresureCurVal.getI() }?.let { right ->
                                sendMessage(BleRequest.sendInflation(it[0],right))
                                handleBedUi(it[0],right)
                            }
                            playSound(16)
                        }
                        112->{
                            // Mirror of 111: lPresureCurVal stays in the first slot, and the
                            // spoken value goes to the second with cue 17.
                            BleDataManager.getInstance().smartBeen?.let { bean -> bean.lPresureCurVal.getI() }?.let { left ->
                                sendMessage(BleRequest.sendInflation(left,it[0]))
                                handleBedUi(left,it[0])
                            }
                            playSound(17)
                        }
                        else -> return false
                    }
                    // Reached after either side branch, even when no smartBeen let the frame go
                    // out.
                    return true
                }
                else -> return false
            }
        }
        // 140 plays close_music at index 19 of bedList; 139 plays no cue.
        lisFromTo(been.list, 139, 140, 40)?.let {
            isModeChange=true
            when(it){
                139->handleMPEMusic(BleRequest.MpeCom.MUSIC.com)
                140->{
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    playSound(19)
                }
                else -> return false
            }
            return true
        }
        return false

    }

    /***声控记忆模式位置
     *
     * @param been
     * @return
     */
    private fun chairMemoryMode(been: JsonParserBeen): Int? {
        // Result of a save pattern: 107..111 when that id and 113 both appear and pass, -1 when
        // the first such pair fails a threshold, null otherwise.
        var flag: Int? = null
        // The 6-argument lisFromTo needs both the range id and 113, so without 113 this is null
        // and handleChair moves on to chairMode.
        lisFromTo(been.list, 107, 111, 40, 113, 60)?.let {
            flag = it
        }
        return flag
    }

    /***声控模式位置
     *
     * @param been
     * @return
     */
    private fun chairMode(been: JsonParserBeen): Int? {
        // Range 107..112 at threshold 30 with no second id; the lowest id that appears decides.
        var flag: Int? = null
        // The let only copies the value, so this returns exactly what lisFromTo returned.
        lisFromTo(been.list, 107, 112, 30)?.let {
            flag = it
        }
        return flag
    }

    /***chair长按时间
     *
     * @param com
     */
    private fun handleLongpress(com: Byte, type: Int) {
        // Each new long press restarts its own count at longPressTime, so a repeated command gets
        // a full run instead of the rest of the old one.
        mPressTime=longPressTime
        // Disposing first stops any earlier repeat, and also a pending voice-service restart,
        // since both live in mDisposable.
        mDisposable?.dispose()
        mDisposable = Observable.interval(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    // The count starts at longPressTime (40) and ticks every 100 ms. The command
                    // goes out on each tick until the count reaches 1, which is 39 sends, about 3.9 s.
                    if (mPressTime<=1){
                        mDisposable?.dispose()
                    }else {
                        mPressTime--
                        when {
                            // Only LIMOS gets the limos frame; every other type, HJ008 and
                            // SmartChair included, goes through sendChairCom.
                            type==BleType.LIMOS.status->sendMessage(BleRequest.sendLimosCom(com))
                            else->sendMessage(BleRequest.sendChairCom(com))
                        }
                    }
                }
    }

    /***床长按时间
     *
     */
    private fun handleBedLongpress(com1: Int, com2: Int) {
        // Uses the countdown of handleLongpress. Each tick sends sendLPLift(com1, com2, com1,
        // com2), so the first and third slots share com1 and the second and fourth share com2.
        // Example: handleBedLongpress(2, 2) sends (2, 2, 2, 2) on every tick.
        mPressTime=longPressTime
        // Shares mDisposable with handleLongpress and the restart timer, so a new bed press
        // cancels any of them.
        mDisposable?.dispose()
        mDisposable = Observable.interval(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    if (mPressTime<=1){
                        mDisposable?.dispose()
                    }else {
                        mPressTime--
                        sendMessage(BleRequest.sendLPLift(com1,com2,com1,com2))
                    }
                }
    }

    /**
     * Matches the recognition result against the chair commands; returns whether a command was sent.
     */
    private fun handleMpeChair(been:JsonParserBeen): Boolean {
        // ok is the part threshold of the small-move patterns and of the lamp pattern. The action
        // and side ids keep 40.
        val ok = 60

        // Small moves are single frames, not timed repeats: sendMLiftLittle with 1 for the 105 id
        // or 2 for the 106 id in the slot of the part. 101 uses the first slot, 102 the second and
        // 103 the third. Cues 0x01..0x06 are indexes 1..6 of mpeChairList, the po_* entries.
        listAsScore(been.list, 101, ok, 105, 40)?.let {
            if (it) {
                // The other three slots stay 0.
                sendMessage(BleRequest.sendMLiftLittle(1, 0, 0, 0))//小范围左升
                playSound(0x01)
            }
            return it
        }
        listAsScore(been.list, 101, ok, 106, 40)?.let {
            if (it) {
                sendMessage(BleRequest.sendMLiftLittle(2, 0, 0, 0))//小范围左降
                playSound(0x02)
            }
            return it
        }
        listAsScore(been.list, 102, ok, 105, 40)?.let {
            if (it) {
                sendMessage(BleRequest.sendMLiftLittle(0, 1, 0, 0))//小范围右升
                playSound(0x03)
            }
            return it
        }
        listAsScore(been.list, 102, ok, 106, 40)?.let {
            if (it) {
                sendMessage(BleRequest.sendMLiftLittle(0, 2, 0, 0))//小范围右降
                playSound(0x04)
            }
            return it
        }
        listAsScore(been.list, 103, ok, 105, 40)?.let {
            if (it) {//小范围上升量适中
                sendMessage(BleRequest.sendMLiftLittle(0, 0, 1, 0))
                playSound(0x05)
            }
            return it
        }
        listAsScore(been.list, 103, ok, 106, 40)?.let {
            if (it) {//小范围下降量适中
                sendMessage(BleRequest.sendMLiftLittle(0, 0, 2, 0))
                playSound(0x06)
            }
            return it
        }

        // Angle: one of 0..10 at 40 together with the part id 101, 102 or 103 at 40, and the value
        // sent is twice the number. Example: 7 at 55 and 101 at 60 give sendMLift(14, null, null,
        // null) and cue 0x07, po_head_gear. -1 means the first such pair missed a threshold and
        // ends the search with false.
        lisFromTo(been.list, 0, 10, 40, 101, 40)?.let { pos ->
            if (pos == -1) return false
            // null leaves the other slots to BleRequest; only the first slot carries a value.
            sendMessage(BleRequest.sendMLift(pos * 2, null, null, null))//左背抬Angle
            playSound(0x07)
            return true
        }
        lisFromTo(been.list, 0, 10, 40, 102, 40)?.let { pos ->
            if (pos == -1) return false
            sendMessage(BleRequest.sendMLift(null, pos * 2, null, null))//右背抬Angle
            playSound(0x08)
            return true
        }
        lisFromTo(been.list, 0, 10, 40, 103, 40)?.let { pos ->
            if (pos == -1) return false
            sendMessage(BleRequest.sendMLift(null, null, pos * 2, null))//腿抬Angle
            playSound(0x09)
            return true
        }

        // Shock: 123 or 124 at 40 plus 121 at 50. 123 puts 1 and 124 puts 2 into the chosen slot.
        // 101 or 103 at 40 picks a side, and with no side entry index[1] is -1, which the else
        // branches treat as both. Example: 124, 103 and 121 all passing send sendMShock(0, 2) and
        // cue 0x23, index 35, shock_close_foot.
        listAsScore(been.list, 123, 124, 40, 101, 103, 40, 121, 50)?.let { index ->
            when (index[0]) {
                // index[0] is -1 when a side entry exists but is weak, or when 123/124 or 121
                // missed, and then the outer else returns false.
                123 -> when (index[1]) {
                    101 -> {
                        sendMessage(BleRequest.sendMShock(1, 0))
                        playSound(0x1F)
                    }
                    103 -> {
                        sendMessage(BleRequest.sendMShock(0, 1))
                        playSound(0x20)
                    }
                    else -> {
                        sendMessage(BleRequest.sendMShock(1, 1))
                        playSound(0x21)
                    }
                }
                124 -> when (index[1]) {
                    101 -> {
                        sendMessage(BleRequest.sendMShock(2, 0))
                        playSound(0x22)
                    }
                    103 -> {
                        sendMessage(BleRequest.sendMShock(0, 2))
                        playSound(0x23)
                    }
                    else -> {
                        sendMessage(BleRequest.sendMShock(2, 2))
                        playSound(0x24)
                    }
                }
                else -> return false
            }
            return true
        }

        // Recall needs 114 at 45 next to one of 107..112 at 40 and sends an RE* mode. It must come
        // before the next block, which matches 107..113 without 114 and sends the TO* modes. Cues
        // 0x10..0x13 are memory_lie to memory_casual, at indexes 16..19.
        lisFromTo(been.list, 107, 112, 40, 114, 45)?.let {
            when (it) {
                107 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RELIE.com, 0))
                    playSound(0x10)
                }
                108 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.REDSLEEP.com, 0))
                    playSound(0x11)
                }
                109 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RERELAX.com, 0))
                    playSound(0x12)
                }
                110 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RECASUAL.com, 0))
                    playSound(0x13)
                }
                111 -> {//帮助睡眠
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RESLEEP_AID.com, 0))
                    playSound(0x2e)
                }
                112 -> {//办公下班
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.REOFFIC.com, 0))
                    playSound(0x35)
                }
                else -> return false
            }
            return true
        }

        // Go modes: 107..113 at 40, the lowest present id decides. isModeChange is set before the
        // id is checked and reset in the else, which is only reached with -1.
        lisFromTo(been.list, 107, 113, 40)?.let { p ->
            isModeChange = true
            // Each branch sends the mode frame, plays its cue and hands the same mode byte to
            // handleMPEMusic.
            when (p) {
                107 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOLIE.com, 0))
                    // 107 also sets both inflation values to 5, 200 ms later on the UI thread, and
                    // mirrors them in handleMPEUi(5, 5). The mode frame and cue go out first.
                    runOnUiThreadDelayed(200) {
                        sendMessage(BleRequest.sendMInflation(5, 5))
                        handleMPEUi(5, 5)
                    }
                    playSound(0x0A)
                    handleMPEMusic(BleRequest.MpeCom.TOLIE.com)
                }
                108 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TODSLEEP.com, 0))
                    playSound(0x0B)
                    handleMPEMusic(BleRequest.MpeCom.TODSLEEP.com)
                }
                109 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TORELAX.com, 0))
                    playSound(0x0C)
                    handleMPEMusic(BleRequest.MpeCom.TORELAX.com)
                }
                110 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOCASUAL.com, 0))
                    playSound(0x0D)
                    handleMPEMusic(BleRequest.MpeCom.TOCASUAL.com)
                }
                111 -> {//帮助睡眠
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOSLEEP_AID.com, 0))
                    playSound(0x0F)
                    handleMPEMusic(BleRequest.MpeCom.TOSLEEP_AID.com)
                }
                112 -> {//办公下班
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOOFFIC.com, 0))
                    playSound(0x34)
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                }
                113 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.YOGAGO.com, 0))
                    playSound(0x0E)
                    handleMPEMusic(BleRequest.MpeCom.YOGAGO.com)
                }
                else -> {
                    // Undoes the flag set above, so a failed go pattern leaves isModeChange false.
                    isModeChange = false
                    return false
                }
            }
            return true
        }

        // Pressure steps: 118 or 119 with 115 at 30 apply zeroHungerReduce(30) to that side's
        // current value, and with 116 they apply zeroHunterAdd(30). The other side is sent as 0
        // and passed to handleMPEUi as null. These run before the bare 118/119 block, which needs
        // neither 115 nor 116.
        lisFromTo(been.list, 118, 119, 30, 115, 30)?.let { p ->
            when (p) {
                118 -> {
                    // A null mpeBeen skips the frame and the cue, yet the block still returns
                    // true, so the dispatcher plays no fallback.
                    BleDataManager.instance.mpeBeen?.let {
                        // 118 reads the first side from lPresureCurVal; 119 reads the second from
                        // rPresureCurVal.
                        val level = it.lPresureCurVal.i
                        handleMPEUi(level.zeroHungerReduce(30), null)
                        sendMessage(
                                BleRequest.sendMInflation(level.zeroHungerReduce(30), 0)
                        )
                        playSound(0x14)
                    }
                }
                119 -> {
                    BleDataManager.instance.mpeBeen?.let {
                        val level = it.rPresureCurVal.i
                        handleMPEUi(null, level.zeroHungerReduce(30))
                        sendMessage(
                                BleRequest.sendMInflation(0, level.zeroHungerReduce(30))
                        )
                        playSound(0x15)
                    }
                }
                else -> return false
            }
            return true
        }

        // Same ids with 116 instead of 115. It is tried only when the 115 block returned null,
        // which happens when no 115 entry exists.
        lisFromTo(been.list, 118, 119, 30, 116, 30)?.let { p ->
            when (p) {
                118 -> {
                    BleDataManager.instance.mpeBeen?.let {
                        val level = it.lPresureCurVal.i
                        handleMPEUi(level.zeroHunterAdd(30), null)
                        sendMessage(
                                BleRequest.sendMInflation(level.zeroHunterAdd(30), 0)
                        )
                        playSound(0x14)
                    }
                }
                119 -> {
                    BleDataManager.instance.mpeBeen?.let {
                        val level = it.rPresureCurVal.i
                        handleMPEUi(null, level.zeroHunterAdd(30))
                        sendMessage(
                                BleRequest.sendMInflation(0, level.zeroHunterAdd(30))
                        )
                        playSound(0x15)
                    }
                }
                else -> return false
            }
            return true
        }

        // Without a 115 or 116 entry, a lone 118 or 119 at 40 sends 100 for that side and plays
        // cue 0x17 or 0x18, mode_waist_left or mode_waist_right.
        lisFromTo(been.list, 118, 119, 40)?.let { p ->
            when (p) {
                118 -> {
                    sendMessage(BleRequest.sendMInflation(100, 0))
                    playSound(0x17)
                    handleMPEUi(100, null)
                }
                119 -> {
                    sendMessage(BleRequest.sendMInflation(0, 100))
                    playSound(0x18)
                    handleMPEUi(null, 100)
                }
                else -> return false
            }
            return true
        }

        // Heating: 132 sends 0, 133..135 send 2..4, and 136/137 step from heatLevel with
        // zeroFourAdd and zeroFourReduce. Cues 0x19 and 0x2F..0x33 are heat_zero, heat_low,
        // heat_normal, heat_height, heat_up and heat_down.
        lisFromTo(been.list, 132, 137, 40)?.let { p ->
            when (p) {
                132 -> {
                    // handleMPEUi gets the same level as the frame, after sending.
                    sendMessage(BleRequest.sendMHeating(0))
                    playSound(0x19)
                    handleMPEUi(0)
                }
                133 -> {
                    sendMessage(BleRequest.sendMHeating(2))
                    playSound(0x2F)
                    handleMPEUi(2)
                }
                134 -> {
                    sendMessage(BleRequest.sendMHeating(3))
                    playSound(0x30)
                    handleMPEUi(3)
                }
                135 -> {
                    sendMessage(BleRequest.sendMHeating(4))
                    playSound(0x31)
                    handleMPEUi(4)
                }
                136 -> {//heating up +
                    // 136 reads heatLevel from mpeBeen. With no mpeBeen nothing is sent and no cue
                    // plays, but true is still returned.
                    BleDataManager.instance.mpeBeen?.let {
                        val level = it.heatLevel.i
                        handleMPEUi(level.zeroFourAdd())
                        sendMessage(BleRequest.sendMHeating(level.zeroFourAdd()))
                        playSound(0x32)
                    }
                }
                137 -> {//heating down -
                    BleDataManager.instance.mpeBeen?.let {
                        val level = it.heatLevel.i
                        handleMPEUi(level.zeroFourReduce())
                        sendMessage(BleRequest.sendMHeating(level.zeroFourReduce()))
                        playSound(0x33)
                    }
                }
                else -> return false
            }
            return true
        }

        // 125..127 choose shock mode 0..2, and 128..130 choose shock time 1..3. Cues 0x25..0x2a
        // are indexes 37..42, shock_mode_first to shock_time_third.
        lisFromTo(been.list, 125, 130, 40, 121)?.let { p ->
            when (p) {
                125 -> {//随机模式
                    sendMessage(BleRequest.sendMShockMode(0x0))
                    playSound(0x25)
                }
                126 -> {//左右地震模式
                    sendMessage(BleRequest.sendMShockMode(0x1))
                    playSound(0x26)
                }
                127 -> {//波浪模式
                    sendMessage(BleRequest.sendMShockMode(0x2))
                    playSound(0x27)
                }
                128 -> {//短脉冲模式
                    // The time ids use sendMShockTime, not sendMShockMode.
                    sendMessage(BleRequest.sendMShockTime(0x1))
                    playSound(0x28)
                }
                129 -> {//中脉冲模式
                    sendMessage(BleRequest.sendMShockTime(0x2))
                    playSound(0x29)
                }
                130 -> {//长脉冲模式
                    sendMessage(BleRequest.sendMShockTime(0x3))
                    playSound(0x2a)
                }
                else -> return false
            }
            return true
        }

        // Lamp: 122 at 50 gates the pattern, then 123 at ok sends 1 and 124 sends 0. With 122
        // present but 123/124 missing or weak, the list is [-1], and the else returns false.
        listAsScores(been.list, 123, 124, ok, 122, 50)?.let { index ->
            when (index[0]) {
                123 -> {
                    sendMessage(BleRequest.sendMLam(0x1))
                    playSound(0x2b)
                }
                124 -> {
                    sendMessage(BleRequest.sendMLam(0x0))
                    playSound(0x2c)
                }
                else -> return false
            }
            return true
        }

        // A lone 131 at 40 sends sendMStopList and plays stop at index 45; below 40 the result is
        // false.
        listAsScore(been.list, 131, 40)?.let {//停按摩
            if (it) {
                sendMessage(BleRequest.sendMStopList())
                playSound(0x2d)
            }
            return it
        }

        // Music here passes TOSLEEP_AID to the hook for 139, where the older handlers pass MUSIC;
        // 140 plays close_music at index 54.
        lisFromTo(been.list, 139, 140, 40)?.let { p ->
            isModeChange = true
            when (p) {
                139 -> {//开音乐
                    // 139 plays no cue; the hook is its only effect.
                    handleMPEMusic(BleRequest.MpeCom.TOSLEEP_AID.com)
                }
                140 -> {//关音乐
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    playSound(0x36)
                }
                else -> return false
            }
            return true
        }

        // No pattern found its ids, so the dispatcher plays cue 0 of mpeChairList.
        return false
    }

    // Maps the scores from recognised speech onto chair, bed and mode commands
    // and plays the matching sound cue.
    private fun handleMpeChairV1(been: JsonParserBeen): Boolean {
        // Same chain as handleMpeChair with the small-move threshold fixed at 60. Cues are given
        // in decimal, and several positions differ from that handler: the go modes use 10..15 and
        // 52, and the recall modes 16..19, 46 and 53.
        val little1 = listAsScore(been.list, 101, 60, 105, 40)
        if (little1 != null) {
            if (little1) {
                sendMessage(BleRequest.sendMLiftLittle(1, 0, 0, 0))
                playSound(1)
            } else {
                // The explicit else makes a too-low score end the search with false, as returning
                // little1 would.
                return false
            }
            return true
        }
        val little2 = listAsScore(been.list, 101, 60, 106, 40)
        if (little2 != null) {
            if (little2) {
                sendMessage(BleRequest.sendMLiftLittle(2, 0, 0, 0))
                playSound(2)
            } else {
                return false
            }
            return true
        }
        val little3 = listAsScore(been.list, 102, 60, 105, 40)
        if (little3 != null) {
            if (little3) {
                sendMessage(BleRequest.sendMLiftLittle(0, 1, 0, 0))
                playSound(3)
            } else {
                return false
            }
            return true
        }
        val little4 = listAsScore(been.list, 102, 60, 106, 40)
        if (little4 != null) {
            if (little4) {
                sendMessage(BleRequest.sendMLiftLittle(0, 2, 0, 0))
                playSound(4)
            } else {
                return false
            }
            return true
        }
        val little5 = listAsScore(been.list, 103, 60, 105, 40)
        if (little5 != null) {
            if (little5) {
                sendMessage(BleRequest.sendMLiftLittle(0, 0, 1, 0))
                playSound(5)
            } else {
                return false
            }
            return true
        }
        val little6 = listAsScore(been.list, 103, 60, 106, 40)
        if (little6 != null) {
            if (little6) {
                sendMessage(BleRequest.sendMLiftLittle(0, 0, 2, 0))
                playSound(6)
            } else {
                return false
            }
            return true
        }
        // 数字 0-10 加部位，发送值乘 2
        val lisFromTo = lisFromTo(been.list, 0, 10, 40, 101, 40)
        // The 6-argument matcher needs both a number and the part id. Without the part id the
        // block is skipped, and the next part is tried.
        if (lisFromTo != null) {
            // -1 comes from a number or part score below 40 and ends the search.
            if (lisFromTo == -1) return false
            sendMessage(BleRequest.sendMLift(lisFromTo * 2, null, null, null))
            playSound(7)
            return true
        }
        val lisFromTo1 = lisFromTo(been.list, 0, 10, 40, 102, 40)
        if (lisFromTo1 != null) {
            if (lisFromTo1 == -1) return false
            sendMessage(BleRequest.sendMLift(null, lisFromTo1 * 2, null, null))
            playSound(8)
            return true
        }
        val lisFromTo2 = lisFromTo(been.list, 0, 10, 40, 103, 40)
        if (lisFromTo2 != null) {
            if (lisFromTo2 == -1) return false
            sendMessage(BleRequest.sendMLift(null, null, lisFromTo2 * 2, null))
            playSound(9)
            return true
        }
        // 头尾摇
        val listAsScore1 = listAsScore(been.list, 123, 124, 40, 101, 103, 40, 121, 50)
        // index[1] is 101, 103 or -1 when there is no side entry; -1 goes to the else branches and
        // shocks both.
        if (listAsScore1 != null) {
            when (listAsScore1[0]) {
                123 -> when (listAsScore1[1]) {
                    101 -> {
                        sendMessage(BleRequest.sendMShock(1, 0))
                        playSound(31)
                    }
                    103 -> {
                        sendMessage(BleRequest.sendMShock(0, 1))
                        playSound(32)
                    }
                    else -> {
                        sendMessage(BleRequest.sendMShock(1, 1))
                        playSound(33)
                    }
                }
                124 -> when (listAsScore1[1]) {
                    101 -> {
                        sendMessage(BleRequest.sendMShock(2, 0))
                        playSound(34)
                    }
                    103 -> {
                        sendMessage(BleRequest.sendMShock(0, 2))
                        playSound(35)
                    }
                    else -> {
                        sendMessage(BleRequest.sendMShock(2, 2))
                        playSound(36)
                    }
                }
                else -> return false
            }
            return true
        }
        // Recall runs before the go block. Without a 114 entry it returns null, and the go block
        // decides. Branch order inside the when does not matter, since each id is listed once.
        val listFromTo = lisFromTo(been.list, 107, 112, 40, 114, 45)
        if (listFromTo != null) {
            when (listFromTo) {
                107 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RELIE.com, 0))
                    playSound(16)
                }
                112 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.REOFFIC.com, 0))
                    playSound(53)
                }
                109 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RERELAX.com, 0))
                    playSound(18)
                }
                108 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.REDSLEEP.com, 0))
                    playSound(17)
                }
                111 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RESLEEP_AID.com, 0))
                    playSound(46)
                }
                110 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RECASUAL.com, 0))
                    playSound(19)
                }
                else -> {
                    return false
                }
            }
            return true
        }
        // 111 sends TOSLEEP_AID with cue 15, mode_sleepaid, and 112 sends TOOFFIC with cue 52,
        // mode_dps.
        val lisFromTo3 = lisFromTo(been.list, 107, 113, 40)
        if (lisFromTo3 != null) {
            isModeChange = true
            when (lisFromTo3) {
                107 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOLIE.com, 0))
                    playSound(10)
                    handleMPEMusic(BleRequest.MpeCom.TOLIE.com)
                    return true
                }
                112 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOOFFIC.com, 0))
                    playSound(52)
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    return true
                }
                109 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TORELAX.com, 0))
                    playSound(12)
                    handleMPEMusic(BleRequest.MpeCom.TORELAX.com)
                    return true
                }
                108 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TODSLEEP.com, 0))
                    playSound(11)
                    handleMPEMusic(BleRequest.MpeCom.TODSLEEP.com)
                    return true
                }
                111 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOSLEEP_AID.com, 0))
                    playSound(15)
                    handleMPEMusic(BleRequest.MpeCom.TOSLEEP_AID.com)
                    return true
                }
                110 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOCASUAL.com, 0))
                    playSound(13)
                    handleMPEMusic(BleRequest.MpeCom.TOCASUAL.com)
                    return true
                }
                113 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.YOGAGO.com, 0))
                    playSound(14)
                    handleMPEMusic(BleRequest.MpeCom.YOGAGO.com)
                    return true
                }
                else -> {
                    isModeChange = false
                    return false
                }
            }
        }
        // 振动模式
        val lisFromTo4 = lisFromTo(been.list, 125, 130, 40, 121)
        // Modes 0..2 come from 125..127 and times 1..3 from 128..130, with cues 37..42.
        if (lisFromTo4 != null) {
            when (lisFromTo4) {
                125 -> {
                    sendMessage(BleRequest.sendMShockMode(0))
                    playSound(37)
                }
                126 -> {
                    sendMessage(BleRequest.sendMShockMode(1))
                    playSound(38)
                }
                127 -> {
                    sendMessage(BleRequest.sendMShockMode(2))
                    playSound(39)
                }
                128 -> {
                    sendMessage(BleRequest.sendMShockTime(1))
                    playSound(40)
                }
                129 -> {
                    sendMessage(BleRequest.sendMShockTime(2))
                    playSound(41)
                }
                130 -> {
                    sendMessage(BleRequest.sendMShockTime(3))
                    playSound(42)
                }
                else -> {
                    return false
                }
            }
            return true
        }
        // The lamp pattern uses 60 for 123/124 and 50 for 122; 123 sends 1 with lamp_open at 43.
        val listAsScores = listAsScores(been.list, 123, 124, 60, 122, 50)
        if (listAsScores != null) {
            when (listAsScores[0]) {
                123 -> {
                    sendMessage(BleRequest.sendMLam(1))
                    playSound(43)
                }
                124 -> {
                    sendMessage(BleRequest.sendMLam(0))
                    playSound(44)
                }
                else -> {
                    return false
                }
            }
            return true
        }
        // 急停
        val listAsScore2 = listAsScore(been.list, 131, 40)
        // A lone 131 at 40 sends sendMStopList with cue 45.
        if (listAsScore2 != null) {
            if (listAsScore2) {
                sendMessage(BleRequest.sendMStopList())
                playSound(45)
            } else {
                return false
            }
            return true
        }
        // 139 hands TOSLEEP_AID to the hook, and 140 hands TOOFFIC and plays cue 54.
        val lisFromTo5 = lisFromTo(been.list, 139, 140, 40)
        if (lisFromTo5 != null) {
            isModeChange = true
            when (lisFromTo5) {
                139 -> {
                    handleMPEMusic(BleRequest.MpeCom.TOSLEEP_AID.com)
                }
                140 -> {
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    playSound(54)
                }
                else -> return false
            }
            return true
        }
        return false
    }

    /**
     * A subset of handleMpeChairV1. The recall and go blocks handle only 107 and 110 and return
     * false for the other ids in their ranges. The shock pattern is tried only for MpeV2C4, and
     * there is no shock-mode, lamp or pressure pattern.
     */
    private fun handleMpeV2C(been: JsonParserBeen, type: Int): Boolean {
        // Movement thresholds and slots match handleMpeChairV1: 60 for the part, 40 for 105/106.
        val little1 = listAsScore(been.list, 101, 60, 105, 40)
        if (little1 != null) {
            if (little1) {
                sendMessage(BleRequest.sendMLiftLittle(1, 0, 0, 0))
                playSound(1)
            } else {
                return false
            }
            return true
        }
        val little2 = listAsScore(been.list, 101, 60, 106, 40)
        if (little2 != null) {
            if (little2) {
                sendMessage(BleRequest.sendMLiftLittle(2, 0, 0, 0))
                playSound(2)
            } else {
                return false
            }
            return true
        }
        val little3 = listAsScore(been.list, 102, 60, 105, 40)
        if (little3 != null) {
            if (little3) {
                sendMessage(BleRequest.sendMLiftLittle(0, 1, 0, 0))
                playSound(3)
            } else {
                return false
            }
            return true
        }
        val little4 = listAsScore(been.list, 102, 60, 106, 40)
        if (little4 != null) {
            if (little4) {
                sendMessage(BleRequest.sendMLiftLittle(0, 2, 0, 0))
                playSound(4)
            } else {
                return false
            }
            return true
        }
        val little5 = listAsScore(been.list, 103, 60, 105, 40)
        if (little5 != null) {
            if (little5) {
                sendMessage(BleRequest.sendMLiftLittle(0, 0, 1, 0))
                playSound(5)
            } else {
                return false
            }
            return true
        }
        val little6 = listAsScore(been.list, 103, 60, 106, 40)
        if (little6 != null) {
            if (little6) {
                sendMessage(BleRequest.sendMLiftLittle(0, 0, 2, 0))
                playSound(6)
            } else {
                return false
            }
            return true
        }
        // 数字 0-10 加部位，发送值乘 2
        val lisFromTo = lisFromTo(been.list, 0, 10, 40, 101, 40)
        if (lisFromTo != null) {
            if (lisFromTo == -1) return false
            sendMessage(BleRequest.sendMLift(lisFromTo * 2, null, null, null))
            playSound(7)
            return true
        }
        val lisFromTo1 = lisFromTo(been.list, 0, 10, 40, 102, 40)
        if (lisFromTo1 != null) {
            if (lisFromTo1 == -1) return false
            sendMessage(BleRequest.sendMLift(null, lisFromTo1 * 2, null, null))
            playSound(8)
            return true
        }
        val lisFromTo2 = lisFromTo(been.list, 0, 10, 40, 103, 40)
        if (lisFromTo2 != null) {
            if (lisFromTo2 == -1) return false
            sendMessage(BleRequest.sendMLift(null, null, lisFromTo2 * 2, null))
            playSound(9)
            return true
        }
        // MpeV2C3 skips the shock pattern and goes straight to the mode blocks.
        if (type == BleType.MpeV2C4.status) {
            // 头尾摇
            val listAsScore1 = listAsScore(been.list, 123, 124, 40, 101, 103, 40, 121, 50)
            if (listAsScore1 != null) {
                when (listAsScore1[0]) {
                    123 -> when (listAsScore1[1]) {
                        101 -> {
                            sendMessage(BleRequest.sendMShock(1, 0))
                            playSound(31)
                        }
                        103 -> {
                            sendMessage(BleRequest.sendMShock(0, 1))
                            playSound(32)
                        }
                        else -> {
                            sendMessage(BleRequest.sendMShock(1, 1))
                            playSound(33)
                        }
                    }
                    124 -> when (listAsScore1[1]) {
                        101 -> {
                            sendMessage(BleRequest.sendMShock(2, 0))
                            playSound(34)
                        }
                        103 -> {
                            sendMessage(BleRequest.sendMShock(0, 2))
                            playSound(35)
                        }
                        else -> {
                            sendMessage(BleRequest.sendMShock(2, 2))
                            playSound(36)
                        }
                    }
                    else -> return false
                }
                return true
            }
        }
        // Example: 109 at 50 with 114 at 60 gives 109. That id has no branch here, so it returns
        // false, and the go block is not reached.
        val listFromTo = lisFromTo(been.list, 107, 112, 40, 114, 45)
        if (listFromTo != null) {
            when (listFromTo) {
                107 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RELIE.com, 0))
                    playSound(16)
                }
                110 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RECASUAL.com, 0))
                    playSound(19)
                }
                else -> {
                    return false
                }
            }
            return true
        }
        // Only 107 and 110 send a go mode. Any other id at or above 30, or -1, resets isModeChange
        // and returns false.
        val lisFromTo3 = lisFromTo(been.list, 107, 113, 40)
        if (lisFromTo3 != null) {
            isModeChange = true
            when (lisFromTo3) {
                107 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOLIE.com, 0))
                    playSound(10)
                    handleMPEMusic(BleRequest.MpeCom.TOLIE.com)
                    return true
                }
                110 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOCASUAL.com, 0))
                    playSound(13)
                    handleMPEMusic(BleRequest.MpeCom.TOCASUAL.com)
                    return true
                }
                else -> {
                    // Reached for 108, 109, 111, 112, 113 and -1 alike.
                    isModeChange = false
                    return false
                }
            }
        }
        // 急停
        val listAsScore2 = listAsScore(been.list, 131, 40)
        if (listAsScore2 != null) {
            if (listAsScore2) {
                sendMessage(BleRequest.sendMStopList())
                playSound(45)
            } else {
                return false
            }
            return true
        }
        // For MpeV2C3/MpeV2C4, 139 hands MUSIC to the hook, unlike handleMpeChairV1.
        val lisFromTo4 = lisFromTo(been.list, 139, 140, 40)
        if (lisFromTo4 != null) {
            isModeChange = true
            when (lisFromTo4) {
                139 -> {
                    handleMPEMusic(BleRequest.MpeCom.MUSIC.com)
                }
                140 -> {
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    playSound(54)
                }
                else -> return false
            }
            return true
        }
        return false
    }

    /**
     * 处理 mpe 指令
     */
    private fun handleMpeBed(been: JsonParserBeen): Boolean {
        /* 升降微调 */
        listAsScoreLR(
            been.list,
            101,
            60,
            105,
            40,
            115,
            116,
            40
        )?.also {
            // Every listAsScoreLR block branches on the bed type read from mpeBeen. SINGLE ignores
            // the side and moves the first pair of slots, and DOUBLE_SYN always moves both pairs.
            // DOUBLE uses the side result: 115 is the first or second slot, 116 the third or
            // fourth, and -2, meaning no side entry, both. With no mpeBeen or another type,
            // nothing matches, and the search goes on to the next pattern.
            when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                BedType.SINGLE.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(1, 0, 0, 0))
                    playSound(1)
                    return true
                }
                // For DOUBLE, a side entry below 40 makes the matcher return -1, which the else
                // turns into false.
                BedType.DOUBLE.status -> when (it) {
                    116 -> {
                        sendMessage(BleRequest.sendMLiftLittle(0, 0, 1, 0))
                        playSound(1)
                        return true
                    }
                    115 -> {
                        sendMessage(BleRequest.sendMLiftLittle(1, 0, 0, 0))
                        playSound(1)
                        return true
                    }
                    -2 -> {
                        // -2 means no 115 or 116 entry was in the list, so both halves move.
                        sendMessage(BleRequest.sendMLiftLittle(1, 0, 1, 0))
                        playSound(1)
                        return true
                    }
                    else -> return false
                }
                // DOUBLE_SYN moves both halves whatever the side result is.
                BedType.DOUBLE_SYN.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(1, 0, 1, 0))
                    playSound(1)
                    return true
                }
            }
        }
        listAsScoreLR(
            been.list,
            101,
            60,
            106,
            40,
            115,
            116,
            40
        )?.also {
            when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                BedType.SINGLE.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(2, 0, 0, 0))
                    playSound(2)
                    return true
                }
                BedType.DOUBLE.status -> when (it) {
                    116 -> {
                        sendMessage(BleRequest.sendMLiftLittle(0, 0, 2, 0))
                        playSound(2)
                        return true
                    }
                    115 -> {
                        sendMessage(BleRequest.sendMLiftLittle(2, 0, 0, 0))
                        playSound(2)
                        return true
                    }
                    -2 -> {
                        sendMessage(BleRequest.sendMLiftLittle(2, 0, 2, 0))
                        playSound(2)
                        return true
                    }
                    else -> return false
                }
                BedType.DOUBLE_SYN.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(2, 0, 2, 0))
                    playSound(2)
                    return true
                }
            }
        }
        listAsScoreLR(
            been.list,
            102,
            60,
            105,
            40,
            115,
            116,
            40
        )?.also {
            when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                BedType.SINGLE.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(0, 1, 0, 0))
                    playSound(3)
                    return true
                }
                BedType.DOUBLE.status -> when (it) {
                    116 -> {
                        sendMessage(BleRequest.sendMLiftLittle(0, 0, 0, 1))
                        playSound(3)
                        return true
                    }
                    115 -> {
                        sendMessage(BleRequest.sendMLiftLittle(0, 1, 0, 0))
                        playSound(3)
                        return true
                    }
                    -2 -> {
                        sendMessage(BleRequest.sendMLiftLittle(0, 1, 0, 1))
                        playSound(3)
                        return true
                    }
                    else -> return false
                }
                BedType.DOUBLE_SYN.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(0, 1, 0, 1))
                    playSound(3)
                    return true
                }
            }
        }
        listAsScoreLR(
            been.list,
            102,
            60,
            106,
            40,
            115,
            116,
            40
        )?.also {
            when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                BedType.SINGLE.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(0, 2, 0, 0))
                    playSound(4)
                    return true
                }
                BedType.DOUBLE.status -> when (it) {
                    116 -> {
                        sendMessage(BleRequest.sendMLiftLittle(0, 0, 0, 2))
                        playSound(4)
                        return true
                    }
                    115 -> {
                        sendMessage(BleRequest.sendMLiftLittle(0, 2, 0, 0))
                        playSound(4)
                        return true
                    }
                    -2 -> {
                        sendMessage(BleRequest.sendMLiftLittle(0, 2, 0, 2))
                        playSound(4)
                        return true
                    }
                    else -> return false
                }
                BedType.DOUBLE_SYN.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(0, 2, 0, 2))
                    playSound(4)
                    return true
                }
            }
        }
        // 103 uses lower thresholds, 50 for the part and 30 for the side, and moves both slots of
        // a half at once with step 1. Example on a DOUBLE bed: 103 at 55, 105 at 45 and 116 at 35
        // give sendMLiftLittle(0, 0, 1, 1).
        listAsScoreLR(
            been.list,
            103,
            50,
            105,
            40,
            115,
            116,
            30
        )?.also {
            // SINGLE gets both slots of the first half.
            when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                BedType.SINGLE.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(1, 1, 0, 0))
                    playSound(5)
                    return true
                }
                BedType.DOUBLE.status -> when (it) {
                    116 -> {
                        sendMessage(BleRequest.sendMLiftLittle(0, 0, 1, 1))
                        playSound(5)
                        return true
                    }
                    115 -> {
                        sendMessage(BleRequest.sendMLiftLittle(1, 1, 0, 0))
                        playSound(5)
                        return true
                    }
                    -2 -> {
                        sendMessage(BleRequest.sendMLiftLittle(1, 1, 1, 1))
                        playSound(5)
                        return true
                    }
                    else -> return false
                }
                BedType.DOUBLE_SYN.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(1, 1, 1, 1))
                    playSound(5)
                    return true
                }
            }
        }
        // Both slots of a side get step 2.
        listAsScoreLR(
            been.list,
            103,
            50,
            106,
            40,
            115,
            116,
            30
        )?.also {
            when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                BedType.SINGLE.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(2, 2, 0, 0))
                    playSound(6)
                    return true
                }
                BedType.DOUBLE.status -> when (it) {
                    116 -> {
                        sendMessage(BleRequest.sendMLiftLittle(0, 0, 2, 2))
                        playSound(6)
                        return true
                    }
                    115 -> {
                        sendMessage(BleRequest.sendMLiftLittle(2, 2, 0, 0))
                        playSound(6)
                        return true
                    }
                    -2 -> {
                        sendMessage(BleRequest.sendMLiftLittle(2, 2, 2, 2))
                        playSound(6)
                        return true
                    }
                    else -> return false
                }
                BedType.DOUBLE_SYN.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(2, 2, 2, 2))
                    playSound(6)
                    return true
                }
            }
        }
        /* 角度 */
        lisFromToLR(
            been.list,
            0,
            10,
            30,
            101,
            50,
            115,
            116,
            40
        )?.also {
            // Angle with a side. lisFromToLR returns [-1, -1] when the number or part score fails,
            // caught here. it[1] is 115 or 116, -2 with no side entry, or -1 for a weak side,
            // which DOUBLE rejects. Example on a DOUBLE bed: 4 at 40, 101 at 60 and 116 at 50 give
            // sendMLift(null, null, 8, null).
            if (it[0] == -1) return false
            // A type other than the three listed falls through to the next pattern, even though
            // the number matched.
            when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                BedType.SINGLE.status -> {
                    sendMessage(
                        BleRequest.sendMLift(
                            it[0] * 2,null,
                            null,null
                        )
                    )
                    playSound(7)
                    return true
                }
                // For DOUBLE, the side decides between the first and third slot.
                BedType.DOUBLE.status -> {
                    when (it[1]) {
                        116 -> {
                            sendMessage(
                                BleRequest.sendMLift(
                                    null,
                                    null,
                                    it[0] * 2,
                                    null
                                )
                            )
                            playSound(7)
                            return true
                        }
                        115 -> {
                            sendMessage(
                                BleRequest.sendMLift(
                                    it[0] * 2,
                                    null,
                                    null,null
                                )
                            )
                            playSound(7)
                            return true
                        }
                        -2 -> {
                            sendMessage(
                                BleRequest.sendMLift(
                                    it[0] * 2,
                                    null,
                                    it[0] * 2,
                                    null
                                )
                            )
                            playSound(7)
                            return true
                        }
                        else ->  return false
                    }
                }
                // DOUBLE_SYN writes the doubled number to the first and third slots.
                BedType.DOUBLE_SYN.status -> {
                    sendMessage(BleRequest.sendMLift(it[0] * 2, null, it[0] * 2, null))
                    playSound(7)
                    return true
                }
            }
        }
        // Here the number threshold is 25 and the part is 102; for DOUBLE, 116 writes the fourth
        // slot.
        lisFromToLR(
            been.list,
            0,
            10,
            25,
            102,
            50,
            115,
            116,
            40
        )?.also {
            // -1 in it[0] means the number or 102 missed its threshold.
            if (it[0] == -1) return false
            when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                // SINGLE passes 0 for the third and fourth slots.
                BedType.SINGLE.status -> {
                    sendMessage(
                        BleRequest.sendMLift(
                            null,
                            it[0] * 2,0,0
                        )
                    )
                    playSound(8)
                    return true
                }
                BedType.DOUBLE.status -> when (it[1]) {
                    115 -> {
                        sendMessage(
                            BleRequest.sendMLift(
                                null,
                                it[0] * 2,
                                null,
                                null
                            )
                        )
                        playSound(8)
                        return true
                    }
                    116 -> {
                        sendMessage(
                            BleRequest.sendMLift(
                               null,
                               null,
                               null,
                               it[0] * 2
                           )
                        )
                        playSound(8)
                        return true
                    }
                    -2 -> {
                        sendMessage(
                            BleRequest.sendMLift(
                                null,
                                it[0] * 2,
                                null,
                                it[0] * 2
                            )
                        )
                        playSound(8)
                        return true
                    }
                    else ->  return false
                }
                BedType.DOUBLE_SYN.status -> {
                    sendMessage(BleRequest.sendMLift(null, it[0] * 2, null, it[0] * 2))
                    playSound(8)
                    return true
                }
            }
        }
        /* 模式 */
        lisFromToLR(
            been.list,
            107,
            111,
            40,
            114,
            15,
            115,
            116,
            40
        )?.let {
            // Recall needs 114 at only 15 next to one of 107..111 at 40. For DOUBLE, 116 puts the
            // mode in the second argument of sendMMode and 0 in the first, 115 does the reverse,
            // and -2 fills both. Unlike the movement blocks, an unknown bed type returns false
            // here.
            when (it[0]) {
                107 -> {
                    // The bed type is read again inside each id branch, so a change in mpeBeen
                    // between results is picked up.
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RELIE.com, 0))
                            playSound(16)
                            return true
                        }
                        // -1, a side entry under 40, reaches the else and returns false.
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.RELIE.com
                                    )
                                )
                                playSound(16)
                                return true
                            }
                            115 -> {
                                sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RELIE.com, 0))
                                playSound(16)
                                return true
                            }
                            -2 -> {
                                // -2 means the result carried no side id, so both halves get the
                                // same mode.
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.RELIE.com,
                                        BleRequest.MpeCom.RELIE.com
                                    )
                                )
                                playSound(16)
                                return true
                            }
                            else ->  return false
                        }
                        // DOUBLE_SYN always gets the mode in both arguments.
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.RELIE.com,
                                    BleRequest.MpeCom.RELIE.com
                                )
                            )
                            playSound(16)
                            return true
                        }
                        else ->  return false
                    }
                }
                108 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.REDSLEEP.com,
                                    0
                                )
                            )
                            playSound(17)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.REDSLEEP.com
                                    )
                                )
                                playSound(17)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.REDSLEEP.com,
                                        0
                                    )
                                )
                                playSound(17)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.REDSLEEP.com,
                                        BleRequest.MpeCom.REDSLEEP.com
                                    )
                                )
                                playSound(17)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.REDSLEEP.com,
                                    BleRequest.MpeCom.REDSLEEP.com
                                )
                            )
                            playSound(17)
                            return true
                        }
                        else ->  return false
                    }
                }
                109 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.RERELAX.com,
                                    0
                                )
                            )
                            playSound(18)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.RERELAX.com
                                    )
                                )
                                playSound(18)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.RERELAX.com,
                                        0
                                    )
                                )
                                playSound(18)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.RERELAX.com,
                                        BleRequest.MpeCom.RERELAX.com
                                    )
                                )
                                playSound(18)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.RERELAX.com,
                                    BleRequest.MpeCom.RERELAX.com
                                )
                            )
                            playSound(18)
                            return true
                        }
                        else ->  return false
                    }
                }
                110 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.RECASUAL.com,
                                    0
                                )
                            )
                            playSound(19)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.RECASUAL.com
                                    )
                                )
                                playSound(19)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.RECASUAL.com,
                                        0
                                    )
                                )
                                playSound(19)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.RECASUAL.com,
                                        BleRequest.MpeCom.RECASUAL.com
                                    )
                                )
                                playSound(19)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.RECASUAL.com,
                                    BleRequest.MpeCom.RECASUAL.com
                                )
                            )
                            playSound(19)
                            return true
                        }
                        else ->  return false
                    }
                }
                // 111 recalls REPREGNANT with cue 20, memory_pregnant.
                111 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.REPREGNANT.com,
                                    0
                                )
                            )
                            playSound(20)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.REPREGNANT.com
                                    )
                                )
                                playSound(20)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.REPREGNANT.com,
                                        0
                                    )
                                )
                                playSound(20)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.REPREGNANT.com,
                                        BleRequest.MpeCom.REPREGNANT.com
                                    )
                                )
                                playSound(20)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.REPREGNANT.com,
                                    BleRequest.MpeCom.REPREGNANT.com
                                )
                            )
                            playSound(20)
                            return true
                        }
                        else ->  return false
                    }
                }
                else ->  return false
            }
        }
        /* 模式 */
        lisFromToLR(
            been.list,
            107,
            113,
            30,
            115,
            116,
            40
        )?.let {
            // Without a 114 entry the block above returns null, and this one sends the TO* modes
            // for 107..113 at 30. Cues 9..15 of mpeBedList are mode_lie to mode_sleepaid. A weak
            // side (-1) on a DOUBLE bed returns false.
            when (it[0]) {
                107 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TOLIE.com,
                                    0
                                )
                            )
                            playSound(9)
                            return true
                        }
                        // 116 puts the mode in the second argument of sendMMode and leaves 0 in
                        // the first.
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.TOLIE.com
                                    )
                                )
                                playSound(9)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TOLIE.com,
                                        0
                                    )
                                )
                                playSound(9)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TOLIE.com,
                                        BleRequest.MpeCom.TOLIE.com
                                    )
                                )
                                playSound(9)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TOLIE.com,
                                    BleRequest.MpeCom.TOLIE.com
                                )
                            )
                            playSound(9)
                            return true
                        }
                        else ->  return false
                    }
                }
                108 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TODSLEEP.com,
                                    0
                                )
                            )
                            playSound(10)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.TODSLEEP.com
                                    )
                                )
                                playSound(10)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TODSLEEP.com,
                                        0
                                    )
                                )
                                playSound(10)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TODSLEEP.com,
                                        BleRequest.MpeCom.TODSLEEP.com
                                    )
                                )
                                playSound(10)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TODSLEEP.com,
                                    BleRequest.MpeCom.TODSLEEP.com
                                )
                            )
                            playSound(10)
                            return true
                        }
                        else ->  return false
                    }
                }
                109 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TORELAX.com,
                                    0
                                )
                            )
                            playSound(11)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.TORELAX.com
                                    )
                                )
                                playSound(11)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TORELAX.com,
                                        0
                                    )
                                )
                                playSound(11)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TORELAX.com,
                                        BleRequest.MpeCom.TORELAX.com
                                    )
                                )
                                playSound(11)
                                return true
                            }
                            else -> {
                                return false
                            }
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TORELAX.com,
                                    BleRequest.MpeCom.TORELAX.com
                                )
                            )
                            playSound(11)
                            return true
                        }
                        else ->  return false
                    }
                }
                110 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TOCASUAL.com,
                                    0
                                )
                            )
                            playSound(12)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.TOCASUAL.com
                                    )
                                )
                                playSound(12)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TOCASUAL.com,
                                        0
                                    )
                                )
                                playSound(12)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TOCASUAL.com,
                                        BleRequest.MpeCom.TOCASUAL.com
                                    )
                                )
                                playSound(12)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TOCASUAL.com,
                                    BleRequest.MpeCom.TOCASUAL.com
                                )
                            )
                            playSound(12)
                            return true
                        }
                        else ->  return false
                    }
                }
                111 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TOPREGNANT.com,
                                    0
                                )
                            )
                            playSound(13)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.TOPREGNANT.com
                                    )
                                )
                                playSound(13)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TOPREGNANT.com,
                                        0
                                    )
                                )
                                playSound(13)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TOPREGNANT.com,
                                        BleRequest.MpeCom.TOPREGNANT.com
                                    )
                                )
                                playSound(13)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TOPREGNANT.com,
                                    BleRequest.MpeCom.TOPREGNANT.com
                                )
                            )
                            playSound(13)
                            return true
                        }
                        else ->  return false
                    }
                }
                112 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TOAWAKE.com,
                                    0
                                )
                            )
                            playSound(14)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.TOAWAKE.com
                                    )
                                )
                                playSound(14)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TOAWAKE.com,
                                        0
                                    )
                                )
                                playSound(14)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TOAWAKE.com,
                                        BleRequest.MpeCom.TOAWAKE.com
                                    )
                                )
                                playSound(14)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TOAWAKE.com,
                                    BleRequest.MpeCom.TOAWAKE.com
                                )
                            )
                            playSound(14)
                            return true
                        }
                        else ->  return false
                    }
                }
                113 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TOSLEEP_AID.com,
                                    0
                                )
                            )
                            playSound(15)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.TOSLEEP_AID.com
                                    )
                                )
                                playSound(15)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TOSLEEP_AID.com,
                                        0
                                    )
                                )
                                playSound(15)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TOSLEEP_AID.com,
                                        BleRequest.MpeCom.TOSLEEP_AID.com
                                    )
                                )
                                playSound(15)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TOSLEEP_AID.com,
                                    BleRequest.MpeCom.TOSLEEP_AID.com
                                )
                            )
                            playSound(15)
                            return true
                        }
                        else ->  return false
                    }
                }
                else ->  return false
            }
        }
        /* 充气 */
        lisFromToLR(
            been.list,
            132,
            134,
            30,
            115,
            116,
            50
        )?.let {
            // Inflation presets: 132 sends 90, 133 sends 70 and 134 sends 50, for the chosen half
            // or both. Cues 21..23 are soft_firm, soft_medium and soft_gentle. The preset needs 30
            // and the side 50.
            when (it[0]) {
                132 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            // SINGLE always sends to the first side, with 0 for the second.
                            sendMessage(BleRequest.sendMInflation(90, 0))
                            playSound(21)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMInflation(
                                        0,
                                        90
                                    )
                                )
                                playSound(21)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMInflation(
                                        90,
                                        0
                                    )
                                )
                                playSound(21)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMInflation(
                                        90,
                                        90
                                    )
                                )
                                playSound(21)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(BleRequest.sendMInflation(90, 90))
                            playSound(21)
                            return true
                        }
                        else ->  return false
                    }
                }
                133 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(BleRequest.sendMInflation(70, 0))
                            playSound(22)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMInflation(
                                        0,
                                        70
                                    )
                                )
                                playSound(22)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMInflation(
                                        70,
                                        0
                                    )
                                )
                                playSound(22)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMInflation(
                                        70,
                                        70
                                    )
                                )
                                playSound(22)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(BleRequest.sendMInflation(70, 70))
                            playSound(22)
                            return true
                        }
                        else ->  return false
                    }
                }
                134 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(BleRequest.sendMInflation(50, 0))
                            playSound(23)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMInflation(
                                        0,
                                        50
                                    )
                                )
                                playSound(23)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMInflation(
                                        50,
                                        0
                                    )
                                )
                                playSound(23)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMInflation(
                                        50,
                                        50
                                    )
                                )
                                playSound(23)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(BleRequest.sendMInflation(50, 50))
                            playSound(23)
                            return true
                        }
                        else ->  return false
                    }
                }
                else -> return false
            }
        }
        /* 充气档位 */
        lisFromTos(
            been.list,
            arrayListOf(10, 20, 30, 40, 50, 60, 70, 80, 90, 100),
            40,
            119,
            40,
            115,
            116,
            50
        )?.let {
            // Inflation level: one of 10..100 at 40 with 119 at 40. lisFromTos returns [value,
            // side id] when a side entry exists and [value, -1] when none does. [-1, 0] comes back
            // when the value or 119 fails. Example: 70 at 45 and 119 at 50 with no side entry send
            // sendMInflation(70, 70), cue 26, soft_all, and handleMPEUi(70, 70).
            when (it[0]) {
                // it[0] is a listed value or -1, and -1 goes to the outer else and returns false.
                10, 20, 30, 40, 50, 60, 70, 80, 90, 100 -> when (it[1]) {
                    115 -> {
                        sendMessage(BleRequest.sendMInflation(it[0], 0))
                        playSound(24)
                        handleMPEUi(it[0], null)
                        return true
                    }
                    116 -> {
                        sendMessage(BleRequest.sendMInflation(0, it[0]))
                        playSound(25)
                        handleMPEUi(null, it[0])
                        return true
                    }
                    else -> {
                        // Reached for -1, no side entry, so both sides get the value.
                        sendMessage(BleRequest.sendMInflation(it[0], it[0]))
                        playSound(26)
                        handleMPEUi(it[0], it[0])
                        return true
                    }
                }
                else -> {
                    return false
                }
            }
        }
        /* 充气微调 */
        lisFromToLR(
            been.list,
            117,
            118,
            20,
            115,
            116,
            30
        )?.let {
            // Fine steps: 117 sends step 2 and 118 step 1 through sendMInflationLittle. It is on
            // the first slot for 115, the second for 116 and both for -2. A weak side (-1) or a
            // failed id ([-1, 0]) returns false.
            when (it[0]) {
                117 -> {
                    // The side must reach 30 to count; otherwise it[1] is -1.
                    if (it[1] == 115) {
                        sendMessage(BleRequest.sendMInflationLittle(2, 0))
                        playSound(27)
                        return true
                    } else  if (it[1] == 116){
                        sendMessage(BleRequest.sendMInflationLittle(0, 2))
                        playSound(27)
                        return true
                    } else if (it[1] == -2){
                        sendMessage(BleRequest.sendMInflationLittle(2, 2))
                        playSound(27)
                        return true
                    } else {
                        return false
                    }
                }
                // The return if/else is the value of the branch; the inner returns leave the
                // method directly.
                118 -> {
                    return if (it[1] == 115) {
                        sendMessage(BleRequest.sendMInflationLittle(1, 0))
                        playSound(28)
                        true
                    } else  if (it[1] == 116){
                        sendMessage(BleRequest.sendMInflationLittle(0, 1))
                        playSound(28)
                        return true
                    } else if (it[1] == -2){
                        sendMessage(BleRequest.sendMInflationLittle(1, 1))
                        playSound(28)
                        return true
                    } else {
                        false
                    }
                }
                else -> {
                    return false
                }
            }

        }
        /* 加热 */
        lisFromTo(
            been.list,
            0,
            5,
            35,
            121,
            30
        )?.let {
            // Heating: one of 0..5 at 35 with 121 at 30 sends that level and plays
            // heat_zero..heat_fifth at 29..34. -1 returns false.
            when (it) {
                0 -> {
                    sendMessage(BleRequest.sendMHeating(0))
                    playSound(29)
                    handleMPEUi(0)
                    return true
                }
                1 -> {
                    sendMessage(BleRequest.sendMHeating(1))
                    playSound(30)
                    handleMPEUi(1)
                    return true
                }
                2 -> {
                    sendMessage(BleRequest.sendMHeating(2))
                    playSound(31)
                    handleMPEUi(2)
                    return true
                }
                3 -> {
                    sendMessage(BleRequest.sendMHeating(3))
                    playSound(32)
                    handleMPEUi(3)
                    return true
                }
                4 -> {
                    sendMessage(BleRequest.sendMHeating(4))
                    playSound(33)
                    handleMPEUi(4)
                    return true
                }
                5 -> {
                    sendMessage(BleRequest.sendMHeating(5))
                    playSound(34)
                    handleMPEUi(5)
                    return true
                }
                else -> {
                    return false
                }
            }
        }
        /*振动*/
        listAsScore(
            been.list,
            124,
            125,
            40,
            101,
            102,
            40,
            122,
            50
        )?.let {
            // Vibration: 124 or 125 at 40 with 122 at 50. 124 puts 1 and 125 puts 2 into the
            // sendMShock slots, with cues 35..37 and 38..40.
            when (it[0]) {
                124 -> {
                    when (it[1]) {
                        101 -> {
                            sendMessage(BleRequest.sendMShock(1, 0))
                            playSound(35)
                            return true
                        }
                        103 -> {
                            sendMessage(BleRequest.sendMShock(0, 1))
                            playSound(36)
                            return true
                        }
                        else -> {
                            sendMessage(BleRequest.sendMShock(1, 1))
                            playSound(37)
                            return true
                        }
                    }
                }
                125 -> {
                    when (it[1]) {
                        101 -> {
                            sendMessage(BleRequest.sendMShock(2, 0))
                            playSound(38)
                            return true
                        }
                        103 -> {
                            sendMessage(BleRequest.sendMShock(0, 2))
                            playSound(39)
                            return true
                        }
                        else -> {
                            sendMessage(BleRequest.sendMShock(2, 2))
                            playSound(40)
                            return true
                        }
                    }
                }
                else -> {
                    return false
                }
            }
        }
        /*按摩模式/时间*/
        lisFromTo(
            been.list,
            126,
            131,
            40,
            121
        )?.let {
            // 126..128 choose shock mode 0..2 and 129..131 choose shock time 1..3, with cues
            // 41..46.
            when (it) {
                126 -> {
                    sendMessage(BleRequest.sendMShockMode(0))
                    playSound(41)
                    return true
                }
                127 -> {
                    sendMessage(BleRequest.sendMShockMode(1))
                    playSound(42)
                    return true
                }
                128 -> {
                    sendMessage(BleRequest.sendMShockMode(2))
                    playSound(43)
                    return true
                }
                129 -> {
                    sendMessage(BleRequest.sendMShockTime(1))
                    playSound(44)
                    return true
                }
                130 -> {
                    sendMessage(BleRequest.sendMShockTime(2))
                    playSound(45)
                    return true
                }
                131 -> {
                    sendMessage(BleRequest.sendMShockTime(3))
                    playSound(46)
                    return true
                }
                else -> {
                    return false
                }
            }
        }
        // Lamp: 123 at 40 gates the pattern; 124 sends 1 with lamp_open at 47 and 125 sends 0 with
        // lamp_close at 48.
        listAsScores(
            been.list,
            124,
            125,
            40,
            123,
            40
        )?.let {
            // [-1] means 123 passed but no 124/125 entry did.
            when (it[0]) {
                124 -> {
                    sendMessage(BleRequest.sendMLam(1))
                    playSound(47)
                    return true
                }
                125 -> {
                    sendMessage(BleRequest.sendMLam(0))
                    playSound(48)
                    return true
                }
                else -> {
                    return false
                }
            }
        }
        /* 停止 */
        listAsScore(
            been.list,
            131,
            40
        )?.let {
            // Only a passing 131 returns here; a weak 131 falls through to the final false.
            if (it) {
                sendMessage(BleRequest.sendMStopList())
                playSound(49)
                return true
            }
        }
        // No pattern ended the search, so the dispatcher plays cue 0 of mpeBedList.
        return false
    }

    // Maps a parsed speech result onto device commands, sounds and UI updates.
    // The first matcher that yields a result decides the return value.
    private fun handleMpeCTB(been: JsonParserBeen): Boolean {
        // This handler calls the score matchers on the list (been.list.listAsScore(...)): these
        // take that form and hand the list to the matcher as its first argument.
        fun ArrayList<ScoreBeen>.listAsScore(id: Int, toScore: Int?) = listAsScore(this, id, toScore)
        // Overload resolution picks the member by argument count, so each local version forwards
        // to the member with exactly that parameter list. lisFromToLR here maps to the 7-argument
        // member.
        fun ArrayList<ScoreBeen>.listAsScore(id1: Int, toScore1: Int?, id2: Int, toScore2: Int?) = listAsScore(this, id1, toScore1, id2, toScore2)
        fun ArrayList<ScoreBeen>.listAsScore(id1: Int, id2: Int, toScore1: Int?, id3: Int, id4: Int, toScore2: Int?, id5: Int, toScore3: Int?) = listAsScore(this, id1, id2, toScore1, id3, id4, toScore2, id5, toScore3)
        fun ArrayList<ScoreBeen>.listAsScores(id1: Int, id2: Int, toScore1: Int?, id3: Int, toScore2: Int?) = listAsScores(this, id1, id2, toScore1, id3, toScore2)
        fun ArrayList<ScoreBeen>.listAsScoreLR(id1: Int, toScore1: Int?, id2: Int, toScore2: Int?, id3: Int, id4: Int, toScore3: Int?) = listAsScoreLR(this, id1, toScore1, id2, toScore2, id3, id4, toScore3)
        fun ArrayList<ScoreBeen>.lisFromTo(from: Int, to: Int, toScore: Int) = lisFromTo(this, from, to, toScore)
        fun ArrayList<ScoreBeen>.lisFromTo(from: Int, to: Int, toScore: Int, id2: Int) = lisFromTo(this, from, to, toScore, id2)
        fun ArrayList<ScoreBeen>.lisFromTo(from: Int, to: Int, toScore: Int, id2: Int, toScore2: Int) = lisFromTo(this, from, to, toScore, id2, toScore2)
        fun ArrayList<ScoreBeen>.lisFromToLR(from: Int, to: Int, toScore: Int, id2: Int, id3: Int, toScore3: Int?) = lisFromToLR(this, from, to, toScore, id2, id3, toScore3)
        // Small moves here use the first slot for 101, the third for 102 and both for 103, with
        // 103's part threshold at 50. Cues 1..6 are the po_* entries of mpeCTBList.
        been.list.listAsScore(101, 60, 105, 40)?.run {
            if (this) {
                sendMessage(sendMLiftLittle(1, 0, 0, 0))
                playSound(1)
            }
            return this
        }
        been.list.listAsScore(101, 60, 106, 40)?.run {
            if (this) {
                sendMessage(sendMLiftLittle(2, 0, 0, 0))
                playSound(2)
            }
            return this
        }
        been.list.listAsScore(102, 60, 105, 40)?.run {
            if (this) {
                sendMessage(sendMLiftLittle(0, 0, 1, 0))
                playSound(3)
            }
            return this
        }
        been.list.listAsScore(102, 60, 106, 40)?.run {
            if (this) {
                sendMessage(sendMLiftLittle(0, 0, 2, 0))
                playSound(4)
            }
            return this
        }
        // 103 moves the first and third slots together.
        been.list.listAsScore(103, 50, 105, 40)?.run {
            if (this) {
                sendMessage(sendMLiftLittle(1, 0, 1, 0))
                playSound(5)
            }
            return this
        }
        been.list.listAsScore(103, 50, 106, 40)?.run {
            if (this) {
                sendMessage(sendMLiftLittle(2, 0, 2, 0))
                playSound(6)
            }
            return this
        }
        // Number thresholds differ by part: 30 with 101 at 50, and 25 with 102 at 50. The doubled
        // number goes to the first or the third slot. Example: 6 at 35 and 101 at 55 send
        // sendMLift(12, null, null, null).
        been.list.lisFromTo(0, 10, 30, 101, 50)?.run {
            if (this == -1) {
                return false
            } else {
                // Cue 7 plays only on this path, since -1 returned false above.
                sendMessage(sendMLift(this * 2, null, null, null))
            }
            playSound(7)
            return true
        }
        been.list.lisFromTo(0, 10, 25, 102, 50)?.run {
            if (this == -1) {
                return false
            } else {
                sendMessage(sendMLift(null, null, this * 2, null))
            }
            playSound(8)
            return true
        }
        // Shock: 124 or 125 at 35 with 122 at 50, and a side 101 or 102 at 40; with no side entry
        // both shock. Example: 125 at 40, 122 at 60 and no side entry send sendMShock(2, 2) and
        // cue 38, shock_close.
        been.list.listAsScore(124, 125, 35, 101, 102, 40, 122, 50)?.run {
            return when (this[0]) {
                124 -> {
                    when (this[1]) {
                        101 -> {
                            sendMessage(sendMShock(1, 0))
                            playSound(33)
                            true
                        }
                        102 -> {
                            sendMessage(sendMShock(0, 1))
                            playSound(34)
                            true
                        }
                        else -> {
                            sendMessage(sendMShock(1, 1))
                            playSound(35)
                            true
                        }
                    }

                }
                125 -> {
                    when (this[1]) {
                        101 -> {
                            sendMessage(sendMShock(2, 0))
                            playSound(36)
                            true
                        }
                        102 -> {
                            sendMessage(sendMShock(0, 2))
                            playSound(37)
                            true
                        }
                        else -> {
                            sendMessage(sendMShock(2, 2))
                            playSound(38)
                            true
                        }
                    }
                }
                else -> {
                    false
                }
            }
        }
        // Recall needs 114 only at 15. 111 has no branch here and returns false, as does -1.
        been.list.lisFromTo(107, 112, 40, 114, 15)?.run {
            return when (this) {
                107 -> {
                    sendMessage(sendMMode(MpeCom.RELIE.com, 0))
                    playSound(16)
                    true
                }
                108 -> {
                    sendMessage(sendMMode(MpeCom.REDSLEEP.com, 0))
                    playSound(17)
                    true
                }
                109 -> {
                    sendMessage(sendMMode(MpeCom.RERELAX.com, 0))
                    playSound(18)
                    true
                }
                110 -> {
                    sendMessage(sendMMode(MpeCom.RECASUAL.com, 0))
                    playSound(19)
                    true
                }
                // 112 recalls RESLEEP_AID with memory_sleepaid at 52.
                112 -> {
                    sendMessage(sendMMode(MpeCom.RESLEEP_AID.com, 0))
                    playSound(52)
                    true
                }
                else -> false
            }
        }
        // Go modes at 30 without 114. 111 returns false, and only the else branch, reached with
        // -1, resets isModeChange.
        been.list.lisFromTo(107, 113, 30)?.run {
            isModeChange = true
            return when (this) {
                107 -> {
                    sendMessage(sendMMode(MpeCom.TOLIE.com, 0))
                    // As in handleMpeChair, the 107 go mode is followed 200 ms later by inflation
                    // 5/5 and the matching UI call.
                    runOnUiThreadDelayed(200) {
                        sendMessage(sendMInflation(5, 5))
                        handleMPEUi(5, 5)
                    }
                    playSound(9)
                    handleMPEMusic(MpeCom.TOLIE.com)
                    true
                }
                108 -> {
                    sendMessage(sendMMode(MpeCom.TODSLEEP.com, 0))
                    playSound(10)
                    handleMPEMusic(MpeCom.TODSLEEP.com)
                    true
                }
                109 -> {
                    sendMessage(sendMMode(MpeCom.TORELAX.com, 0))
                    playSound(11)
                    handleMPEMusic(MpeCom.TORELAX.com)
                    true
                }
                110 -> {
                    sendMessage(sendMMode(MpeCom.TOCASUAL.com, 0))
                    playSound(12)
                    handleMPEMusic(MpeCom.TOCASUAL.com)
                    true
                }
                // 111 ends the search with false.
                111 -> {
                    false
                }
                112 -> {
                    sendMessage(sendMMode(MpeCom.TOSLEEP_AID.com, 0))
                    playSound(15)
                    handleMPEMusic(MpeCom.TOSLEEP_AID.com)
                    true
                }
                113 -> {
                    sendMessage(sendMMode(MpeCom.TOAWAKE.com, 0))
                    playSound(14)
                    handleMPEMusic(MpeCom.TOAWAKE.com)
                    true
                }
                else -> {
                    // The flag set above is cleared only for -1.
                    isModeChange = false
                    false
                }
            }
        }
        // Pressure down by zeroHungerReduce(30): 119 at 50 with 117 at 30, and a side 115/116 at
        // 30, or -2 with no side entry. -1, a weak side or failed scores, returns false.
        been.list.listAsScoreLR(119, 50, 117, 30, 115, 116, 30)?.run {
            return when (this) {
                // -2: both sides
                -2 -> {
                    // With no mpeBeen the frame and the cue are skipped, but the branch still
                    // returns true.
                    BleDataManager.getInstance().mpeBeen?.run {
                        val level = rPresureCurVal.getI().zeroHungerReduce(30)
                        handleMPEUi(level, level)
                        sendMessage(
                            sendMInflation(
                                rPresureCurVal.getI().zeroHungerReduce(30),
                                rPresureCurVal.getI().zeroHungerReduce(30)
                            )
                        )
                        playSound(26)
                    }
                    true
                }
                // 115 reads lPresureCurVal and plays soft_down_left at 50.
                115 -> {
                    BleDataManager.getInstance().mpeBeen?.run {
                        handleMPEUi(lPresureCurVal.getI().zeroHungerReduce(30), null)
                        sendMessage(
                            sendMInflation(
                                lPresureCurVal.getI().zeroHungerReduce(30),
                                0
                            )
                        )
                        playSound(50)
                    }
                    true
                }
                116 -> {
                    BleDataManager.getInstance().mpeBeen?.run {
                        handleMPEUi(null, rPresureCurVal.getI().zeroHungerReduce(30))
                        sendMessage(
                            sendMInflation(
                                0,
                                rPresureCurVal.getI().zeroHungerReduce(30)
                            )
                        )
                        playSound(51)
                    }
                    true
                }
                else -> false
            }
        }
        // Pressure up by zeroHunterAdd(30), same ids with 118. Cues 25 (soft_up), 48 and 49 mark
        // both, first and second side.
        been.list.listAsScoreLR(119, 50, 118, 30, 115, 116, 30)?.run {
            return when (this) {
                -2 -> {
                    BleDataManager.getInstance().mpeBeen?.run {
                        handleMPEUi(
                            rPresureCurVal.getI().zeroHunterAdd(30),
                            rPresureCurVal.getI().zeroHunterAdd(30)
                        )
                        sendMessage(
                            sendMInflation(
                                rPresureCurVal.getI().zeroHunterAdd(30),
                                rPresureCurVal.getI().zeroHunterAdd(30)
                            )
                        )
                        playSound(25)
                    }
                    true
                }
                115 -> {
                    BleDataManager.getInstance().mpeBeen?.run {
                        handleMPEUi(lPresureCurVal.getI().zeroHunterAdd(30), null)
                        sendMessage(
                            sendMInflation(
                                lPresureCurVal.getI().zeroHunterAdd(30),
                                0
                            )
                        )
                        playSound(48)
                    }
                    true
                }
                116 -> {
                    BleDataManager.getInstance().mpeBeen?.run {
                        handleMPEUi(null, rPresureCurVal.getI().zeroHunterAdd(30))
                        sendMessage(
                            sendMInflation(
                                0,
                                rPresureCurVal.getI().zeroHunterAdd(30)
                            )
                        )
                        playSound(49)
                    }
                    true
                }
                else -> false
            }
        }
        // lisFromToLR over the single id 119: 119 at 30 with a side at 50 sends 100 to that side,
        // and -2 fills both. Both earlier blocks return null when 117 or 118 is missing, so this
        // block handles a 119 result that carries neither.
        been.list.lisFromToLR(119, 119, 30, 115, 116, 50)?.run {
            // A failed 119 gives [-1, 0], which is not 119, so false.
            return if (this[0] == 119) {
                when (this[1]) {
                    115 -> {
                        sendMessage(sendMInflation(100, 0))
                        handleMPEUi(100, null)
                        playSound(21)
                        true
                    }
                    116 -> {
                        sendMessage(sendMInflation(0, 100))
                        handleMPEUi(null, 100)
                        playSound(22)
                        true
                    }
                    -2 -> {
                        sendMessage(sendMInflation(100, 100))
                        handleMPEUi(100, 100)
                        playSound(24)
                        true
                    }
                    else -> false
                }
            } else {
                false
            }
        }
        // Heating: 133 sends 0, 134..136 send 2..4, and 137/138 step from heatLevel. Cues are
        // heat_zero at 27 and heat_low..heat_down at 53..57.
        been.list.lisFromTo(133, 138, 40)?.run {
            return when (this) {
                133 -> {
                    sendMessage(sendMHeating(0))
                    playSound(27)
                    handleMPEUi(0)
                    true
                }
                134 -> {
                    sendMessage(sendMHeating(2))
                    playSound(53)
                    handleMPEUi(2)
                    true
                }
                135 -> {
                    sendMessage(sendMHeating(3))
                    playSound(54)
                    handleMPEUi(3)
                    true
                }
                136 -> {
                    sendMessage(sendMHeating(4))
                    playSound(55)
                    handleMPEUi(4)
                    true
                }
                // 137 and 138 need mpeBeen for the current level; without it nothing is sent, and
                // true is still returned.
                137 -> {
                    BleDataManager.getInstance().mpeBeen?.run {
                        handleMPEUi(heatLevel.getI().zeroFourAdd())
                        sendMessage(sendMHeating(heatLevel.getI().zeroFourAdd()))
                        playSound(56)
                    }
                    true
                }
                138 -> {
                    BleDataManager.getInstance().mpeBeen?.run {
                        handleMPEUi(heatLevel.getI().zeroFourReduce())
                        sendMessage(sendMHeating(heatLevel.getI().zeroFourReduce()))
                        playSound(57)
                    }
                    true
                }
                else -> false
            }
        }
        // 126..128 choose shock mode 0..2 and 129..131 shock time 1..3, with cues 39..44.
        been.list.lisFromTo(126, 131, 40, 121)?.run {
            return when (this) {
                126 -> {
                    sendMessage(sendMShockMode(0))
                    playSound(39)
                    true
                }
                127 -> {
                    sendMessage(sendMShockMode(1))
                    playSound(40)
                    true
                }
                128 -> {
                    sendMessage(sendMShockMode(2))
                    playSound(41)
                    true
                }
                129 -> {
                    sendMessage(sendMShockTime(1))
                    playSound(42)
                    true
                }
                130 -> {
                    sendMessage(sendMShockTime(2))
                    playSound(43)
                    true
                }
                131 -> {
                    sendMessage(sendMShockTime(3))
                    playSound(44)
                    true
                }
                else -> false
            }
        }
        // Lamp: 123 at 40 gates the pattern; 124 sends 1 and 125 sends 0, with lamp_open at 45 and
        // lamp_close at 46.
        been.list.listAsScores(124, 125, 40, 123, 40)?.run {
            return when (this[0]) {
                124 -> {
                    sendMessage(sendMLam(1))
                    playSound(45)
                    true
                }
                125 -> {
                    sendMessage(sendMLam(0))
                    playSound(46)
                    true
                }
                else -> {
                    false
                }
            }
        }
        // Stop is 132 in this handler, with cue 47, stop.
        been.list.listAsScore(132, 40)?.run {
            if (this) {
                sendMessage(sendMStopList())
                playSound(47)
            }
            return this
        }
        // The last pattern's value is the method's result. With no 139 or 140 entry the elvis
        // gives false, and -1 gives false through the else.
        return been.list.lisFromTo(139, 140, 40)?.run {
            isModeChange = true
            when (this) {
                139 -> {
                    handleMPEMusic(MpeCom.TOSLEEP_AID.com)
                    true
                }
                140 -> {
                    handleMPEMusic(MpeCom.TOOFFIC.com)
                    playSound(58)
                    true
                }
                else -> {
                    false
                }
            }
        } ?: false
    }

    /**
     * A chain built from if/else-if on let results. In the first six branches the let always
     * returns from the method. The else-if therefore continues only when listAsScore gave null,
     * which the elvis turns into false.
     */
    private fun handleMpeBedV1(been: JsonParserBeen): Boolean {
        // low (60) is the part threshold of the small moves; high (40) is the action, side and
        // music threshold.
        val low = 60
        val high = 40
        // Branches 1 to 6 move the first slot, the third slot or both with step 1 or 2, as in
        // handleMpeCTB, with the same cues 1..6.
        if (listAsScore(been.list, 101, low, 105, high)?.let {
                if (it) {
                    sendMessage(sendMLiftLittle(1, 0, 0, 0))
                    playSound(1)
                }
                return it
            } ?: false) {//1/legup up little
        } else if (listAsScore(been.list, 101, low, 106, high)?.let {
                if (it) {
                    sendMessage(sendMLiftLittle(2, 0, 0, 0))
                    playSound(2)
                }
                return it
            } ?: false) {//2/legup down little
        } else if (listAsScore(been.list, 102, low, 105, high)?.let {
                if (it) {
                    sendMessage(sendMLiftLittle(0, 0, 1, 0))
                    playSound(3)
                }
                return it
            } ?: false) {//3/headup up little
        } else if (listAsScore(been.list, 102, low, 106, high)?.let {
                if (it) {
                    sendMessage(sendMLiftLittle(0, 0, 2, 0))
                    playSound(4)
                }
                return it
            } ?: false) {//4/headup down little
        } else if (listAsScore(been.list, 103, 50, 105, high)?.let {
                if (it) {
                    sendMessage(sendMLiftLittle(1, 0, 1, 0))
                    playSound(5)
                }
                return it
            } ?: false) {//5/both up little
        } else if (listAsScore(been.list, 103, 50, 106, high)?.let {
                if (it) {
                    sendMessage(sendMLiftLittle(2, 0, 2, 0))
                    playSound(6)
                }
                return it
            } ?: false) {//6/both down little
        } else {
            /*A位置有多个A、B、C位置并存的情况、使用','隔开,
             位置部分AB、C同组的应该放到一个lis中*/
            if (lisFromTo(been.list, 0, 10, 30, 101, 50)?.let {
                    // In the remaining branches a matched let returns Unit, which is non-null. The
                    // condition is then true, the empty body runs and control reaches the return
                    // true at the end. A -1 or an unlisted id returns false from inside the let.
                    if (it == -1) return false
                    sendMessage(sendMLift(it*2, null, null, null))
                    playSound(7)
                } != null) {//7/legup a num supct
            } else if (lisFromTo(been.list, 0, 10, 25, 102, 50)?.let {
                    if (it == -1) return false
                    sendMessage(sendMLift(null, null, it*2, null))
                    playSound(8)
                } != null) {//8/headup a num supct
            } /*分组指令,要么不执行,全都执行*/
            else if (listAsScore(
                    been.list,
                    124,
                    125,
                    35,
                    101,
                    102,
                    high,
                    122,
                    50
                )?.let {
                    // -1 in it[0] returns false; it[1] -1, meaning no side entry, goes to the else
                    // branches and shocks both.
                    when (it[0]) {
                        124 -> {
                            when (it[1]) {
                                101 -> {
                                    sendMessage(sendMShock(1, 0))
                                    playSound(33)
                                }
                                102 -> {
                                    sendMessage(sendMShock(0, 1))
                                    playSound(34)
                                }
                                else -> {
                                    sendMessage(sendMShock(1, 1))
                                    playSound(35)
                                }
                            }

                        }
                        125 -> {
                            when (it[1]) {
                                101 -> {
                                    sendMessage(sendMShock(2, 0))
                                    playSound(36)
                                }
                                102 -> {
                                    sendMessage(sendMShock(0, 2))
                                    playSound(37)
                                }
                                else -> {
                                    sendMessage(sendMShock(2, 2))
                                    playSound(38)
                                }
                            }
                        }
                        else -> return false
                    }
                } != null) {//9/on/off different shock mode/time/pos
            } else if (lisFromTo(
                    been.list,
                    107,
                    112,
                    40,
                    114,
                    15
                )?.let {
                    // Recall at 40 with 114 at 15. 111 has no branch, so it and -1 return false.
                    when (it) {
                        107 -> {
                            sendMessage(sendMMode(RELIE.com, 0))
                            playSound(16)
                        }
                        108 -> {
                            sendMessage(sendMMode(REDSLEEP.com, 0))
                            playSound(17)
                        }
                        109 -> {
                            sendMessage(sendMMode(RERELAX.com, 0))
                            playSound(18)
                        }
                        110 -> {
                            sendMessage(sendMMode(RECASUAL.com, 0))
                            playSound(19)
                        }
                        112 -> {
                            sendMessage(sendMMode(RESLEEP_AID.com, 0))
                            playSound(52)
                        }
                        else -> return false
                    }
                } != null) {//10/cancle relax/sleep...
            } else if (lisFromTo(been.list, 107, 113, 30)?.let {
                    // Set for every go result. 111 returns false without reaching the else that
                    // clears it.
                    isModeChange = true
                    when (it) {
                        107 -> {
                            sendMessage(sendMMode(TOLIE.com, 0))
                            // The 5/5 inflation and its UI call run 200 ms after the mode frame,
                            // on the UI thread.
                            runOnUiThreadDelayed(200){
                                val num=5
                                sendMessage(sendMInflation(num, num))
                                handleMPEUi(num,num)
                            }
                            playSound(9)
                            handleMPEMusic(TOLIE.com)
                        }
                        108 -> {
                            sendMessage(sendMMode(TODSLEEP.com, 0))
                            playSound(10)
                            handleMPEMusic(TODSLEEP.com)
                        }
                        109 -> {
                            sendMessage(sendMMode(TORELAX.com, 0))
                            playSound(11)
                            handleMPEMusic(TORELAX.com)
                        }
                        110 -> {
                            sendMessage(sendMMode(TOCASUAL.com, 0))
                            playSound(12)
                            handleMPEMusic(TOCASUAL.com)
                        }
                        // 111 ends the chain with false.
                        111->return false
                        112 -> {
                            sendMessage(sendMMode(TOSLEEP_AID.com, 0))
                            playSound(15)
                            handleMPEMusic(TOSLEEP_AID.com)
                        }
                        113 -> {
                            sendMessage(sendMMode(TOAWAKE.com, 0))
                            playSound(14)
                            handleMPEMusic(TOAWAKE.com)
                        }
                        else -> {
                            isModeChange = false
                            return false
                        }
                    }
                } != null) {//11/to lie ...
            } else if (lisFromTo(been.list, 126, 131, 40, 121)?.let {
                    // Mode ids 126..128 and time ids 129..131, with cues 39..44 of mpeCTBList.
                    when (it) {
                        126 -> {
                            sendMessage(sendMShockMode(0))
                            playSound(39)
                        }
                        127 -> {
                            sendMessage(sendMShockMode(1))
                            playSound(40)
                        }
                        128 -> {
                            sendMessage(sendMShockMode(2))
                            playSound(41)
                        }
                        129 -> {
                            sendMessage(sendMShockTime(1))
                            playSound(42)
                        }
                        130 -> {
                            sendMessage(sendMShockTime(2))
                            playSound(43)
                        }
                        131 -> {
                            sendMessage(sendMShockTime(3))
                            playSound(44)
                        }
                        else -> return false
                    }
                } != null) {//12/shock mode choose/time choose
            } else if (listAsScores(been.list, 124, 125, high, 123, high)?.let {
                    // [-1], 123 present but no passing 124/125, returns false.
                    when (it[0]) {
                        124 -> {
                            sendMessage(sendMLam(1))
                            playSound(45)
                        }
                        125 -> {
                            sendMessage(sendMLam(0))
                            playSound(46)
                        }
                        else -> return false
                    }
                } != null) {//on/off leg lam...
            } else if (listAsScore(been.list, 132, high)?.let {
                    // Stop is 132 at 40 here; a weak 132 returns false.
                    if (it) {
                        sendMessage(sendMStopList())
                        playSound(47)
                    } else return false
                } != null) {//15/stop mpe mode

            } /*起点后处理或单独事件处理*/
            else if (lisFromTo(been.list, 139, 140, high)?.let {
                    // 139 hands TOSLEEP_AID to the music hook; 140 hands TOOFFIC and plays
                    // close_music at 58.
                    isModeChange = true
                    when (it) {
                        139 -> {
                            handleMPEMusic(TOSLEEP_AID.com)
                        }
                        140 -> {
                            handleMPEMusic(TOOFFIC.com)
                            playSound(58)
                        }
                        else -> return false
                    }
                } != null) {

            } else {
                // No pattern found its ids, so the dispatcher plays cue 0 of mpeCTBList.
                return false
            }
        }
        // Every matched else-if branch with an empty body ends here.
        return true
    }

    /**
     * mpeType 2 adds the shock pattern. isChair true picks cues 62/63 over 60/61 for id 113.
     * isToDo starts false and is set only in handled branches, so an id that no when lists returns
     * false.
     */
    private fun handleMpeV2Bed(
        been: JsonParserBeen,
        mpeType: Int,
        isChair: Boolean? = null
    ): Boolean {
        // Single result flag; each block returns it as soon as its matcher gave non-null.
        var isToDo = false
        // score (60) is the part threshold of the small moves, and score2 (40) the action, side
        // and stop threshold.
        val score = 60
        val score2 = 40

        // 电动角度床
        val headHappy = listAsScore(been.list, 101, score, 105, score2)
        // null moves on to the next pattern; false returns isToDo, still false.
        if (headHappy != null) {
            if (headHappy) {
                sendMessage(BleRequest.sendMLiftLittle(1, 0, 0, 0))
                playSound(1)
                isToDo = true
            }
            // Returns true only when the frame above was sent.
            return isToDo
        }
        val headWhole = listAsScore(been.list, 101, score, 106, score2)
        if (headWhole != null) {
            if (headWhole) {
                sendMessage(BleRequest.sendMLiftLittle(2, 0, 0, 0))
                playSound(2)
                isToDo = true
            }
            return isToDo
        }
        val footHappy = listAsScore(been.list, 102, score, 105, score2)
        if (footHappy != null) {
            if (footHappy) {
                sendMessage(BleRequest.sendMLiftLittle(0, 0, 1, 0))
                playSound(3)
                isToDo = true
            }
            return isToDo
        }
        val footWhole = listAsScore(been.list, 102, score, 106, score2)
        if (footWhole != null) {
            if (footWhole) {
                sendMessage(BleRequest.sendMLiftLittle(0, 0, 2, 0))
                playSound(4)
                isToDo = true
            }
            return isToDo
        }
        // 103 uses 50 for the part and moves the first and third slots together.
        val tuneHappy = listAsScore(been.list, 103, 50, 105, score2)
        if (tuneHappy != null) {
            if (tuneHappy) {
                sendMessage(BleRequest.sendMLiftLittle(1, 0, 1, 0))
                playSound(5)
                isToDo = true
            }
            return isToDo
        }
        val tuneWhole = listAsScore(been.list, 103, 50, 106, score2)
        if (tuneWhole != null) {
            if (tuneWhole) {
                sendMessage(BleRequest.sendMLiftLittle(2, 0, 2, 0))
                playSound(6)
                isToDo = true
            }
            return isToDo
        }

        // 普通角度床
        val liftScore = lisFromTo(been.list, 0, 10, 30, 101, 50)
        // Number and part: 0..10 at 30 with 101 at 50 sends the doubled number in the first slot;
        // the next block uses 25 with 102 for the third slot.
        if (liftScore != null) {
            // -1 means the first number/part pair found missed a threshold.
            if (liftScore == -1) return false
            sendMessage(BleRequest.sendMLift(liftScore * 2, null, null, null))
            playSound(7)
            return true
        }
        val tuneLiftScore = lisFromTo(been.list, 0, 10, 25, 102, 50)
        if (tuneLiftScore != null) {
            if (tuneLiftScore == -1) return false
            sendMessage(BleRequest.sendMLift(null, null, tuneLiftScore * 2, null))
            playSound(8)
            return true
        }

        // 马杀鸡
        if (mpeType == 2) {
            val lrScore = listAsScore(been.list,
                124, 125, 35, 101, 102, score2, 122, 50
            )
            // 124/125 at 35 with 122 at 50 and a side at score2. [-1, 0] lands in the empty else
            // and returns false.
            if (lrScore != null) {
                // lrScore[1] is 101, 102 or -1 for no side entry, which shocks both.
                when (lrScore[0]) {
                    124 -> {
                        when (lrScore[1]) {
                            101 -> {
                                sendMessage(BleRequest.sendMShock(1, 0))
                                playSound(33)
                                isToDo = true
                            }
                            102 -> {
                                sendMessage(BleRequest.sendMShock(0, 1))
                                playSound(34)
                                isToDo = true
                            }
                            else -> {
                                sendMessage(BleRequest.sendMShock(1, 1))
                                playSound(35)
                                isToDo = true
                            }
                        }
                    }
                    125 -> {
                        when (lrScore[1]) {
                            101 -> {
                                sendMessage(BleRequest.sendMShock(2, 0))
                                playSound(36)
                                isToDo = true
                            }
                            102 -> {
                                sendMessage(BleRequest.sendMShock(0, 2))
                                playSound(37)
                                isToDo = true
                            }
                            else -> {
                                sendMessage(BleRequest.sendMShock(2, 2))
                                playSound(38)
                                isToDo = true
                            }
                        }
                    }
                    else -> {
                    }
                }
                // Returns without trying the mode blocks, whatever the result.
                return isToDo
            }
        }

        // 模式推荐
        val reScore = lisFromTo(been.list, 107, 113, 40, 114, 15)
        // Recall: one of 107..113 at 40 with 114 at 15. 111 and -1 fall into the empty else and
        // return false. 113 recalls REOFFIC with memory_dps (61) for beds and chair_memory_dps
        // (63) for chairs.
        if (reScore != null) {
            when (reScore) {
                107 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RELIE.com, 0))
                    playSound(16)
                    isToDo = true
                }
                108 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.REDSLEEP.com, 0))
                    playSound(17)
                    isToDo = true
                }
                109 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RERELAX.com, 0))
                    playSound(18)
                    isToDo = true
                }
                110 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RECASUAL.com, 0))
                    playSound(19)
                    isToDo = true
                }
                112 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RESLEEP_AID.com, 0))
                    playSound(52)
                    isToDo = true
                }
                113 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.REOFFIC.com, 0))
                    // isChair is null when the caller passed only two arguments, and null plays
                    // the bed cue.
                    if (isChair == true)
                        playSound(63)
                    else
                        playSound(61)
                    isToDo = true
                }
                else -> {
                }
            }
            // The go block below is skipped once any recall result exists.
            return isToDo
        }

        // 直接使用模式
        val toScore = lisFromTo(been.list, 107, 113, 30)
        // Go modes at 30 without 114. 111 and -1 return false, and only the else branch, reached
        // with -1, resets isModeChange.
        if (toScore != null) {
            isModeChange = true
            when (toScore) {
                107 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOLIE.com, 0))
                    playSound(9)
                    handleMPEMusic(BleRequest.MpeCom.TOLIE.com)
                    isToDo = true
                }
                108 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TODSLEEP.com, 0))
                    playSound(10)
                    handleMPEMusic(BleRequest.MpeCom.TODSLEEP.com)
                    isToDo = true
                }
                109 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TORELAX.com, 0))
                    playSound(11)
                    handleMPEMusic(BleRequest.MpeCom.TORELAX.com)
                    isToDo = true
                }
                110 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOCASUAL.com, 0))
                    playSound(12)
                    handleMPEMusic(BleRequest.MpeCom.TOCASUAL.com)
                    isToDo = true
                }
                // Empty branch: isToDo stays false, and the method returns false.
                111 -> {
                }
                112 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOSLEEP_AID.com, 0))
                    playSound(15)
                    handleMPEMusic(BleRequest.MpeCom.TOSLEEP_AID.com)
                    isToDo = true
                }
                113 -> {
                    // 113 sends TOOFFIC and plays mode_dps (60) for beds or chair_mode_dps (62)
                    // for chairs.
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOOFFIC.com, 0))
                    if (isChair == true)
                        playSound(62)
                    else
                        playSound(60)
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    isToDo = true
                }
                else -> {
                    // isToDo is still false here, so the return below yields false.
                    isModeChange = false
                }
            }
            return isToDo
        }

        // 马达模式
        val shockModeScore = lisFromTo(been.list, 126, 131, 40, 121)
        // -1 has no branch and returns false.
        if (shockModeScore != null) {
            when (shockModeScore) {
                126 -> {
                    sendMessage(BleRequest.sendMShockMode(0))
                    playSound(39)
                    isToDo = true
                }
                127 -> {
                    sendMessage(BleRequest.sendMShockMode(1))
                    playSound(40)
                    isToDo = true
                }
                128 -> {
                    sendMessage(BleRequest.sendMShockMode(2))
                    playSound(41)
                    isToDo = true
                }
                129 -> {
                    sendMessage(BleRequest.sendMShockTime(1))
                    playSound(42)
                    isToDo = true
                }
                130 -> {
                    sendMessage(BleRequest.sendMShockTime(2))
                    playSound(43)
                    isToDo = true
                }
                131 -> {
                    sendMessage(BleRequest.sendMShockTime(3))
                    playSound(44)
                    isToDo = true
                }
            }
            // Returned once a 126..131 result exists, so the lamp and stop patterns are not tried.
            return isToDo
        }

        // 灯光模式
        val lampOnScore = listAsScores(been.list, 124, 125, score2, 123, score2)
        // [-1], 123 present but no passing 124/125, returns false.
        if (lampOnScore != null) {
            when (lampOnScore[0]) {
                124 -> {
                    sendMessage(BleRequest.sendMLam(1))
                    playSound(45)
                    isToDo = true
                }
                125 -> {
                    sendMessage(BleRequest.sendMLam(0))
                    playSound(46)
                    isToDo = true
                }
                else -> {
                }
            }
            return isToDo
        }

        // 停止按摩
        val stopScore = listAsScore(been.list, 132, score2)
        // Stop is 132 at score2, with cue 47.
        if (stopScore != null) {
            if (stopScore) {
                sendMessage(BleRequest.sendMStopList())
                playSound(47)
                isToDo = true
            }
            return isToDo
        }

        // 终极智能
        val sissScore = lisFromTo(been.list, 139, 140, 40)
        // 139 hands TOSLEEP_AID to the music hook and plays no cue; 140 plays close_music at 58.
        if (sissScore != null) {
            isModeChange = true
            when (sissScore) {
                139 -> {
                    handleMPEMusic(BleRequest.MpeCom.TOSLEEP_AID.com)
                    isToDo = true
                }
                140 -> {
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    playSound(58)
                    isToDo = true
                }
                else -> {
                }
            }
            return isToDo
        }
        // Reached when no pattern found its ids; isToDo is still false.
        return isToDo
    }

    /**
     * Checks ids from..to in ascending order, not by score. For each id the first entry in list
     * order with that id decides: the id if its score reaches toScore, -1 otherwise. The result is
     * null when the list is empty or no id in the range appears. Example: entries 110 at 90 and
     * 107 at 10 in the range 107..112 give -1, because 107 is checked first.
     */
    private fun lisFromTo(list: ArrayList<ScoreBeen>, from: Int, to: Int, toScore: Int): Int? {
        // An empty list gives null, so every handler moves past this pattern.
        if (list.size < 1)
            return null
        // Lower ids win: with 108 at 50 and 109 at 90, range 107..112 returns 108.
        var i = from
        while (i <= to) {
            // The label is not used by the return, which leaves the method from inside the loop.
            list@ for (been in list) {
                if (been.id == i)
                    // Returns on the first entry with this id; later duplicates are not looked at.
                    return if (been.score >= toScore)
                        i
                    else
                        -1
            }
            i++
        }
        return null
    }

    /**
     * For each id in from..to, the last entry with that id and the last entry with id2 or id3
     * decide. The result is [i, -2] with no side entry, [i, side id] when the side reaches
     * toScore3, [i, -1] when it does not, and [-1, 0] when the id itself is below toScore.
     * Example: 117 at 25 and 116 at 40, range 117..118, toScore 20, toScore3 30 give [117, 116].
     */
    private fun lisFromToLR(
        list: ArrayList<ScoreBeen>, from: Int, to: Int, toScore: Int,
        id2: Int, id3: Int, toScore3: Int? = 50
    ): ArrayList<Int>? {
        if (list.size < 1)
            return null
        var i = from
        while (i <= to) {
            // 先取出id1的得分项
            var has1: ScoreBeen? = null
            // 取出id2或id3的得分项
            var hasLR: ScoreBeen? = null
            // A single scan keeps the last match, so with both 115 and 116 present, the one later
            // in the list is the side used.
            for (been in list) {
                if (been.id == i)
                    has1 = been
                if (been.id == id2 || been.id == id3)
                    hasLR = been
            }
            // The first id of the range that appears decides; later ids are not checked.
            if (has1 != null) {
                return if (has1.score >= toScore) {
                    // The side entry is optional; its absence reads as both sides (-2).
                    return if (hasLR == null) {
                        arrayListOf(i, -2)
                    } else {
                        // 根据toScore3判断是否要执行lr
                        val rhScore = hasLR.score
                        if(rhScore >= toScore3!!) {
                            arrayListOf(i, hasLR.id)
                        }
                        else {
                            arrayListOf(i, -1)
                        }
                    }
                }
                else
                    arrayListOf(-1, 0)
            }
            i++
        }
        return null
    }

    /**
     * For each id in from..to, the last entry with that id decides: the id when its score reaches
     * toScore, -1 otherwise. The result is null if no id of the range appears. Duplicates resolve
     * to the last one here, and to the first one in the 4-argument form.
     */
    private fun lisFromTo(list: ArrayList<ScoreBeen>, from: Int, to: Int, toScore: Int, id2: Int): Int? {
        var i = from
        // Ascending order again: the lowest id of the range that is present decides.
        while (i <= to) {
            var has: ScoreBeen? = null
            // The continue only skips to the next entry.
            list@ for (been in list) {
                if (been.id == i)
                    has = been
                if (been.id == id2)
                    continue@list
            }
            if (has != null) {
                return if (has.score >= toScore)
                    i
                else
                    -1
            }
            i++
        }
        return null
    }

    /**
     * Both the range id and id2 must be present for an id to decide. The first i with both found
     * returns i only when both reach their thresholds, and -1 otherwise. If id2 is missing from
     * the list, the result is always null. Example: 108 at 50 and 113 at 40, toScore 40, toScore2
     * 50 give -1.
     */
    private fun lisFromTo(
        list: ArrayList<ScoreBeen>, from: Int, to: Int, toScore: Int,
        id2: Int, toScore2: Int
    ): Int? {
        var i = from
        while (i <= to) {
            var has: ScoreBeen? = null
            var has2: ScoreBeen? = null
            // Scans the whole list each round and keeps the last entry of each id.
            for (been in list) {
                if (been.id == i)
                    has = been
                if (been.id == id2)
                    has2 = been
            }
            // An id without id2 present, or id2 without this id, moves on to the next i.
            if (has != null && has2 != null) {
                return if (has.score >= toScore && has2.score >= toScore2)
                    i
                else
                    -1
            }
            i++
        }
        return null
    }

    /**
     * Like the 7-argument lisFromToLR, but id2 must also be present and reach toScore2. A failed
     * score returns [-1, -1] instead of [-1, 0], and an i whose entry or id2 is missing moves on.
     * Example: 3 at 40, 101 at 60 and no side entry, thresholds 30/50, give [3, -2].
     */
    private fun lisFromToLR(
        list: ArrayList<ScoreBeen>, from: Int, to: Int, toScore: Int,
        id2: Int, toScore2: Int, id3: Int, id4: Int, toScore3: Int? = 50
    ): ArrayList<Int>? {
        var i = from
        while (i <= to) {
            // 先取出id1和id2的分
            var has1: ScoreBeen? = null
            var has2: ScoreBeen? = null
            // 取出id3或id4的得分项
            var hasLR: ScoreBeen? = null
            for (been in list) {
                if (been.id == i)
                    has1 = been
                if (been.id == id2)
                    has2 = been
                if (been.id == id3 || been.id == id4)
                    hasLR = been
            }
            // Once both entries exist, the result is final for this call, pass or fail.
            if (has1 != null && has2 != null) {
                if (has1.score >= toScore && has2.score >= toScore2) {
                    return if (hasLR == null) {
                        arrayListOf(i, -2)
                    } else {
                        // 根据toScore3判断是否要执行lr
                        val rhScore = hasLR.score
                        if(rhScore >= toScore3!!) {
                            arrayListOf(i, hasLR.id)
                        }
                        else {
                            arrayListOf(i, -1)
                        }
                    }
                }
                else
                    return arrayListOf(-1, -1)
            }
            i++
        }
        return null
    }

  // Returns the first id from listId for which both it and id2 are in the list:
  // that id if both scores pass, otherwise -1. Returns null if no id matches.
  fun lisFromTo(
    list: ArrayList<ScoreBeen>,
    listId: ArrayList<Int>,
    score1: Int,
    id2: Int,
    score2: Int
  ): Int? {
    // Candidates are tried in listId order, not by score. handleBed passes 10..100 in steps of 10,
    // so with 30 and 70 both present next to id2, 30 decides.
    listId.forEach { it ->
      var k: ScoreBeen? = null
      var d: ScoreBeen? = null
      list.forEach { m ->
        if (it != null && m.id == it) {
          k = m
        }
        if (m.id == id2) {
          d = m
        }
      }
      // The first candidate found together with id2 ends the search, even when its scores fail.
      if (k != null && d != null) {
        if (k!!.score >= score1 && d!!.score >= score2) {
          return it
        }
        // -1 tells the caller that a pair existed but missed a threshold.
        return -1
      }
    }
    return null
  }


  /**
   * Requires the value and id2 before anything is returned. The first value in listId with both
   * entries present decides. A passing pair with a side entry that reaches score3 gives [value,
   * side id]. Every other outcome once a pair is found gives [-1, 0], a missing side entry
   * included.
   */
  private fun lisFromTo(
    list: ArrayList<ScoreBeen>,
    listId: ArrayList<Int>,
    score1: Int,
    id2: Int,
    score2: Int,
    id3: Int,
    id4: Int,
    score3: Int
  ): ArrayList<Int>? {
    listId.forEach { it ->
      var k: ScoreBeen? = null
      var d: ScoreBeen? = null
      var w: ScoreBeen? = null
      list.forEach { m ->
        if (it != null && m.id == it) {
          k = m
        }
        if (m.id == id2) {
          d = m
        }
        if (m.id == id3 || m.id == id4) {
          w = m
        }
      }
      // The last entry of id3 or id4 in list order is the side considered.
      if (k != null && d != null) {
        if (k!!.score >= score1 && d!!.score >= score2) {
          // Without a side entry the result is [-1, 0], so handleBed returns false.
          if (w == null) {
            return arrayListOf(-1, 0)
          } else {
            if (w!!.score >= score3)
              return arrayListOf(it, w!!.id)
            else
              return arrayListOf(-1, 0)
          }
        }
        return arrayListOf(-1, 0)
      }
    }
    return null
  }

  /**
   * Differs from the 8-argument lisFromTo in what a passing pair returns: [value, -1] when there
   * is no side entry and [value, side id] when there is one. A failed pair returns [-1, 0], and
   * null means no value from listId appeared together with id2. handleMpeBed reads -1 in the
   * second slot as both sides.
   */
  private fun lisFromTos(
    list: ArrayList<ScoreBeen>,
    listId: ArrayList<Int>,
    score1: Int,
    id2: Int,
    score2: Int,
    id3: Int,
    id4: Int,
    score3: Int
  ): ArrayList<Int>? {
    listId.forEach { it ->
      var k: ScoreBeen? = null
      var d: ScoreBeen? = null
      var w: ScoreBeen? = null
      list.forEach { m ->
        if (it != null && m.id == it) {
          k = m
        }
        if (m.id == id2) {
          d = m
        }
        if (m.id == id3 || m.id == id4) {
          w = m
        }
      }
      // The first value in listId that appears together with id2 decides.
      if (k != null && d != null) {
        if (k!!.score >= score1 && d!!.score >= score2) {
          // No side entry: the value is kept and -1 marks the side as unset.
          if (w == null) {
            return arrayListOf(it, -1)
          } else {
            if (k!!.score >= score1)
              return arrayListOf(it, w!!.id)
            else
              return arrayListOf(-1, 0)
          }
        }
        return arrayListOf(-1, 0)
      }
    }
    return null
  }

  /**
   * The first entry with the id decides: true when its score reaches toScore, false otherwise.
   * null when the id is absent, which lets the handler chains move on to the next pattern.
   */
  private fun listAsScore(list: ArrayList<ScoreBeen>, id: Int, toScore: Int? = 50): Boolean? {
    // forEach with a non-local return stops at the first entry with this id.
    list.forEach {
      if (it.id == id) {
        return it.score >= toScore!!
      }
    }
    return null
  }

  /**
   * id3 gates the result. It is null when id3 is absent, and [-1] when id3 or the id1/id2 entry is
   * below its threshold or that entry is missing. Otherwise it is [that id]. With both id1 and id2
   * present, the later one in the list is the one checked.
   */
  private fun listAsScores(
    list: ArrayList<ScoreBeen>,
    id1: Int,
    id2: Int,
    toScore1: Int? = 50,
    id3: Int,
    toScore2: Int? = 50
  ): ArrayList<Int>? {
    var t: ScoreBeen? = null
    var n: ScoreBeen? = null
    // One pass keeps the last entry for each role.
    list.forEach {
      if (it.id == id1 || it.id == id2) {
        n = it
      }
      if (it.id == id3) {
        t = it
      }
    }
    // Without the gate id the lamp patterns return null and the chain continues.
    if (t == null) {
      return null
    }
    // The gate must pass before the id1/id2 entry is looked at.
    if (t!!.score >= toScore2!!) {
      return if (n != null && n!!.score >= toScore1!!) {
        arrayListOf(n!!.id)
      } else
        arrayListOf(-1)
    }
    return arrayListOf(-1)
  }

  /**
   * null when either id is missing; otherwise whether both reach their thresholds. Example: 101 at
   * 50 and 105 at 30 with thresholds 45/40 give false, which ends a handler chain with false.
   */
  private fun listAsScore(
    list: ArrayList<ScoreBeen>,
    id1: Int,
    toScore1: Int? = 50,
    id2: Int,
    toScore2: Int? = 50
  ): Boolean? {
    var t: ScoreBeen? = null
    var n: ScoreBeen? = null
    list.forEach {
      if (it.id == id1) {
        t = it
      }
      if (it.id == id2) {
        n = it
      }
    }
    // Duplicates resolve to the last entry of each id.
    return if (t == null || n == null) {
      null
    } else t!!.score >= toScore1!! && n!!.score >= toScore2!!
  }

  // Returns null if id1 or id2 is missing, -1 if their scores fail,
  // -2 if no entry for id3/id4 exists, otherwise that entry's id if its score passes (else -1).
  private fun listAsScoreLR(
    list: ArrayList<ScoreBeen>,
    id1: Int,
    toScore1: Int? = 50,
    id2: Int,
    toScore2: Int? = 50,
    id3: Int,
    id4: Int,
    toScore3: Int? = 50
  ): Int? {
    var t: ScoreBeen? = null
    var n: ScoreBeen? = null
    var k: ScoreBeen? = null
    list.forEach {
      if (it.id == id1) {
        t = it
      }
      if (it.id == id2) {
        n = it
      }
      if (it.id == id3 || it.id == id4) {
        k = it
      }
    }
    return if (t == null || n == null) {
      null
    } else {
      // Example: 101 at 70, 105 at 45 and 116 at 35 with thresholds 60/40/40 give -1, because the
      // side is too weak; without any 115/116 entry the same scores give -2.
      if (t!!.score >= toScore1!! && n!!.score >= toScore2!!) {
        if (k == null) {
          -2
        } else if (k!!.score >= toScore3!!) {
          k!!.id
        } else -1
      } else -1
    }
  }

  /**
   * t is the last entry of id1 or id2, k the last of id3 or id4, and n the last of id5. The result
   * is null when t or n is missing. When t and n pass, it is [t.id, k.id] if k passes, [-1, 0] if
   * k is weak and [t.id, -1] without k; otherwise [-1, 0]. Example: 123 at 50, 121 at 60 and 103
   * at 45, thresholds 40/40/50, give [123, 103].
   */
  private fun listAsScore(
    list: ArrayList<ScoreBeen>,
    id1: Int,
    id2: Int,
    toScore1: Int? = 50,
    id3: Int,
    id4: Int,
    toScore2: Int? = 50,
    id5: Int,
    toScore3: Int? = 50
  ): ArrayList<Int>? {
    var t: ScoreBeen? = null
    var n: ScoreBeen? = null
    var k: ScoreBeen? = null
    // One pass keeps the last entry for each role.
    list.forEach {
      if (it.id == id1 || it.id == id2) {
        t = it
      }
      if (it.id == id3 || it.id == id4) {
        k = it
      }
      if (it.id == id5) {
        n = it
      }
    }
    // n, the gate id5, is required just like t; k is optional.
    return if (t == null || n == null) {
      null
    } else if (t!!.score >= toScore1!! && n!!.score >= toScore3!!) {
      // A weak side entry fails the whole pattern instead of being ignored.
      if (k != null) {
        if (k!!.score >= toScore2!!) {
          arrayListOf(t!!.id, k!!.id)
        } else arrayListOf(-1, 0)
      } else {
        arrayListOf(t!!.id, -1)
      }
    } else arrayListOf(-1, 0)
  }

    /**
     * Filled in initSound. Reading one before that, or for a type whose init returned early,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var limosList: ArrayList<Int>
    private lateinit var chairList: ArrayList<Int>
    private lateinit var bedList: ArrayList<Int>

    /**
     * Shared by six chair types in playSound, with positions from three handlers.
     */
    private lateinit var mpeChairList: ArrayList<Int>

    private lateinit var mpeBedList: ArrayList<Int>

    private lateinit var mpeCTBList: ArrayList<Int>

    /**
     * 初始化载入音效
     */
    private fun initSound() {
        // One pool of up to 16 streams serves every list; playSound picks the list by device type.
        val sp = SoundPool.Builder()
                .setMaxStreams(16)
                .setAudioAttributes(AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
                .build()
        // Stored before loading so that releaseSoundPool can release it.
        soundPool = sp
        // load keeps the sound IDs in the order of its arguments, so position N in a list is the
        // Nth resource, each loaded with priority 1.
        fun load(vararg res: Int) = res.mapTo(ArrayList()) { sp.load(this, it, 1) }
        // load only opens the file and the pool decodes it on its own thread, so the lists are
        // filled here and are set before any speech result can reach playSound. The trailing //N
        // is the position the handlers of that list's device types pass to playSound, so inserting
        // or reordering entries shifts every playSound number of those handlers.
        // LIMOS, HJ001, HJ012, HJ006: handleLimos, handleHj001, handleHj006 (17/18 chair, 22/23 bed)
        limosList = load(
                R.raw.po_head_up,//0
                R.raw.po_head_down,//1
                R.raw.po_foot_up,//2
                R.raw.po_foot_down,//3
                R.raw.po_all_up,//4
                R.raw.po_all_down,//5
                R.raw.mode_lie,//6
                R.raw.mode_casual,//7
                R.raw.memory_go,//8
                R.raw.memory_save,//9
                R.raw.fa_hear_fall,//10
                R.raw.close_music,//11
                R.raw.memory1_save,//12
                R.raw.memory2_go,//13
                R.raw.memory2_save,//14
                R.raw.mode_zg,//15
                R.raw.memory_zg_save,//16
                R.raw.memory3_go,//17
                R.raw.memory3_save,//18
                R.raw.shock_switch_head,//19
                R.raw.shock_switch_foot,//20
                R.raw.lamp_switch,//21
                R.raw.bed_memory3_go,//22
                R.raw.bed_memory3_save//23
        )
        // SmartChair, HJ008: handleChair
        chairList = load(
                R.raw.fa_hear_fall,//0
                R.raw.po_head_up,//1
                R.raw.po_head_down,//2
                R.raw.po_waist_up,//3
                R.raw.po_waist_down,//4
                R.raw.po_foot_up,//5
                R.raw.po_foot_down,//6
                R.raw.memory2_go,//7
                R.raw.memory1_go,//8
                R.raw.mode_zg,//9
                R.raw.mode_anti_snore,//10
                R.raw.mode_tv,//11
                R.raw.mode_lie,//12
                R.raw.memory2_save,//13
                R.raw.memory1_save,//14
                R.raw.memory_zg_save,//15
                R.raw.memory_anti_snore_save,//16
                R.raw.memory_tv_save,//17
                R.raw.shock_switch_head,//18
                R.raw.shock_switch_foot,//19
                R.raw.lamp_switch,//20
                R.raw.close_music//21
        )
        // SmartBed: handleBed
        bedList = load(
                R.raw.fa_hear_fall,//0
                R.raw.po_head_up,//1
                R.raw.po_head_down,//2
                R.raw.po_foot_up,//3
                R.raw.po_foot_down,//4
                R.raw.po_all_up,//5
                R.raw.po_all_down,//6
                R.raw.mode_lie,//7
                R.raw.mode_casual,//8
                R.raw.memory_go,//9
                R.raw.memory_save,//10
                R.raw.heat_first,//11
                R.raw.heat_second,//12
                R.raw.heat_third,//13
                R.raw.heat_fourth,//14
                R.raw.heat_fifth,//15
                R.raw.soft_set_left,//16
                R.raw.soft_set_right,//17
                R.raw.soft_all,//18 no command plays it yet
                R.raw.close_music//19
        )
        // MPECHAIR, MpeV3C5: handleMpeChair (hex positions); MpeV3C1, MpeV2C5: handleMpeChairV1; MpeV2C3, MpeV2C4: handleMpeV2C
        mpeChairList = load(
                R.raw.fa_hear_fall,//0
                R.raw.po_head_up,//1
                R.raw.po_head_down,//2
                R.raw.po_waist_up,//3
                R.raw.po_waist_down,//4
                R.raw.po_foot_up,//5
                R.raw.po_foot_down,//6
                R.raw.po_head_gear,//7
                R.raw.po_waist_gear,//8
                R.raw.po_foot_gear,//9
                R.raw.mode_lie,//10
                R.raw.mode_dsleep,//11
                R.raw.mode_relax,//12
                R.raw.mode_casual,//13
                R.raw.mode_yoga,//14
                R.raw.mode_sleepaid,//15
                R.raw.memory_lie,//16
                R.raw.memory_dsleep,//17
                R.raw.memory_relax,//18
                R.raw.memory_casual,//19
                R.raw.soft_set_left,//20
                R.raw.soft_set_right,//21
                R.raw.soft_all,//22 no command plays it yet
                R.raw.mode_waist_left,//23
                R.raw.mode_waist_right,//24
                R.raw.heat_zero,//25
                R.raw.heat_first,//26 26..30: levels 1..5, no command plays them yet
                R.raw.heat_second,//27
                R.raw.heat_third,//28
                R.raw.heat_fourth,//29
                R.raw.heat_fifth,//30
                R.raw.shock_open_head,//31
                R.raw.shock_open_foot,//32
                R.raw.shock_open,//33
                R.raw.shock_close_head,//34
                R.raw.shock_close_foot,//35
                R.raw.shock_close,//36
                R.raw.shock_mode_first,//37
                R.raw.shock_mode_second,//38
                R.raw.shock_mode_third,//39
                R.raw.shock_time_first,//40
                R.raw.shock_time_second,//41
                R.raw.shock_time_third,//42
                R.raw.lamp_open,//43
                R.raw.lamp_close,//44
                R.raw.stop,//45
                R.raw.memory_sleepaid,//46
                R.raw.heat_low,//47
                R.raw.heat_normal,//48
                R.raw.heat_height,//49
                R.raw.heat_up,//50
                R.raw.heat_down,//51
                R.raw.mode_dps,//52
                R.raw.memory_dps,//53
                R.raw.close_music//54
        )
        // MPEBED: handleMpeBed
        mpeBedList = load(
                R.raw.fa_hear_fall,//0
                R.raw.po_head_up,//1
                R.raw.po_head_down,//2
                R.raw.po_foot_up,//3
                R.raw.po_foot_down,//4
                R.raw.po_all_up,//5
                R.raw.po_all_down,//6
                R.raw.po_head_gear,//7
                R.raw.po_foot_gear,//8
                R.raw.mode_lie,//9
                R.raw.mode_dsleep,//10
                R.raw.mode_relax,//11
                R.raw.mode_casual,//12
                R.raw.mode_pregnant,//13
                R.raw.mode_awake,//14
                R.raw.mode_sleepaid,//15
                R.raw.memory_lie,//16
                R.raw.memory_dsleep,//17
                R.raw.memory_relax,//18
                R.raw.memory_casual,//19
                R.raw.memory_pregnant,//20
                R.raw.soft_firm,//21
                R.raw.soft_medium,//22
                R.raw.soft_gentle,//23
                R.raw.soft_set_left,//24
                R.raw.soft_set_right,//25
                R.raw.soft_all,//26
                R.raw.soft_down,//27
                R.raw.soft_up,//28
                R.raw.heat_zero,//29
                R.raw.heat_first,//30
                R.raw.heat_second,//31
                R.raw.heat_third,//32
                R.raw.heat_fourth,//33
                R.raw.heat_fifth,//34
                R.raw.shock_open_head,//35
                R.raw.shock_open_foot,//36
                R.raw.shock_open,//37
                R.raw.shock_close_head,//38
                R.raw.shock_close_foot,//39
                R.raw.shock_close,//40
                R.raw.shock_mode_first,//41
                R.raw.shock_mode_second,//42
                R.raw.shock_mode_third,//43
                R.raw.shock_time_first,//44
                R.raw.shock_time_second,//45
                R.raw.shock_time_third,//46
                R.raw.lamp_open,//47
                R.raw.lamp_close,//48
                R.raw.stop//49
        )
        // MPECTB, MpeV3B5, MpeV3B6: handleMpeCTB; MpeV3B1: handleMpeBedV1; MpeV2B1, MpeV2B2, MpeV2C11, MpeV2C21: handleMpeV2Bed (62/63 chair); 59 the screens' key tone
        mpeCTBList = load(
                R.raw.fa_hear_fall,//0
                R.raw.po_head_up,//1
                R.raw.po_head_down,//2
                R.raw.po_foot_up,//3
                R.raw.po_foot_down,//4
                R.raw.po_all_up,//5
                R.raw.po_all_down,//6
                R.raw.po_head_gear,//7
                R.raw.po_foot_gear,//8
                R.raw.mode_lie,//9
                R.raw.mode_dsleep,//10
                R.raw.mode_relax,//11
                R.raw.mode_casual,//12
                R.raw.mode_pregnant,//13
                R.raw.mode_awake,//14
                R.raw.mode_sleepaid,//15
                R.raw.memory_lie,//16
                R.raw.memory_dsleep,//17
                R.raw.memory_relax,//18
                R.raw.memory_casual,//19
                R.raw.memory_pregnant,//20
                R.raw.mode_waist_left,//21
                R.raw.mode_waist_right,//22
                R.raw.soft_all,//23
                R.raw.mode_waist,//24
                R.raw.soft_up,//25
                R.raw.soft_down,//26
                R.raw.heat_zero,//27
                R.raw.heat_first,//28
                R.raw.heat_second,//29
                R.raw.heat_third,//30
                R.raw.heat_fourth,//31
                R.raw.heat_fifth,//32
                R.raw.shock_open_head,//33
                R.raw.shock_open_foot,//34
                R.raw.shock_open,//35
                R.raw.shock_close_head,//36
                R.raw.shock_close_foot,//37
                R.raw.shock_close,//38
                R.raw.shock_mode_first,//39
                R.raw.shock_mode_second,//40
                R.raw.shock_mode_third,//41
                R.raw.shock_time_first,//42
                R.raw.shock_time_second,//43
                R.raw.shock_time_third,//44
                R.raw.lamp_open,//45
                R.raw.lamp_close,//46
                R.raw.stop,//47
                R.raw.soft_up_left,//48
                R.raw.soft_up_right,//49
                R.raw.soft_down_left,//50
                R.raw.soft_down_right,//51
                R.raw.memory_sleepaid,//52
                R.raw.heat_low,//53
                R.raw.heat_normal,//54
                R.raw.heat_height,//55
                R.raw.heat_up,//56
                R.raw.heat_down,//57
                R.raw.close_music,//58
                R.raw.ding,//59
                R.raw.mode_dps,//60
                R.raw.memory_dps,//61
                R.raw.chair_mode_dps,//62
                R.raw.chair_memory_dps//63
        )
    }

    /**
     * Looks up the list by the current type on every call, so a cue follows BleDataManager's type
     * at play time. It plays the sound ID at that position at full volume on both channels,
     * priority 0, no loop, rate 1. A position beyond the list throws IndexOutOfBoundsException.
     * Types without a branch, MpeV2C2 and MpeV4B1 among them, play nothing and never read the
     * lists that init skips for them.
     */
    fun playSound(position: Int) {
        //播放提示音
        when (BleDataManager.getInstance().type) {
            // The four limos-family types share limosList, matching the dispatcher's fallback
            // index 10.
            BleType.LIMOS.status,
            BleType.HJ001.status,
            BleType.HJ012.status,
            BleType.HJ006.status -> soundPool?.play(
                limosList[position], 1F, 1F, 0, 0, 1F
            )
            BleType.SmartChair.status, BleType.HJ008.status -> soundPool?.play(
                chairList[position], 1F, 1F, 0, 0, 1F
            )
            BleType.SmartBed.status -> soundPool?.play(
                bedList[position], 1F, 1F, 0, 0, 1F
            )
            // All six chair types with an MPE handler share mpeChairList: MPECHAIR and MpeV3C5 for
            // handleMpeChair, MpeV3C1 and MpeV2C5 for handleMpeChairV1, MpeV2C3 and MpeV2C4 for
            // handleMpeV2C.
            BleType.MPECHAIR.status, BleType.MpeV2C4.status, BleType.MpeV2C3.status,
            BleType.MpeV3C5.status, BleType.MpeV3C1.status, BleType.MpeV2C5.status -> soundPool?.play(
                mpeChairList[position], 1F, 1F, 0, 0, 1F
            )
            BleType.MPEBED.status -> soundPool?.play(
                mpeBedList[position], 1F, 1F, 0, 0, 1F
            )
            // From here on every branch plays from mpeCTBList. These branches must stay in step
            // with the dispatcher, which sends these types to handleMpeCTB, handleMpeBedV1 and
            // handleMpeV2Bed.
            BleType.MPECTB.status -> soundPool?.play(
                mpeCTBList[position], 1F, 1F, 0, 0, 1F
            )
            BleType.MpeV3B5.status -> soundPool?.play(
                mpeCTBList[position], 1F, 1F, 0, 0, 1F
            )
            BleType.MpeV3B6.status -> soundPool?.play(
                mpeCTBList[position], 1F, 1F, 0, 0, 1F
            )
            BleType.MpeV2B1.status -> soundPool?.play(
                mpeCTBList[position], 1F, 1F, 0, 0, 1F
            )
            BleType.MpeV2B2.status -> soundPool?.play(
                mpeCTBList[position], 1F, 1F, 0, 0, 1F
            )
            BleType.MpeV3B1.status -> soundPool?.play(
                mpeCTBList[position], 1F, 1F, 0, 0, 1F
            )
            BleType.MpeV2C11.status -> soundPool?.play(
                mpeCTBList[position], 1F, 1F, 0, 0, 1F
            )

            BleType.MpeV2C21.status -> soundPool?.play(
                mpeCTBList[position], 1F, 1F, 0, 0, 1F
            )

        }
    }

    /**
     * autoPause stops all active streams before release frees the pool's resources. onDestroy
     * calls this only for types other than MpeV2C2.
     */
    private fun releaseSoundPool() {
        //播放资源暂停
        soundPool?.autoPause()
        //资源释放
        soundPool?.release()
        // The loading dialog is closed here too, so it does not outlive the activity.
        dialog?.close()
        dialog = null
    }

    /**
     * Showing requires a non-null message, since message!! throws otherwise. Hiding closes the
     * dialog and clears the field.
     */
    private fun showProgressBar(isShow: Boolean, message: String? = null) {
        if (isShow) {
            // Each show creates a new LoadingDialog and stores it in dialog.
            dialog = LoadingDialog(this, message!!)
            dialog?.show(2000)
        } else {
            dialog?.close()
            dialog = null
        }
    }


    /**
     * When the grant arrives for code 12, the voice service starts the same way init starts it. A
     * denial, an empty result or a result for another request code shows the toast. It then
     * re-enables pull-to-refresh on R.id.refreshlayout and ends any refresh, when the layout has
     * that view.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        // The base class sees the result first.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //判断是否有响应的权限
        if (requestCode == PERMISSION_RECORD_AUDIO_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //表示同意，执行相应的操作
            val intent = SpeechBaseService.createIntent(this)
            // Same type 0 extra as in init and the restart timer.
            intent.putExtra("type", 0)
            // startForegroundService exists only from API 26 (O).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
            } else startService(intent)
        } else {
            //表示拒绝，执行相应的操作
            toastShort("语音控制需要收音权限，请到设置-应用设置-应用管理-搜索'智能寝具',手动开启录音权限！")
            // findViewById returns null when the layout has no such view, and the safe calls then
            // do nothing.
            findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.setEnableRefresh(true)
            findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.finishRefresh()
        }
    }

    /**
     * 初始化BLE
     */
    protected abstract fun bleInit(mBinder: MainBleService.BleBinder?)

    /**
     * 语音特殊指令UI改变
     */
    protected open fun handleMPEUi(gear: Int?) {

    }

    /**
     * Called by handleBed with the heating level 1..5 after the heating frame is sent. Empty by
     * default.
     */
    protected open fun handleBedUi(gear: Int) {

    }

    /**
     * Called by handleBed with both firmness values after sendInflation: one spoken value, the
     * other from smartBeen. Empty by default.
     */
    protected open fun handleBedUi(left: Int, right: Int) {

    }

    /**
     * Called by the MPE handlers with the pressure the frame carries. The side whose
     * sendMInflation slot is 0 is passed as null; the 5/5 set after the 107 go mode passes both.
     */
    protected open fun handleMPEUi(left: Int?, right: Int?) {

    }

    internal open fun musicChange(play: Boolean) {

    }


    /**
     * Receives the MpeCom byte of the mode just sent, or MUSIC, TOOFFIC or TOSLEEP_AID for the
     * music ids. The handlers set isModeChange to true before most calls. Empty by default.
     */
    protected open fun handleMPEMusic(model: Byte) {

    }
}

package com.meltanix.bedding.beddings.base.speech

import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.utils.JsonParserBeen

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * Turns parsed speech results into device commands. Each handler checks the patterns in a fixed
 * order, and the first one that answers decides the result.
 */
abstract class BaseSpeechActivity<P>:BaseActivity<P>(){
    private var mDisposable: Disposable?=null
    private var mCurrentTime = 40

    private var sendTime=40
    var head:Int=0
    var foot:Int=0
    internal var isModeChange=false

    //chair
    private fun handleChair(been: JsonParserBeen, type: Int): Boolean {
        // A null from listAsScore means this pattern did not apply, so checking goes on. True or
        // false ends the handler with that value, and false ends it without sending anything.
        listAsScore(been.list, 101, 45, 105, 40)?.let {
            if (it) {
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
        listAsScore(been.list, 115, 40)?.let {
            if (it) {
                sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.LAMB.com))
                playSound(20)
            }
            return it
        }
        // The memory check runs before chairMode because both cover 107..111. The memory pattern
        // also needs 113, so running chairMode first would turn every memory phrase into a "go"
        // command.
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
                    // For any other device type, no command is sent, but the sound still plays and
                    // the phrase still counts as handled.
                    when {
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
                112 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.FLAT.com))
                    playSound(12)
                    return true
                }
                else -> return false
            }
        }
        // isModeChange is set before the code is checked, so it stays true even when false is
        // returned.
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
        // The bed uses a threshold of 60 for the body-part terms, where the chair uses 45. Both
        // share the same sound numbers 1..6 for the six directions.
        listAsScore(been.list, 101, 60, 105, 40)?.let {
            if (it) {
                // The arguments are (head, foot) directions: 1 and 2 for the two directions, 0 for
                // no movement. Each pair is sent for both sides through sendLPLift.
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
        // This stores the current heights into head and foot. They are used later by the 109 lift
        // preset, so that preset replays whatever was stored here.
        listAsScore(been.list, 110, 60, 109, 40)?.let {
            if (it) {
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
                playSound(10)
            }
            return it
        }
        limosMode(been)?.let {
            when (it) {
                107 -> {
                    // The lift takes four values in the order (head, foot, head, foot), the same
                    // pairing as sendLPLift.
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
                    // head and foot start at 0, so without an earlier store this sends the same
                    // lift as preset 107.
                    sendMessage(BleRequest.sendLift(head,foot,head,foot))
                    playSound(9)
                    return true
                }
                else -> return false
            }
        }
        // The matched number 1..5 becomes the heating level. The sound number is the level plus
        // 10.
        lisFromTo(been.list, 1, 5, 40, 114, 30)?.let {
            when (it) {
                1 -> {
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

        // it[0] is the inflation level from the list 10..100. it[1] picks the side: 111 sets the
        // left value and 112 sets the right value.
        lisFromTo(been.list, arrayListOf(10, 20, 30, 40, 50, 60, 70, 80, 90, 100), 40, 113, 40, 111, 112, 50)?.let {
            when(it[0]){
                10,20,30,40,50,60,70,80,90,100->{
                    when(it[1]){
                        111->{
                            // The other side keeps its current pressure, read from smartBeen.
                            // Without smartBeen nothing is sent, but the sound plays and true is
                            // returned.
                            BleDataManager.getInstance().smartBeen?.let { bean -> bean.rPresureCurVal.getI() }?.let { right ->
                                sendMessage(BleRequest.sendInflation(it[0],right))
                                handleBedUi(it[0],right)
                            }
                            playSound(16)
                        }
                        112->{
                            BleDataManager.getInstance().smartBeen?.let { bean -> bean.lPresureCurVal.getI() }?.let { left ->
                                sendMessage(BleRequest.sendInflation(left,it[0]))
                                handleBedUi(left,it[0])
                            }
                            playSound(17)
                        }
                        else -> return false
                    }
                    return true
                }
                else -> return false
            }
        }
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
        var flag: Int? = null
        // Gives a code in 107..111 only when 113 also scores at least 60. Otherwise it gives null.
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
        var flag: Int? = null
        // Gives a code in 107..112, or null when none scores at least 30.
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
        // Each new long press restarts the count at sendTime, so a repeated command gets a full
        // run instead of the rest of the old one.
        mCurrentTime=sendTime
        // The chair and bed long presses share one mDisposable, so starting any long press stops
        // whatever repeat is still running.
        mDisposable?.dispose()
        mDisposable = Observable.interval(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    // The count starts at sendTime (40) and ticks every 100 ms. The command goes
                    // out on each tick until the count reaches 1, which is 39 sends, about 3.9 s.
                    if (mCurrentTime==1){
                        mDisposable?.dispose()
                    }else {
                        mCurrentTime--
                        when {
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
        // Same repeat as handleLongpress: 39 sends of the lift command, 100 ms apart, and any
        // earlier repeat is cancelled first.
        mCurrentTime=sendTime
        mDisposable?.dispose()
        mDisposable = Observable.interval(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    if (mCurrentTime==1){
                        mDisposable?.dispose()
                    }else {
                        mCurrentTime--
                        sendMessage(BleRequest.sendLPLift(com1,com2,com1,com2))
                    }
                }
    }

}

/*
 * Turns scored speech-recognition results into bed control commands and spoken sound cues for
 * activities built on this base class. init registers two listeners with SpeechDataManager and
 * loads the cue sounds. Each recognition result goes to handleMpeCTB, which runs an ordered
 * cascade of id-and-score matchers over the result list: on the first match it hands bytes built
 * by BleRequest to sendMessage and plays the matching cue, and when nothing matches the listener
 * plays cue 0. Speech status changes reach musicChange after a delay, except that a true status
 * following a handled mode command is swallowed through isModeChange. onDestroy unregisters both
 * listeners, stops SpeechBaseService and releases the SoundPool.
 */
package com.meltanix.bedding.beddings.base.speech

import android.annotation.SuppressLint
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.APOnlineType
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.runOnIoThread
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.zeroFourAdd
import com.meltanix.pbase.extend.zeroFourReduce
import com.meltanix.pbase.extend.zeroHungerReduce
import com.meltanix.pbase.extend.zeroHunterAdd
import com.meltanix.pbase.extend.utils.JsonParserBeen
import com.meltanix.pbase.extend.utils.ScoreBeen
import com.meltanix.pbase.socket.SwDataManager
import io.reactivex.disposables.Disposable

abstract class BaseWifiSpeechActivity<P> : BaseActivity<P>(){
    /**
     * Device variant string compared against APOnlineType statuses to decide what id 113 means; it
     * stays empty until something assigns it.
     */
    var wifiType = ""
    var isPlaying =false
    /**
     * Raised when a mode voice command is handled. The status listener then drops the next true
     * status report instead of passing it to musicChange, and clears the flag.
     */
    private var isModeChange =false
    private var mDisposable: Disposable? = null
    override fun init() {
        // The listener objects are kept in fields so that the same instances registered here are
        // the ones passed to the remove calls in onDestroy.
        SpeechDataManager.getInstance().addSpeechChangedListener(mSpeechChangedListeners)
        SpeechDataManager.getInstance().addSpeechStatueChangedListener(mSpeechStatueChangedListeners)
        initSound()
    }
    /**
     * The flag is read when the delayed block runs on the UI thread, 500 ms after the report.
     * Example: after id 109 is handled, isModeChange is true; a true status is then consumed and
     * clears the flag, while a false status still reaches musicChange and leaves the flag set.
     */
    private var mSpeechStatueChangedListeners  : ((isSpeek:Boolean)-> Unit) = { isSpeek ->
                    runOnUiThreadDelayed(500) {
                        if (isModeChange && isSpeek){
                            isModeChange =false
                        }else{
                            musicChange(isSpeek)
                        }
                    }
                }
    /**
     * Receives each recognition result. Any result the cascade does not turn into a command,
     * including recognised ids whose scores fall short, plays cue 0 as feedback.
     */
    private var mSpeechChangedListeners : ((been: JsonParserBeen)-> Unit) = { been ->
        if (!handleMpeCTB(been)) {
            playSound(0)
        }
    }
    override fun onDestroy() {
        // Listeners are removed before the pool is released, so later recognition results no
        // longer reach playSound; super.onDestroy runs last.
        mDisposable?.dispose()
        stopService(SpeechBaseService.createIntent(this))
        SpeechDataManager.getInstance().removeSpeechChangedListener(mSpeechChangedListeners)
        SpeechDataManager.getInstance().removeSpeechStatueChangedListener(mSpeechStatueChangedListeners)
        releaseSoundPool()
        super.onDestroy()
    }
    /**
     * 收到音响状态改变
     */
    protected open fun musicChange(play:Boolean){}
    /**
     * Hook called with the mode byte after a mode start or a music voice command; the default does
     * nothing.
     */
    protected open fun handleMPEMusic(model: Byte){

    }
    /**
     * The default body discards the bytes, so commands only leave this class when a subclass
     * overrides it.
     */
    open fun sendMessage(obj:ByteArray){}

    protected abstract fun setMpeWifiType(type: String)

    /**
     * CTOB语音包数据解析
     */
    private fun handleMpeCTB(been: JsonParserBeen): Boolean {
        // Each matcher returns null when its key ids are absent, which moves the search on to the
        // next block. A non-null result either sends a command and plays its cue, returning true,
        // or returns false and ends the search. Order therefore sets priority. With 101 at 55 and
        // 105 at 90, the first block yields false, so the 101+106 and head gear blocks are never
        // tried. The pair blocks with 105/106 come before the gear blocks that also read 101/102.
        listAsScore(been.list,101,60,105,40)?.also {
            if (it){
                // In these six pair blocks, 101 fills the first argument of sendMLiftLittle, 102
                // the third and 103 both; 105 puts 1 there and 106 puts 2.
                sendMessage(BleRequest.sendMLiftLittle(1,0,0,0))
                playSound(1)
                return true
            }
            return false
        }
        listAsScore(been.list,101,60,106,40)?.also {
            if (it){
                sendMessage(BleRequest.sendMLiftLittle(2,0,0,0))
                playSound(2)
                return true
            }
            return false
        }
        listAsScore(been.list,102,60,105,40)?.also {
            if (it){
                sendMessage(BleRequest.sendMLiftLittle(0,0,1,0))
                playSound(3)
                return true
            }
            return false
        }
        listAsScore(been.list,102,60,106,40)?.also {
            if (it){
                sendMessage(BleRequest.sendMLiftLittle(0,0,2,0))
                playSound(4)
                return true
            }
            return false
        }
        // The 103 pairs need only 50 on 103, against 60 for 101 and 102.
        listAsScore(been.list,103,50,105,40)?.also {
            if (it){
                sendMessage(BleRequest.sendMLiftLittle(1,0,1,0))
                playSound(5)
                return true
            }
            return false
        }
        listAsScore(been.list,103,50,106,40)?.also {
            if (it){
                sendMessage(BleRequest.sendMLiftLittle(2,0,2,0))
                playSound(6)
                return true
            }
            return false
        }
                    //头部调节
        lisFromTo(been.list,0,20,30,101,50)?.let { head ->
            if (head == -1) return false
            // The lowest id 0..20 present must reach 30 and 101 must reach 50. Example: id 7 at 40
            // with 101 at 60 gives head 7, sent doubled as sendMLift(14, null, null, null). If 101
            // is below 50, the result is -1 and the method returns false.
            sendMessage(BleRequest.sendMLift(head* 2,null,null,null))
            playSound(7)
            return true
        }
                    //腿部调节
        lisFromTo(been.list,0,20,25,102,50)?.let { foot ->
            if (foot == -1) return false
            // Same shape for the leg: 102 at 50 is required, the gear id needs only 25, and the
            // doubled value goes in the third argument.
            sendMessage(BleRequest.sendMLift(null,null,foot * 2,null))
            playSound(8)
            return true
        }
                    //超震功能
        listAsScore(been.list,124,125,35,101,102,40,122,50)?.also {
            // The matcher takes 124 or 125 at 35, 101 or 102 at 40, and 122 at 50; it is null
            // unless 124/125 and 122 are present. 124 sends 1 and 125 sends 2 into the head slot
            // for 101, the foot slot for 102, or both when no side id was found (it[1] is -1). A
            // low score gives [-1,0], which reaches else and returns false.
            when(it[0]){
                124 -> {
                    when(it[1]){
                        101 -> {
                            sendMessage(BleRequest.sendMShock(1,0))
                            playSound(33)
                            return true
                        }
                        102 ->{
                            sendMessage(BleRequest.sendMShock(0,1))
                            playSound(34)
                            return true
                        }
                        else ->{
                            sendMessage(BleRequest.sendMShock(1,1))
                            playSound(35)
                            return true
                        }
                    }
                }
                125 -> {
                    when(it[1]){
                        101 -> {
                            sendMessage(BleRequest.sendMShock(2,0))
                            playSound(36)
                            return true
                        }
                        102 ->{
                            sendMessage(BleRequest.sendMShock(0,2))
                            playSound(37)
                            return true
                        }
                        else ->{
                            sendMessage(BleRequest.sendMShock(2,2))
                            playSound(38)
                            return true
                        }
                    }
                }
                else -> return false
            }
        }
                    //重置模式
        lisFromTo(been.list,107,113,40,114,15)?.let { mode ->
            when (mode) {
                // Reset block: it picks the lowest id 107..113 present, needing 40, and requires
                // 114 at 15. Without 114 it yields null, and the start block below handles the
                // same ids; -1 and 111 land in else and return false.
                107 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RELIE.com, 0))
                    playSound(16)
                    return true
                }
                108 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.REDSLEEP.com, 0))
                    playSound(17)
                    return true
                }
                109 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RERELAX.com, 0))
                    playSound(18)
                    return true
                }
                110 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RECASUAL.com, 0))
                    playSound(19)
                    return true
                }
                //忽略111
                112 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RESLEEP_AID.com, 0))
                    playSound(52)
                    return true
                }
                113 ->{
                    // For 113, only MpeV2B1 sends a command. The other types leave the when
                    // without returning, so the cascade continues to the start block, where the
                    // same 113 is matched again at threshold 30 and, for example, MPE_CTOB then
                    // sends TOAWAKE.
                    when(wifiType){
                        APOnlineType.MPE_CTOB.status -> {//忽略
                        }
                        APOnlineType.MpeV3B5.status ->{//忽略
                        }
                        APOnlineType.MpeV3B6.status ->{//忽略
                        }
                        APOnlineType.MpeV2B1.status ->{//重置上班模式
                            sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.REOFFIC.com, 0))
                            playSound(61)
                            return true
                        }
                        else -> {}
                    }
                }
                else -> return false
            }
        }
                    //模式开启
        lisFromTo(been.list,107,113,30)?.let { mode ->
            isModeChange = true
            // The flag is raised before the id is examined; only the else branch, which also
            // catches -1 for a score under 30, clears it again.
            when (mode) {
                107 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOLIE.com, 0))
                    // TOLIE is followed 200 ms later by an inflation command with 5 and 5, sent
                    // from the UI thread.
                    runOnUiThreadDelayed(200){
                        sendMessage(BleRequest.sendMInflation(5, 5))
                    }
                    playSound(9)
                    handleMPEMusic(BleRequest.MpeCom.TOLIE.com)
                    return true
                }
                108 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TODSLEEP.com, 0))
                    playSound(10)
                    handleMPEMusic(BleRequest.MpeCom.TODSLEEP.com)
                    return true
                }
                109 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TORELAX.com, 0))
                    playSound(11)
                    handleMPEMusic(BleRequest.MpeCom.TORELAX.com)
                    return true
                }
                110 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOCASUAL.com, 0))
                    playSound(12)
                    handleMPEMusic(BleRequest.MpeCom.TOCASUAL.com)
                    return true
                }
                111 -> return false
                112 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOSLEEP_AID.com, 0))
                    playSound(15)
                    handleMPEMusic(BleRequest.MpeCom.TOSLEEP_AID.com)
                    return true
                }
                113 ->{
                    // MPE_CTOB, MpeV3B5 and MpeV3B6 all send TOAWAKE with cue 14, and MpeV2B1
                    // sends TOOFFIC with cue 60. Any other type leaves the when, and the cascade
                    // goes on to the pressure checks.
                    when(wifiType){
                        APOnlineType.MPE_CTOB.status -> {
                            sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOAWAKE.com, 0))
                            playSound(14)
                            handleMPEMusic(BleRequest.MpeCom.TOAWAKE.com)
                            return true
                        }
                        APOnlineType.MpeV3B5.status ->{
                            sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOAWAKE.com, 0))
                            playSound(14)
                            handleMPEMusic(BleRequest.MpeCom.TOAWAKE.com)
                            return true
                        }
                        APOnlineType.MpeV3B6.status ->{
                            sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOAWAKE.com, 0))
                            playSound(14)
                            handleMPEMusic(BleRequest.MpeCom.TOAWAKE.com)
                            return true
                        }
                        APOnlineType.MpeV2B1.status ->{//上班模式
                            sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOOFFIC.com, 0))
                            playSound(60)
                            handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                            return true
                        }
                        else -> {}
                    }

                }
                else -> {
                    isModeChange =false
                    return false
                }
            }
        }
                    //气压调节
        listAsScoreLR(been.list,119,50,117,30,115,116,30)?.also {
            // The matcher requires 119 at 50 and 117 at 30, with side 115 or 116 at 30. For -2 (no
            // side spoken) both chambers are lowered: the current left and right readings from
            // SwDataManager and 30 go through zeroHungerReduce, with the left value in the first
            // argument, as in the 115 branch. -1 covers a low score on 119, 117 or the side.
            when(it){
                -2 ->{
                    val pre = SwDataManager.instance.mpeBeen.rPresureCurVal.getI()
                    val preL = SwDataManager.instance.mpeBeen.lPresureCurVal.getI()
                    sendMessage(BleRequest.sendMInflation(zeroHungerReduce(preL,30), zeroHungerReduce(pre,30)))
                    playSound(26)
                    return true
                }
                -1 ->{//选中不匹配
                    return false
                }
                115 ->{
                    val pre = SwDataManager.instance.mpeBeen.lPresureCurVal.getI()
                    sendMessage(BleRequest.sendMInflation(zeroHungerReduce(pre,30), 0))
                    playSound(50)
                    return true
                }
                else ->{
                    // Else can only be 116 here, since the side id is taken from 115 or 116.
                    val pre = SwDataManager.instance.mpeBeen.rPresureCurVal.getI()
                    sendMessage(BleRequest.sendMInflation(0, zeroHungerReduce(pre,30)))
                    playSound(51)
                    return true
                }
            }
        }
        // Same shape with 118 in place of 117, raising by 30 through zeroHunterAdd with cues 25,
        // 48 and 49. Both pressure-step blocks run before the plain 119 block, so 119 together
        // with 117 or 118 never reaches it.
        listAsScoreLR(been.list,119,50,118,30,115,116,30)?.also {
            when(it){
                -2 ->{
                val pre = SwDataManager.instance.mpeBeen.rPresureCurVal.getI()
                val preL = SwDataManager.instance.mpeBeen.lPresureCurVal.getI()
                sendMessage(BleRequest.sendMInflation(zeroHunterAdd(preL,30), zeroHunterAdd(pre,30)))
                    playSound(25)
                    return true
                }
                -1 ->{
                    return false
                }
                115 ->{
                    val pre = SwDataManager.instance.mpeBeen.lPresureCurVal.getI()
                    sendMessage(BleRequest.sendMInflation(zeroHunterAdd(pre,30), 0))
                    playSound(48)
                    return true
                }
                else ->{
                    val pre = SwDataManager.instance.mpeBeen.rPresureCurVal.getI()
                    sendMessage(BleRequest.sendMInflation(0, zeroHunterAdd(pre,30)))
                    playSound(49)
                    return true
                }
            }
        }
        // The plain 119 block uses a single-id range, so a missing 119 gives null. [119,115] and
        // [119,116] inflate one side to 100 and [119,-2] both sides. [119,-1] (side under 50) and
        // [-1,0] (119 under 30) fall through to return false.
        lisFromToLR(been.list,119,119,30,115,116,50)?.also {
            if (it[0] == 119){
                when(it[1]){
                    115 -> {
                        sendMessage(BleRequest.sendMInflation(100, 0))
                        playSound(21)
                        return true
                    }
                    116 ->{
                        sendMessage(BleRequest.sendMInflation(0, 100))
                        playSound(22)
                        return true
                    }
                    -2 ->{
                        sendMessage(BleRequest.sendMInflation(100, 100))
                        playSound(24)
                        return true
                    }
                }
            }
            return false
        }
                    //热疗功能
        lisFromTo(been.list,133,138,40)?.let { heat  ->
            when (heat) {
                // The lowest id 133..138 present must reach 40; 133 to 136 send fixed levels 0, 2,
                // 3 and 4.
                133 -> {
                    sendMessage(BleRequest.sendMHeating(0))
                    playSound(27)
                    return true
                }
                134 -> {
                    sendMessage(BleRequest.sendMHeating(2))
                    playSound(53)
                    return true
                }
                135 -> {
                    sendMessage(BleRequest.sendMHeating(3))
                    playSound(54)
                    return true
                }
                136 -> {
                    sendMessage(BleRequest.sendMHeating(4))
                    playSound(55)
                    return true
                }
                137 -> {
                    // 137 and 138 step from the current heatLevel reading through zeroFourAdd and
                    // zeroFourReduce instead of sending a fixed level.
                    val heat = SwDataManager.instance.mpeBeen.heatLevel.getI()
                    sendMessage(BleRequest.sendMHeating(zeroFourAdd(heat)))
                    playSound(56)
                    return true
                }
                138 -> {
                    val heat = SwDataManager.instance.mpeBeen.heatLevel.getI()
                    sendMessage(BleRequest.sendMHeating(zeroFourReduce(heat)))
                    playSound(57)
                    return true
                }
                else->return false
            }
        }
                    //超震设置
        lisFromTo(been.list,126, 131, 40)?.let { heat  ->
            when (heat) {
                // Ids 126..128 choose shock mode 0..2 and 129..131 shock time 1..3; an id under 40
                // gives -1 and returns false.
                126 -> {
                    sendMessage(BleRequest.sendMShockMode(0))
                    playSound(39)
                    return true
                }
                127 -> {
                    sendMessage(BleRequest.sendMShockMode(1))
                    playSound(40)
                    return true
                }
                128 -> {
                    sendMessage(BleRequest.sendMShockMode(2))
                    playSound(41)
                    return true
                }
                129 -> {
                    sendMessage(BleRequest.sendMShockTime(1))
                    playSound(42)
                    return true
                }
                130 -> {
                    sendMessage(BleRequest.sendMShockTime(2))
                    playSound(43)
                    return true
                }
                131 -> {
                    sendMessage(BleRequest.sendMShockTime(3))
                    playSound(44)
                    return true
                }
                else->return false
            }
        }
        listAsScores(been.list,124,125,40,123,40)?.also {
            // This block needs 123 at 40 with 124 or 125 at 40. It is reached only when the shock
            // block returned null, so 124/125 spoken with 122 always go to shock instead. [-1]
            // matches neither branch and returns false.
            when(it[0]){
                124 -> {
                    sendMessage(BleRequest.sendMLam(1))
                    playSound(45)
                    return true
                }
                125 ->{
                    sendMessage(BleRequest.sendMLam(0))
                    playSound(46)
                    return true
                }
            }
            return false
        }
                    //停止
        listAsScore(been.list,132,40)?.also {
            // Uses the two-argument listAsScore: 132 must be present and reach 40.
            if (it){
                sendMessage(BleRequest.sendMStopList())
                playSound(47)
                return true
            }
            return false
        }
        lisFromTo(been.list,139,140,40)?.let { mode ->
            isModeChange = true
            // 139 and 140 only call handleMPEMusic with the sleep-aid and office bytes. Neither
            // sends a device command, only 140 plays a cue, and both leave isModeChange raised.
            when(mode){
                139 -> {
                    handleMPEMusic(BleRequest.MpeCom.TOSLEEP_AID.com)
                    return true
                }
                140 -> {
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    playSound(58)
                    return true
                }
                else->{
                    return false
                }
            }
        }
        // No block found its ids, so the listener plays cue 0.
        return false
    }
    /**
     * @return 返回符合条件的spfrom ,-1 : 选中不匹配
     */
    private fun lisFromTo(list: ArrayList<ScoreBeen>,spfrom:Int,spTo:Int,score:Int):Int?{
        // Walks candidate ids upward from spfrom and returns on the first one found anywhere in
        // the list, so the lowest spoken id decides even when a higher one scores better. Example:
        // 109 at 20 and 110 at 90 with threshold 30 give -1. An empty list, spfrom > spTo, or no
        // id from the range present gives null. A repeated id is judged by its first list entry.
        if(list.size < 1){
            return null
        }
        if(spfrom > spTo) return null
        for (spfrom in spfrom .. spTo){
            list.forEach {
                if (it.id ==  spfrom){
                    return if (it.score >= score) spfrom else -1
                }
            }
        }
        return null
    }
    /**
     * @return null: 未匹配, [-1,0]: 选中不匹配, [spfrom,-2]: 未指定左右, [spfrom,-1]: 左右不匹配, 否则[spfrom,左右id]
     */
    private fun lisFromToLR(list: ArrayList<ScoreBeen>,spfrom:Int,spTo:Int,score:Int,idl:Int,idr:Int,score1:Int =50):ArrayList<Int>?{
        // For each candidate id, one pass records the last entry with that id and the last with
        // either side id. A missing candidate moves to the next id, and null is returned after
        // spTo. Example with 119..119, threshold 30 and side threshold 50: 119 at 40 with 116 at
        // 70 gives [119,116]; 116 at 45 gives [119,-1]; no side gives [119,-2]; 119 at 20 gives
        // [-1,0].
        if(list.size < 1){
            return null
        }
        if(spfrom > spTo) return null
        for (spfrom in spfrom .. spTo){
            var spBeen : ScoreBeen?=null
            var spBeenR : ScoreBeen?=null
            list.forEach {
                if (it.id ==  spfrom){
                    spBeen = it
                }
                if (it.id ==  idl || it.id ==  idr){
                    spBeenR = it
                }
            }
            if(spBeen == null ) {
                if (spfrom == spTo) return null
                continue
            }
            return if (spBeen!!.score >= score){
                if (spBeenR == null){
                    arrayListOf(spfrom,-2)
                }else{
                    if (spBeenR!!.score >= score1) arrayListOf(spfrom,spBeenR!!.id)
                    else arrayListOf(spfrom,-1)
                }
            }else{
                arrayListOf(-1,0)
            }
        }
        return null
    }
    /**
     * @return 返回符合条件的spfrom ,-1 : 选中不匹配
     */
    private fun lisFromTo(list: ArrayList<ScoreBeen>,spfrom:Int,spTo:Int,score1:Int,id2:Int,score2:Int):Int?{
        // Like the four-argument lisFromTo, but a candidate counts as found only when id2 is also
        // listed, so a missing id2 skips every candidate and yields null. Only the lowest found id
        // is scored. Example with thresholds 30/50: 7 at 40 and 101 at 60 give 7, while 101 at 45
        // gives -1. An empty list reaches null through the loop.
        if(spfrom > spTo) return null
        for (spfrom in spfrom .. spTo){
            var spBeen : ScoreBeen?=null
            var spToBeen : ScoreBeen?=null
            list.forEach {
                if (it.id ==  spfrom){
                    spBeen = it
                }
                if (it.id ==  id2){
                    spToBeen = it
                }
            }
            if(spBeen == null
                    || spToBeen == null){
                if (spfrom == spTo) return null
                continue
            }
            return if (spBeen!!.score >= score1 && spToBeen!!.score >= score2){
                spfrom
            }else{
                -1
            }
        }
        return null
    }
    /**
     * @param score2 分数必须 >= score2 默认50
     * @return 返回符合条件的boolean
     */
    private fun listAsScore(list: ArrayList<ScoreBeen>, sp1:Int, score2:Int=50):Boolean?{
        // Returns whether the first entry with sp1 reaches score2, or null when sp1 is absent.
        // Callers treat null as not spoken and false as spoken but below threshold, and a false
        // stops the cascade.
        list.forEach {
            if (it.id ==  sp1){
                return it.score >= score2
            }
        }
        return null
    }
    /**
     * @param score2 分数必须 >= score2 默认50
     * @param score1 分数必须 >= score1 默认50
     * @return 返回符合条件的boolean
     */
    private fun listAsScore(list: ArrayList<ScoreBeen>, sp1:Int, score1:Int =50,sp2:Int, score2:Int=50):Boolean?{
        // Both ids must be present for a non-null result; if an id repeats, the later entry's
        // score is used. Example: 101 at 70 and 105 at 30 with thresholds 60/40 give false.
        var been1 :ScoreBeen? = null
        var been2 :ScoreBeen? =null
        list.forEach {
            if (it.id ==  sp1){
                been1 = it
            }
            if (it.id ==  sp2){
                been2 = it
            }
        }
        if (been1== null || been2== null) return null
        return been1!!.score >= score1 && been2!!.score >= score2
    }

    /**
     * @return null: 未匹配到sp3, [-1]: 选中不匹配, 否则返回[sp1或sp2]
     */
    private fun listAsScores(list: ArrayList<ScoreBeen>, sp1:Int, sp2:Int, score1:Int =50, sp3:Int, score3:Int =50):ArrayList<Int>?{
        // sp1 and sp2 share one slot, so if both appear the later entry is used. Only sp3 decides
        // null; a missing sp1/sp2 or any low score gives [-1].
        var been1 :ScoreBeen? = null
        var been3 :ScoreBeen? = null
        list.forEach {
            if (it.id ==  sp1 || it.id ==  sp2){
                been1 = it
            }
            if (it.id ==  sp3){
                been3 = it
            }
        }
        if (been3== null) return null
        return if (been1 != null && been3!!.score >= score3 && been1!!.score >= score1) arrayListOf(been1!!.id)
        else arrayListOf(-1)
    }
    /**
     * @return null: 数据不全, -2: 未指定左右, -1: 选中不匹配, 否则返回左右id
     */
    private fun listAsScoreLR(list: ArrayList<ScoreBeen>, sp1:Int, score1:Int =50,sp2:Int, score2:Int=50,spl:Int,spr:Int, score3:Int =50):Int?{
        // Null unless both sp1 and sp2 are present. When both pass, the side slot decides: absent
        // gives -2, passing gives its own id, otherwise -1. Example: 119 at 60, 117 at 35 and 116
        // at 25 with thresholds 50/30/30 give -1. The side ids share a slot, so the later of
        // spl/spr in the list wins.
        var been1 :ScoreBeen? = null
        var been2 :ScoreBeen? =null
        var been3 :ScoreBeen? =null
        list.forEach {
            if (it.id ==  sp1){
                been1 = it
            }
            if (it.id ==  sp2){
                been2 = it
            }
            if (it.id ==  spl || it.id ==  spr){
                been3 = it
            }
        }
        if (been1== null || been2== null) return null
        if (been1!!.score >= score1 && been2!!.score >= score2){
            return if (been3 == null) -2
            else if (been3!!.score >= score3) been3!!.id
            else -1
        }else{
            return -1
        }
    }
    /**
     * @return null: 数据不全, [-1,0]: 选中不匹配, [sp1或sp2,-1]: 未指定sp3/sp4, 否则[sp1或sp2,sp3或sp4]
     */
    private fun listAsScore(list: ArrayList<ScoreBeen>, sp1:Int,sp2:Int, score1:Int =50,sp3:Int,sp4:Int, score2:Int=50,sp5:Int, score3:Int=50):ArrayList<Int>?{
        // Fills three slots: sp1/sp2, sp3/sp4 and sp5, the later list entry winning inside a slot.
        // The result is null unless the first and third slots are filled. When they pass, the
        // result is [first id, second id], or [first id, -1] with no second; any low score gives
        // [-1,0]. Example: 124 at 40, 102 at 45 and 122 at 60 with thresholds 35/40/50 give
        // [124,102].
        var been1 :ScoreBeen? = null
        var been2 :ScoreBeen? =null
        var been3 :ScoreBeen? =null
        list.forEach {
            if (it.id ==  sp1 || it.id ==  sp2){
                been1 = it
            }
            if (it.id ==  sp3 || it.id ==  sp4){
                been2 = it
            }
            if (it.id ==  sp5){
                been3 = it
            }
        }
        if (been1== null || been3== null) return null
        if (been1!!.score >= score1 && been3!!.score >= score3){
            return if (been2 == null) arrayListOf(been1!!.id,-1)
            else if (been2!!.score >= score2) arrayListOf(been1!!.id,been2!!.id)
            else arrayListOf(-1,0)
        }else{
            return arrayListOf(-1,0)
        }
    }

    companion object {
        const val  STOP = 0
        const val  UP = 1
        const val  DOWN = 2
    }
    @Volatile
    private var mpeCTBList = arrayListOf<Int>()

    /**
     * 初始化载入音效
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun initSound() {
        // Builds a SoundPool that plays up to 16 streams at once with media/music audio
        // attributes. The builder is used from Lollipop on, and the older constructor before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            soundPool  = SoundPool.Builder()
                    .setMaxStreams(16)
                    .setAudioAttributes(audioAttributes)
                    .build()
        } else {
            soundPool = SoundPool(16, AudioManager.STREAM_MUSIC, 0)
        }
        // Sound ids are loaded on an IO thread and published in one assignment, so until it runs
        // the list is empty and playSound plays nothing. A cue's position in this list is the
        // number passed to playSound, as the trailing numbers mark, so inserting an entry shifts
        // every later cue.
        runOnIoThread {
            mpeCTBList = arrayListOf(
                    soundPool!!.load(this, R.raw.fa_hear_fall, 1),//0
                    soundPool!!.load(this, R.raw.po_head_up, 1),//1
                    soundPool!!.load(this, R.raw.po_head_down, 1),//2
                    soundPool!!.load(this, R.raw.po_foot_up, 1),//3
                    soundPool!!.load(this, R.raw.po_foot_down, 1),//4
                    soundPool!!.load(this, R.raw.po_all_up, 1),//5
                    soundPool!!.load(this, R.raw.po_all_down, 1),//6
                    soundPool!!.load(this, R.raw.po_head_gear, 1),//7
                    soundPool!!.load(this, R.raw.po_foot_gear, 1),//8
                    soundPool!!.load(this, R.raw.mode_lie, 1),//9
                    soundPool!!.load(this, R.raw.mode_dsleep, 1),//10
                    soundPool!!.load(this, R.raw.mode_relax, 1),//11
                    soundPool!!.load(this, R.raw.mode_casual, 1),//12
                    soundPool!!.load(this, R.raw.mode_pregnant, 1),//13
                    soundPool!!.load(this, R.raw.mode_awake, 1),//14
                    soundPool!!.load(this, R.raw.mode_sleepaid, 1),//15
                    soundPool!!.load(this, R.raw.memory_lie, 1),//16
                    soundPool!!.load(this, R.raw.memory_dsleep, 1),//17
                    soundPool!!.load(this, R.raw.memory_relax, 1),//18
                    soundPool!!.load(this, R.raw.memory_casual, 1),//19
                    soundPool!!.load(this, R.raw.memory_pregnant, 1),//20
                    soundPool!!.load(this, R.raw.mode_waist_left, 1),//21
                    soundPool!!.load(this, R.raw.mode_waist_right, 1),//22
                    soundPool!!.load(this, R.raw.soft_all, 1),//23
                    soundPool!!.load(this, R.raw.mode_waist, 1),//24
                    soundPool!!.load(this, R.raw.soft_up, 1),//25
                    soundPool!!.load(this, R.raw.soft_down, 1),//26
                    soundPool!!.load(this, R.raw.heat_zero, 1),//27
                    soundPool!!.load(this, R.raw.heat_first, 1),//28
                    soundPool!!.load(this, R.raw.heat_second, 1),//29
                    soundPool!!.load(this, R.raw.heat_third, 1),//30
                    soundPool!!.load(this, R.raw.heat_fourth, 1),//31
                    soundPool!!.load(this, R.raw.heat_fifth, 1),//32
                    soundPool!!.load(this, R.raw.shock_open_head, 1),//33
                    soundPool!!.load(this, R.raw.shock_open_foot, 1),//34
                    soundPool!!.load(this, R.raw.shock_open, 1),//35
                    soundPool!!.load(this, R.raw.shock_close_head, 1),//36
                    soundPool!!.load(this, R.raw.shock_close_foot, 1),//37
                    soundPool!!.load(this, R.raw.shock_close, 1),//38
                    soundPool!!.load(this, R.raw.shock_mode_first, 1),//39
                    soundPool!!.load(this, R.raw.shock_mode_second, 1),//40
                    soundPool!!.load(this, R.raw.shock_mode_third, 1),//41
                    soundPool!!.load(this, R.raw.shock_time_first, 1),//42
                    soundPool!!.load(this, R.raw.shock_time_second, 1),//43
                    soundPool!!.load(this, R.raw.shock_time_third, 1),//44
                    soundPool!!.load(this, R.raw.lamp_open, 1),//45
                    soundPool!!.load(this, R.raw.lamp_close, 1),//46
                    soundPool!!.load(this, R.raw.stop, 1),//47
                    soundPool!!.load(this, R.raw.soft_up_left, 1),//48
                    soundPool!!.load(this, R.raw.soft_up_right, 1),//49
                    soundPool!!.load(this, R.raw.soft_down_left, 1),//50
                    soundPool!!.load(this, R.raw.soft_down_right, 1),//51
                    soundPool!!.load(this, R.raw.memory_sleepaid, 1),//52
                    soundPool!!.load(this, R.raw.heat_low, 1),//53
                    soundPool!!.load(this, R.raw.heat_normal, 1),//54
                    soundPool!!.load(this, R.raw.heat_height, 1),//55
                    soundPool!!.load(this, R.raw.heat_up, 1),//56
                    soundPool!!.load(this, R.raw.heat_down, 1),//57
                    soundPool!!.load(this, R.raw.close_music, 1),//58
                    soundPool!!.load(this, R.raw.ding, 1),//59
                    soundPool!!.load(this, R.raw.mode_dps, 1),//60
                    soundPool!!.load(this, R.raw.memory_dps, 1)//61
            )
        }
    }

    /**
     * 播放音效
     */
    fun  playSound(position: Int){
        // Out-of-range positions and an unset pool are skipped without error. SoundPool loads
        // asynchronously, so a cue requested before its sample is ready may not be heard. Playback
        // is one shot at full volume on both channels, priority 0 and normal rate.
        mpeCTBList.getOrNull(position)?.let { soundPool?.play(it, 1f, 1f, 0, 0, 1f) }
    }

    private var soundPool: SoundPool? = null
    //释放音效
    private fun releaseSoundPool() {
        // autoPause pauses any active streams before release frees the pool.
        if (soundPool != null) {
            soundPool!!.autoPause()
            soundPool!!.release()
        }
    }
}

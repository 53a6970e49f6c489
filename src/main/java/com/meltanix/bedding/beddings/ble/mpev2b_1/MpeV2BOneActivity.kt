/*
 * Drives the control screen for one MPE bed or chair model over BLE. Its buttons send lift, mode
 * and cancel commands through the inherited BLE binder, and bed reports sent back keep the music
 * widget and the alarm values current. init registers a bed-data listener and a music listener on
 * shared singletons and binds the music service, and onDestroy undoes all three. bleInit, once the
 * BLE binder exists, requests the bed's info list and then sends a time message carrying the
 * logged-in user's phone. Choosing a mode also chooses music through handleMPEMusic, while
 * musicChange pauses the bound music service and later resumes it only if it had been playing.
 */
package com.meltanix.bedding.beddings.ble.mpev2b_1

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.base.music.DownDataManager
import com.meltanix.bedding.beddings.base.music.MusicService
import com.meltanix.bedding.beddings.base.speech.BaseSpeechActivity
import com.meltanix.bedding.beddings.base.widget.AlarmTools
import com.meltanix.bedding.beddings.base.widget.musictool.MusicTools
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.control.LongPressLayout
import com.meltanix.bedding.goGuild
import com.meltanix.bedding.goMusic
import com.meltanix.bedding.mpeAwake
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.local.LocalDataManager

/**
 * 2代b床1
 */

class MpeV2BOneActivity : BaseSpeechActivity<Any>() {

    /**
     * Set only when the music service connection comes up. Every call on it is null-safe, so music
     * actions made before binding do nothing.
     */
    var mMusicBinder: MusicService.MyBinder? = null
    /**
     * Latest bed state, assigned only by the data listener. It stays null until the first bed
     * report, and the music-tool callback relies on that.
     */
    var been: MPEBedBeen? = null
    /**
     * These alarm fields are copied from each bed report and passed to mpeAwake. They stay 0 until
     * the first report arrives.
     */
    private var awakeMin: Byte = 0
    private var awakeHour: Byte = 0
    private var awakeWeek: Byte = 0

    /**
     * Read from the "bedType" extra in init. Only a negative value shows the alarm clock, so the
     * default of 1 keeps it hidden.
     */
    private var bedType: Int = 1
    override fun createPresenter(): Any? = null

    override fun getLayoutId(): Int = R.layout.activity_mpebed_v2_1

    override fun getRootView(): RelativeLayout = findViewById(R.id.root)

    companion object {
        // Adds no extras, so a screen started this way shows the bed title and guide type and
        // hides the alarm clock.
        fun createIntent(cxt: Context): Intent = Intent(cxt, MpeV2BOneActivity::class.java)
    }

    /**
     * Set from the "isChair" extra in init. It chooses the title, the alarm button label and the
     * guide type.
     */
    private var isChair = false
    var mMusicCon: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {}
        // Stores the binder and asks the service for its status straight away.
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mMusicBinder = service as MusicService.MyBinder
            mMusicBinder?.getStatue()
        }
    }
    /**
     * Only the playing flag is used. The widget animation starts when it is true and is cancelled
     * when it is false.
     */
    private var mMusicChangedListeners: (String, Int, Boolean, Boolean, String) -> Unit = { _, _, playing, _, _ ->
        if (playing) {
            findViewById<MusicTools>(R.id.musicTool).start()
        } else {
            findViewById<MusicTools>(R.id.musicTool).onCancel()
        }
    }

    /**
     * Called by BleDataManager for each bed report. The widget changes only on the paused and
     * playing states; any other state leaves it as it is. The awake fields are copied every time,
     * so the alarm callback always uses the latest report.
     */
    private var mDataChangedListeners: (MPEBedBeen) -> Unit = {
        been = it
        if (been!!.music_play_state == BleRequest.MUSIC_STATE_PAUSED) {
            findViewById<MusicTools>(R.id.musicTool).onCancel()
        } else if (been!!.music_play_state == BleRequest.MUSIC_STATE_PLAYING) {
            findViewById<MusicTools>(R.id.musicTool).start()
        }
        awakeMin = it.awake_minute
        awakeHour = it.awake_hour
        awakeWeek = it.awake_weeks
    }

    /**
     * Everything registered at the top of this method is removed in onDestroy. A listener added
     * here without a matching removal there would leave a singleton calling findViewById on a
     * finished activity.
     */
    override fun init() {
        super.init()
        //注册数据改变监听
        BleDataManager.getInstance().addMPEDataChangedListener(mDataChangedListeners)
        //绑定音乐服务
        bindService(MusicService.createIntent(this), mMusicCon, Context.BIND_AUTO_CREATE)
        //注册音乐改变监听
        DownDataManager.getInstance().addMusicChangedListener(mMusicChangedListeners)

        //初始化标题栏
        findViewById<View>(R.id.toolbarLayout).findViewById<com.meltanix.pbase.base.widget.TitleBar>(R.id.titleBar).run {
            setTitleColor(ContextCompat.getColor(this@MpeV2BOneActivity, R.color.white))
            setBackgroundColor(ContextCompat.getColor(this@MpeV2BOneActivity, R.color.btn_pp_normal))
            setStatusBarHeight(this@MpeV2BOneActivity.transparentStatusBar())
            setLeftImageResource(R.drawable.icon_w_back)
            setLeftClickListener { finish() }
        }

        // Assigned in both branches below before the guide action captures it. The question-mark
        // button therefore opens the guide for either the chair type or the bed type.
        var beddType: Int
        //是否是座椅
        isChair = intent.getBooleanExtra("isChair", false)
        if (isChair) {
            findViewById<View>(R.id.toolbarLayout).findViewById<com.meltanix.pbase.base.widget.TitleBar>(R.id.titleBar).setTitle("太空椅2.0.1")
            // Only in chair mode is the alarm button's label replaced.
            findViewById<TextView>(R.id.alarmBtn).text = "办公模式"
            beddType = BleType.MpeV2C11.status
        } else {
            findViewById<View>(R.id.toolbarLayout).findViewById<com.meltanix.pbase.base.widget.TitleBar>(R.id.titleBar).setTitle("智能床2.0.1")

            beddType = BleType.MpeV2B1.status
        }
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).addAction(object : TitleBar.Action {
            override fun getText(): String = ""
            override fun getDrawable(): Int = R.drawable.ic_question
            override fun performAction(view: View?) {
                this@MpeV2BOneActivity.goGuild(beddType)
            }
        })


        // A missing extra gives 1, so the alarm clock is GONE. A value of -1 makes it VISIBLE.
        bedType = intent.getIntExtra("bedType", 1)
        if (bedType < 0) {
            findViewById<AlarmTools>(R.id.alarmCkock).visibility = View.VISIBLE
        } else {
            findViewById<AlarmTools>(R.id.alarmCkock).visibility = View.GONE
        }
        //点击闹钟
        findViewById<AlarmTools>(R.id.alarmCkock).setRoomEnterCallback {
            // Passes the cached values. Before any bed report arrives, this opens the alarm with 0
            // for the minute, hour and week.
            mpeAwake(this, awakeMin, awakeHour, awakeWeek)
        }
        //点击音乐
        findViewById<MusicTools>(R.id.musicTool).setRoomEnterCallback {
            // been is null until the first bed data callback; before that the phone's list opens.
            if (been?.music_is_local == BleRequest.LOCAL_MUSIC) {
                goMusic(this@MpeV2BOneActivity, true)
            } else {
                goMusic(this@MpeV2BOneActivity, false)
            }
        }

        //长按抬头向上
        findViewById<LongPressLayout>(R.id.headUp).setItemClickCall(object : LongPressLayout.ItemClick {
            // All six pads follow one pattern. A long press sends a non-zero code for the head,
            // the foot or both, and releasing the pad sends all zeros. The pads pair 1 with up and
            // 2 with down, and the middle (leg) value is always 0.
            override fun upCallback() {
                sendLongPress(0, 0, 0)
            }

            override fun longPressCallback() {
                sendLongPress(1, 0, 0)
            }

        })
        //长按抬头向下
        findViewById<LongPressLayout>(R.id.headDown).setItemClickCall(object : LongPressLayout.ItemClick {
            override fun upCallback() {
                sendLongPress(0, 0, 0)
            }

            override fun longPressCallback() {
                sendLongPress(2, 0, 0)
            }

        })
        //长按抬脚向上
        findViewById<LongPressLayout>(R.id.footUp).setItemClickCall(object : LongPressLayout.ItemClick {
            override fun upCallback() {
                sendLongPress(0, 0, 0)
            }

            override fun longPressCallback() {
                sendLongPress(0, 0, 1)
            }

        })
        //长按抬脚向下
        findViewById<LongPressLayout>(R.id.footDown).setItemClickCall(object : LongPressLayout.ItemClick {
            override fun upCallback() {
                sendLongPress(0, 0, 0)
            }

            override fun longPressCallback() {
                sendLongPress(0, 0, 2)
            }

        })
        //长按联动抬头向上
        findViewById<LongPressLayout>(R.id.HAndFUp).setItemClickCall(object : LongPressLayout.ItemClick {
            override fun upCallback() {
                sendLongPress(0, 0, 0)
            }

            override fun longPressCallback() {
                // The linked pads move head and foot together: (1,0,1) for up and (2,0,2) for
                // down.
                sendLongPress(1, 0, 1)
            }

        })
        findViewById<LongPressLayout>(R.id.HAndFDown).setItemClickCall(object : LongPressLayout.ItemClick {
            override fun upCallback() {
                sendLongPress(0, 0, 0)
            }

            override fun longPressCallback() {
                sendLongPress(2, 0, 2)
            }

        })

        //点击躺平
        clickView(findViewById<LinearLayout>(R.id.lieMode)) {
            // Each mode pad follows one pattern. A tap sends that mode's TO command and lets
            // handleMPEMusic choose the music. A long press sends the matching RE command and
            // calls playSound(59), and it returns true so the tap handler does not also fire.
            mBinder?.sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOLIE.com, 0))
            handleMPEMusic(BleRequest.MpeCom.TOLIE.com)
        }//长按躺平  取消
        findViewById<LinearLayout>(R.id.lieMode)
                .setOnLongClickListener {
                    mBinder?.sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RELIE.com, 0))
                    playSound(59)
                    return@setOnLongClickListener true
                }


        //点击记忆模式
        clickView(findViewById<LinearLayout>(R.id.memoryMode)) {
            mBinder?.sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TODSLEEP.com, 0))
            handleMPEMusic(BleRequest.MpeCom.TODSLEEP.com)
        }//长按记忆模式  取消
        findViewById<LinearLayout>(R.id.memoryMode)
                .setOnLongClickListener {
                    mBinder?.sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.REDSLEEP.com, 0))
                    playSound(59)
                    return@setOnLongClickListener true
                }


        //点击闲听模式
        clickView(findViewById<LinearLayout>(R.id.casualMode)) {
            mBinder?.sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOCASUAL.com, 0))
            handleMPEMusic(BleRequest.MpeCom.TOCASUAL.com)
        }
        findViewById<LinearLayout>(R.id.casualMode)
                .setOnLongClickListener {
                    mBinder?.sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RECASUAL.com, 0))
                    playSound(59)
                    return@setOnLongClickListener true
                }


        //点击助眠模式
        clickView(findViewById<LinearLayout>(R.id.sleepAidMode)) {
            mBinder?.sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOSLEEP_AID.com, 0))
            handleMPEMusic(BleRequest.MpeCom.TOSLEEP_AID.com)

        }
        findViewById<LinearLayout>(R.id.sleepAidMode)
                .setOnLongClickListener {
                    mBinder?.sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RESLEEP_AID.com, 0))
                    playSound(59)
                    return@setOnLongClickListener true
                }
        //点击放松模式
        clickView(findViewById<LinearLayout>(R.id.relaxMode)) {
            mBinder?.sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TORELAX.com, 0))
            handleMPEMusic(BleRequest.MpeCom.TORELAX.com)
        }
        findViewById<LinearLayout>(R.id.relaxMode)
                .setOnLongClickListener {
                    mBinder?.sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RERELAX.com, 0))
                    playSound(59)
                    return@setOnLongClickListener true
                }

        //点击办公模式
        clickView(findViewById<LinearLayout>(R.id.dpsMode)) {
            // Unlike the other modes, this one pauses the music service before sending and passes
            // numeric mode codes rather than MpeCom constants. handleMPEMusic still runs with
            // TOOFFIC.
            mMusicBinder?.pauseMusic()
            mBinder?.sendMessage(BleRequest.sendMMode(17, 0))
            handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)

        }
        findViewById<LinearLayout>(R.id.dpsMode)
                .setOnLongClickListener {
                    mBinder?.sendMessage(BleRequest.sendMMode(16, 0))
                    playSound(59)
                    return@setOnLongClickListener true
                }



    }

    //长按向上调节
    fun sendLongPress(head: Int, leg: Int, foot: Int) {
        // Only head and foot vary. Every caller here passes 0 for leg, and the trailing argument
        // is always 0.
        mBinder?.sendMessage(BleRequest.sendMLPLift(head, leg, foot, 0))
    }

    /**
     * Nothing is sent if the binder is null, no user is logged in, or the user has no phone.
     */
    override fun bleInit(mBinder: MainBleService.BleBinder?) {
        //同步数据
        mBinder?.let {
            var user = LocalDataManager.currentLoginUserInfo
            if (user != null && user.phone != null) {
                var phone = user.phone!!
                // The two delays space the messages so the info-list request goes out about 500 ms
                // before the time message.
                runOnUiThreadDelayed(500) { mBinder.sendMessage(BleRequest.sendMGetInfoList()) }
                runOnUiThreadDelayed(1000) {
                    // HexUtils converts the phone string, and "F1" is placed in front of the
                    // result.
                    mBinder.sendMessage(BleRequest.sendMTime("F1" + HexUtils.userIdToHexString(phone)))
                }
            }
        }
    }

    /**
     * Removes both listeners and unbinds the service, matching the registrations in init.
     */
    override fun onDestroy() {
        super.onDestroy()
        BleDataManager.getInstance().removeMPEDataChangedListener(mDataChangedListeners)
        unbindService(mMusicCon)
        DownDataManager.getInstance().removeMusicChangedListener(mMusicChangedListeners)
    }

    override fun musicChange(play: Boolean) {
        if (play) {
            // isPlaying is inherited. Music resumes only if that field was true when the else
            // branch below last paused it.
            if (isPlaying) {
                mMusicBinder?.playMusic()
                findViewById<MusicTools>(R.id.musicTool).start()
            }

        } else {
            //同步音乐
            isPlaying = mMusicBinder?.isPlaying ?: isPlaying
            // Before pausing, the service's current state is copied into isPlaying; if there is no
            // binder, the old value is kept. For example, if music is playing, musicChange(false)
            // stores true and pauses, and musicChange(true) then plays it again. If nothing was
            // playing, the stored false stops musicChange(true) from starting music.
            mMusicBinder?.pauseMusic()
            findViewById<MusicTools>(R.id.musicTool).onCancel()
        }
    }

    //设置模式时，处理音乐
    override fun handleMPEMusic(model: Byte) {
        // The base handling runs first. Relax and sleep-aid both play track "2" and the pregnant
        // mode plays "1". Every other mode pauses the service and stops the widget animation.
        super.handleMPEMusic(model)
        if (model == BleRequest.MpeCom.TORELAX.com) {
            mMusicBinder?.playMusic("2")
            findViewById<MusicTools>(R.id.musicTool).start()
        } else if (model == BleRequest.MpeCom.TOPREGNANT.com) {
            mMusicBinder?.playMusic("1")
            findViewById<MusicTools>(R.id.musicTool).start()
        } else if (model == BleRequest.MpeCom.TOSLEEP_AID.com) {
            mMusicBinder?.playMusic("2")
            findViewById<MusicTools>(R.id.musicTool).start()
        } else {
            mMusicBinder?.pauseMusic()
            findViewById<MusicTools>(R.id.musicTool).onCancel()
        }

    }

}

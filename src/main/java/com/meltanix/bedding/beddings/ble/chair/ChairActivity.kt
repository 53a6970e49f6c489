/*
 * Drives a smart chair over BLE from one screen: each button or long-press view sends one ChairCom
 * command through mBinder, and a bound music service plus a DownDataManager listener keep playback
 * and the music animation in step. init binds both services, registers the listener, reads the
 * chair type from the intent and loads the confirmation sound before it wires up the controls.
 * onDestroy undoes the music binding and the listener. On the mode buttons, a long press sends a
 * memory command and plays the ding, and a short click sends the matching go command. While
 * mBinder is null, every command is skipped by the safe calls.
 */
package com.meltanix.bedding.beddings.ble.chair

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.IBinder
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.base.music.DownDataManager
import com.meltanix.bedding.beddings.base.music.MusicService
import com.meltanix.bedding.beddings.base.speech.BaseSpeechActivity
import com.meltanix.bedding.beddings.ble.chair.widget.LongPressView
import com.meltanix.bedding.goGuild
import com.meltanix.bedding.goMusic
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.transparentStatusBar
import kotlinx.android.synthetic.main.activity_chair.*

/**
 *
 *智能椅
 */
class ChairActivity : BaseSpeechActivity<Any>() {

    companion object {
        /**
         * Builds the intent without a "type" extra, so a chair opened this way reads type 0 in
         * init.
         */
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, ChairActivity::class.java)
        }
    }

    /**
     * 椅子类型，0 与 1 决定 antMode 发送的指令
     */
    var type = 0
    // Set only in onServiceConnected, so every call through it is skipped until the music service
    // has bound.
    var mMusicBinder: MusicService.MyBinder? = null
    // The listener instance passed here is the same one registered in init, which lets
    // DownDataManager find and remove it.
    override fun onDestroy() {
        super.onDestroy()
        unbindService(mMusicCon)
        DownDataManager.getInstance().removeMusicChangedListener(mMusicChangedListeners)
    }

    var mMusicCon: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast assumes the bound service hands back a MusicService.MyBinder, and getStatue
            // is called as soon as the binding arrives.
            mMusicBinder = (service as MusicService.MyBinder)
            mMusicBinder?.getStatue()
        }

        // Nothing is cleared here, so mMusicBinder keeps its last value after a disconnect.
        override fun onServiceDisconnected(p0: ComponentName?) {
        }
    }
    // Keeps the music animation in step with playback changes reported by DownDataManager; only
    // playing is used.
    private var mMusicChangedListeners: ((String, Int, Boolean, Boolean, String) -> Unit) =
        { _: String, _: Int, playing: Boolean, _: Boolean, _: String ->
            if (playing) {
                musicTool.start()
            } else {
                musicTool.onCancel()
            }
        }
    override fun init() {
        super.init()
        bindService(MusicService.createIntent(this), mMusicCon, Context.BIND_AUTO_CREATE)
        DownDataManager.getInstance().addMusicChangedListener(mMusicChangedListeners)
        // Only 0 and 1 give antMode a command. With any other value, antMode clicks send nothing,
        // and a long press only plays the ding.
        type = intent.getIntExtra("type", 0)

        // SoundPool.Builder needs API 21. Older devices use the constructor with STREAM_MUSIC, and
        // both paths allow up to 16 streams at once.
        soundPool = if (Build.VERSION.SDK_INT >= 21) {
            val attrBuilder: AudioAttributes.Builder = AudioAttributes.Builder()
            attrBuilder.setUsage(AudioAttributes.USAGE_MEDIA)
            attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            val builder: SoundPool.Builder = SoundPool.Builder()
            builder.setMaxStreams(16)
            builder.setAudioAttributes(attrBuilder.build())
            builder.build()
        } else SoundPool(16, AudioManager.STREAM_MUSIC, 0)

        // The returned sample ID is dropped. playSound plays ID 1, which matches because this is
        // the only sample loaded into this pool. Loading is asynchronous, so a long press made
        // before loading finishes plays nothing.
        soundPool?.load(this, R.raw.ding, 1)



        // Results arrive through mConnection, which supplies mBinder. Until then, all the control
        // handlers below send nothing.
        bindService(
            MainBleService.createIntent(this),
            mConnection,
            Context.BIND_AUTO_CREATE
        )
        // Styles the title bar. Its help action opens the guide for BleType.SmartChair, and its
        // left button closes the screen.
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).run {
            setTitleColor(ContextCompat.getColor(this@ChairActivity, R.color.white))
            setBackgroundColor(
                ContextCompat.getColor(
                    this@ChairActivity,
                    R.color.btn_pp_normal
                )
            )
            setTitle(getString(R.string.activity_casual_bed))
            setStatusBarHeight(transparentStatusBar())
            setLeftImageResource(R.drawable.icon_w_back)
            addAction(object : TitleBar.Action {
                override fun performAction(view: View) {
                    this@ChairActivity.goGuild(BleType.SmartChair.status)
                }

                override fun getDrawable(): Int {
                    return R.drawable.ic_question
                }

                override fun getText(): String {
                    return ""
                }
            })
            setLeftClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })
        }

        // Each of the six movement views sends its own ChairCom command whenever LongPressView
        // fires longPressCallback.
        headUp.setItemClickCall(object : LongPressView.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.HeadUp.com)))
            }
        })

        headDown.setItemClickCall(object : LongPressView.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.HeadDown.com)))
            }

        })

        centerUp.setItemClickCall(object : LongPressView.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.CenterUp.com)))
            }

        })

        centerDown.setItemClickCall(object : LongPressView.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.CenterDown.com)))
            }

        })

        footUp.setItemClickCall(object : LongPressView.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.FootUp.com)))
            }

        })

        footDown.setItemClickCall(object : LongPressView.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.FootDown.com)))
            }

        })
        // Returning true consumes the long press, so the clickView handler below does not also
        // send TVGo after TVMemory has been stored.
        tvMode.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.TVMemory.com)))
                playSound()
                return true
            }

        })

        clickView(tvMode) {
            mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.TVGo.com)))
        }

        antMode.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                // Type 0 stores ANTIMemory and type 1 stores CasualM; the ding plays in both
                // cases.
                when (type) {
                    0 -> {
                        mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.ANTIMemory.com)))
                    }
                    1 -> {
                        mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.CasualM.com)))
                    }
                }
                playSound()
                return true
            }

        })
        // Short-click counterpart: type 0 sends ANTIGo and type 1 sends CasualGo.
        clickView(antMode) {
            when (type) {
                0 -> {
                    mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.ANTIGo.com)))
                }
                1 -> {
                    mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.CasualGo.com)))
                }
            }
        }

        zgMode.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.ZGMemory.com)))
                playSound()
                return true
            }

        })
        clickView(zgMode) {
            mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.ZGGo.com)))
        }

        m1Mode.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.Memory1.com)))
                playSound()
                return true
            }

        })
        clickView(m1Mode) {
            mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.Memory1Go.com)))
        }

        m2Mode.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.Memory2.com)))
                playSound()
                return true
            }

        })
        clickView(m2Mode) {
            mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.Memory2Go.com)))
        }

        // Flat, head shock, lamp and foot shock are single-click commands with no memory variant
        // and no sound.
        clickView(flatMode) {
            mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.FLAT.com)))
        }

        clickView(headShock) {
            mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.HeadShock.com)))
        }

        clickView(lamp) {
            mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.LAMB.com)))
        }


        clickView(footShock) {
            mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.FootShock.com)))
        }

        // 每次点击依次切换 10/20/30 分钟
        clickView(time) {
            // Cycles times as 0→10→20→30, and 30 resets to 0 before adding, so the next tap gives
            // 10 again. performClick runs the min handlers below, so the MIN command goes out the
            // same way as a direct tap. A direct tap on min10, min20 or min30 does not change
            // times.
            if (times == 30) {
                times = 0
            }
            times += 10
            when (times) {
                10 -> min10.performClick()
                20 -> min20.performClick()
                30 -> min30.performClick()
            }
        }

        clickView(mode) {
            mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.MODE.com)))
        }

        clickView(min10) {
            mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.MIN10.com)))
        }

        clickView(min20) {
            mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.MIN20.com)))
        }

        clickView(min30) {

            mBinder?.sendMessage(BleRequest.sendChairCom((BleRequest.ChairCom.MIN30.com)))
        }

        // Opens the music screen when the music tool's room-enter callback fires.
        musicTool.setRoomEnterCallback {
            goMusic()
        }
    }

    private var soundPool: SoundPool? = null

    // Plays sample ID 1 at full volume on both channels, with priority 0, no loop and normal rate.
    private fun playSound() {
        soundPool?.play(1, 1f, 1f, 0, 0, 1f)
    }

    // Holds the last step of the timer cycle (0, 10, 20 or 30). It starts at 0, so the first tap
    // on time selects 10 minutes.
    var times = 0
    // Switching music off records in isPlaying whether music was playing, then pauses. Switching
    // it on resumes only when that recorded value is true, so music that was already stopped stays
    // stopped.
    override fun musicChange(play: Boolean) {
        if (play) {
            if (isPlaying) {
                mMusicBinder?.playMusic()
                musicTool.start()
            }
        } else {
            // Counts as not playing if the music service is not yet bound or has
            // disconnected when music is switched off.
            isPlaying = mMusicBinder?.isPlaying() == true
            mMusicBinder?.pauseMusic()
            musicTool.onCancel()
        }
    }

    // After the base handling runs, the MUSIC command plays "2" and starts the animation. Any
    // other model byte pauses playback and cancels the animation.
    override fun handleMPEMusic(model: Byte) {
        super.handleMPEMusic(model)
        if (model == BleRequest.MpeCom.MUSIC.com) {
            mMusicBinder?.playMusic("2")
            musicTool.start()
        } else {
            mMusicBinder?.pauseMusic()

            musicTool.onCancel()
        }
    }
    // Gives the base class the root layout from activity_chair.
    override fun getRootView(): RelativeLayout = root

    // Left empty; the controls call mBinder directly instead.
    override fun bleInit(mBinder: MainBleService.BleBinder?) {
    }
    // No presenter is used, which matches the Any type parameter.
    override fun createPresenter(): Any? {
        return null
    }
    override fun getLayoutId() = R.layout.activity_chair
}

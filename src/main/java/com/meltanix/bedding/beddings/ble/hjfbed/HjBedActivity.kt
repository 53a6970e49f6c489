/*
 * Screen that drives a bed or chair over BLE. Its motion and preset buttons turn taps into
 * ChairCom commands sent through mBinder, which this class reads but never assigns. init binds
 * MusicService and registers a music listener, and onDestroy releases both, so those calls stay
 * paired. Preset buttons recall a stored position on tap; a long press stores it and plays a ding
 * from a SoundPool. Music state reaches musicTool by three routes: the DownDataManager listener,
 * musicChange and handleMPEMusic.
 */
package com.meltanix.bedding.beddings.ble.hjfbed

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
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.control.HjLongPressLayout
import com.meltanix.bedding.goGuild
import com.meltanix.bedding.goMusic
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.BleRequest.sendChairCom
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.transparentStatusBar
import kotlinx.android.synthetic.main.activity_hjbed.*
import kotlinx.android.synthetic.main.activity_hjbed.view.*

class HjBedActivity :
    BaseSpeechActivity<Any>() {

    companion object {
        /**
         * The intent carries no "isChair" extra, so callers that want chair mode must add it;
         * without it init falls back to bed mode.
         */
        fun createIntent(cxt: Context) = Intent(cxt, HjBedActivity::class.java)
    }

    // Stays null until onServiceConnected runs, and every use is null-safe, so a press before
    // binding completes skips the music step but still sends its BLE command.
    var mMusicBinder: MusicService.MyBinder? = null
    private var isChair = false
    var mMusicCon = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast throws ClassCastException if the bound service returns any other binder
            // type.
            mMusicBinder = service as MusicService.MyBinder
            mMusicBinder?.getStatue()
        }

        override fun onServiceDisconnected(p0: ComponentName?) {
        }
    }
    private var soundPool: SoundPool? = null
    // Stored as a val so that the same function instance is passed to addMusicChangedListener in
    // init and removeMusicChangedListener in onDestroy. Only the play flag is read: true starts
    // musicTool and false cancels it, and the other arguments are ignored.
    private val mMusicChangedListeners = fun(
        name: String,
        index: Int,
        play: Boolean,
        flag: Boolean,
        type: String
    ) {
        if (play) {
            musicTool.start()
        } else {
            musicTool.onCancel()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the bindService call made in init.
        unbindService(mMusicCon)
        DownDataManager.getInstance().removeMusicChangedListener(mMusicChangedListeners)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_hjbed
    }

    override fun bleInit(mBinder: MainBleService.BleBinder?) {
    }

    override fun init() {
        super.init()
        bindService(MusicService.createIntent(this), mMusicCon, Context.BIND_AUTO_CREATE)
        DownDataManager.getInstance().addMusicChangedListener(mMusicChangedListeners)
        // SoundPool.Builder needs API 21 (LOLLIPOP); older devices use the constructor with the
        // same 16-stream limit on STREAM_MUSIC.
        soundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val audioAttributes: AudioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            SoundPool.Builder().setMaxStreams(16).setAudioAttributes(audioAttributes).build()
        } else {
            SoundPool(16, AudioManager.STREAM_MUSIC, 0)
        }
        // This is the only sample loaded into the pool, and playSound refers to it by ID 1.
        soundPool?.load(this, R.raw.ding, 1)
        // Captured by the help action below, so it must hold its final value before that action
        // can be tapped; it ends as HJ012's status in chair mode and HJ001's otherwise.
        var type = 0
        toolbarLayout.titleBar.setTitleColor(ContextCompat.getColor(this, R.color.white))
        toolbarLayout.titleBar.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.btn_pp_normal
            )
        )
        toolbarLayout.titleBar.setStatusBarHeight(transparentStatusBar())
        toolbarLayout.titleBar.setLeftImageResource(R.drawable.icon_w_back)
        toolbarLayout.titleBar.setLeftClickListener { finish() }
        // Chooses between the two layouts: chair mode sets the chair title and relabels alarmBtn,
        // and bed mode sets the bed title.
        isChair = intent.getBooleanExtra("isChair", false)
        if (isChair) {
            toolbarLayout.titleBar.setTitle("太空椅1.0")
            alarmBtn.text = "办公模式"
            type = BleType.HJ012.status
        } else {
            toolbarLayout.titleBar.setTitle("智能床")
            type = BleType.HJ001.status
        }
        // The help icon opens the guide for the device type chosen above.
        toolbarLayout.titleBar.addAction(object : TitleBar.Action {
            override fun performAction(view: View) {
                this@HjBedActivity.goGuild(type)
            }

            override fun getDrawable(): Int {
                return R.drawable.ic_question
            }

            override fun getText(): String {
                return ""
            }
        })
        // Each motion button sends its command from longPressCallback; upCallback is empty, so
        // releasing a button sends nothing from this class.
        headUp.setItemClickCall(object : HjLongPressLayout.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(sendChairCom(BleRequest.ChairCom.HeadUp.com))

            }

            override fun upCallback() {
            }
        })

        headUp.setOnClickListener { }

        headDown.setItemClickCall(object : HjLongPressLayout.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(sendChairCom(BleRequest.ChairCom.HeadDown.com))
            }

            override fun upCallback() {
            }

        })

        footUp.setItemClickCall(object : HjLongPressLayout.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(sendChairCom(BleRequest.ChairCom.FootUp.com))
            }

            override fun upCallback() {
            }

        })
        footDown.setItemClickCall(object : HjLongPressLayout.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(sendChairCom(BleRequest.ChairCom.FootDown.com))
            }

            override fun upCallback() {
            }

        })
        // AllUp and AllDown move head and foot together.
        HAndFUp.setItemClickCall(object : HjLongPressLayout.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(sendChairCom(BleRequest.ChairCom.AllUp.com))
            }

            override fun upCallback() {
            }

        })
        HAndFDown.setItemClickCall(object : HjLongPressLayout.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(sendChairCom(BleRequest.ChairCom.AllDown.com))
            }

            override fun upCallback() {
            }

        })
        // The flat preset pauses music before it sends FLAT.
        clickView(lieMode) {
            mMusicBinder?.pauseMusic()
            mBinder?.sendMessage(sendChairCom(BleRequest.ChairCom.FLAT.com))
        }
        clickView(memoryMode) {
            mMusicBinder?.pauseMusic()
            mBinder?.sendMessage(sendChairCom(BleRequest.ChairCom.ANTIGo.com))
        }
        // Returning true consumes the long press, so Android does not also fire the click listener
        // and send ANTIGo after ANTIMemory is stored.
        memoryMode.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(p0: View?): Boolean {
                mBinder?.sendMessage(sendChairCom(BleRequest.ChairCom.ANTIMemory.com))
                playSound()
                return true
            }

        })

        clickView(casualMode) {
            mMusicBinder?.pauseMusic()
            mBinder?.sendMessage(sendChairCom(BleRequest.ChairCom.Memory1Go.com))
        }
        casualMode.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(p0: View?): Boolean {
                mBinder?.sendMessage(sendChairCom(BleRequest.ChairCom.Memory1.com))
                playSound()
                return true
            }

        })

        // The sleep-aid and relax presets start music with "2" after sending their command, while
        // the flat, memory, casual and dps presets pause music.
        clickView(sleepAidMode) {
            mBinder?.sendMessage(sendChairCom(BleRequest.ChairCom.Memory2Go.com))
            mMusicBinder?.playMusic("2")
        }
        sleepAidMode.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(p0: View?): Boolean {
                mBinder?.sendMessage(sendChairCom(BleRequest.ChairCom.Memory2.com))
                playSound()
                return true
            }

        })

        clickView(relaxMode) {
            mBinder?.sendMessage(sendChairCom(BleRequest.ChairCom.ZGGo.com))
            mMusicBinder?.playMusic("2")
        }
        relaxMode.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(p0: View?): Boolean {
                mBinder?.sendMessage(sendChairCom(BleRequest.ChairCom.ZGMemory.com))
                playSound()
                return true
            }

        })


        clickView(dpsMode) {
            mMusicBinder?.pauseMusic()
            mBinder?.sendMessage(sendChairCom(BleRequest.ChairCom.Memory3Go.com))
        }

        dpsMode.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(p0: View?): Boolean {
                mBinder?.sendMessage(sendChairCom(BleRequest.ChairCom.Memory3.com))
                playSound()
                return true
            }

        })
        // Entering the music area from musicTool opens the music screen.
        musicTool.setRoomEnterCallback {
            goMusic()
        }
    }

    // Plays sample ID 1 once, at full volume on both channels, priority 0, loop count 0 and normal
    // rate 1f.
    private fun playSound() {
        soundPool?.play(1, 1f, 1f, 0, 0, 1f)
    }

    // A pause followed by a resume only restarts music that was playing at the pause, because
    // isPlaying is captured in the else branch. For example, if music was stopped when
    // musicChange(false) ran, a later musicChange(true) leaves it stopped.
    override fun musicChange(play: Boolean) {
        if (play) {
            if (isPlaying) {
                mMusicBinder?.playMusic()
                musicTool.start()
            }
        } else {
            // Records whether music was playing before it is paused, so that musicChange(true)
            // resumes only if it was. While the music service is not yet bound and mMusicBinder
            // is null, music counts as not playing.
            isPlaying = mMusicBinder?.isPlaying() ?: false
            mMusicBinder?.pauseMusic()
            musicTool.onCancel()
        }
    }

    // Calls super first, then any byte other than MpeCom.MUSIC pauses music and cancels musicTool.
    // Only that exact value starts playback with "2".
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

    // The activity uses no presenter, so the base class gets null.
    override fun createPresenter(): Any? {
        return null
    }

    // Hands the base class the root layout of activity_hjbed.
    override fun getRootView(): RelativeLayout {
        return root
    }

}

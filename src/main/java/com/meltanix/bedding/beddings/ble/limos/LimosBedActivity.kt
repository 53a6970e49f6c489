/*
 * Shows a control screen for the LIMOS bed, where each button sends one LIMOS command through the
 * inherited BLE binder, and keeps the screen's music tool in step with a bound MusicService.
 * init() binds the music service, registers a music-change listener, loads a confirmation sound,
 * sets up the title bar and wires the buttons. onDestroy() undoes the binding and the listener
 * registration. musicChange and handleMPEMusic pause or resume music through mMusicBinder and
 * start or cancel the musicTool animation to match.
 */
package com.meltanix.bedding.beddings.ble.limos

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
import com.meltanix.bedding.goGuild
import com.meltanix.bedding.goMusic
import com.meltanix.bedding.beddings.base.music.DownDataManager
import com.meltanix.bedding.beddings.base.music.MusicService
import com.meltanix.bedding.beddings.base.speech.BaseSpeechActivity
import com.meltanix.bedding.beddings.base.widget.musictool.MusicTools
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.control.LongPressLayout
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.transparentStatusBar
import kotlinx.android.synthetic.main.activity_limosbed.*

/**
 * **描述:** 舒眠床控制页
 */
class LimosBedActivity : BaseSpeechActivity<Any>() {

    // Stays null until onServiceConnected runs; every use is a safe call, so music requests made
    // before binding do nothing.
    var mMusicBinder: MusicService.MyBinder? = null

    private var soundPool: SoundPool? = null

    companion object {
        /**
         * Factory for the intent that opens this screen; it carries no extras.
         */
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, LimosBedActivity::class.java)
        }
    }


    // Passed to bindService in init and to unbindService in onDestroy, so both calls use the same
    // connection object.
    var mMusicCon: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            mMusicBinder = service as MusicService.MyBinder
            mMusicBinder?.getStatue()
        }

        // mMusicBinder is not cleared here, so it still refers to the old binder after a
        // disconnect.
        override fun onServiceDisconnected(arg0: ComponentName?) {
        }

    }

    override fun getRootView(): RelativeLayout {
        return root
    }

    // Nothing is set up here; the buttons send through mBinder, and while mBinder is null each
    // command is dropped by the safe call.
    override fun bleInit(mBinder: MainBleService.BleBinder?) {

    }

    // This screen uses no presenter.
    override fun createPresenter(): Any? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_limosbed
    }

    // Binding and listener registration here are paired with the unbind and unregister in
    // onDestroy, so neither may be moved without the other.
    override fun init() {
        super.init()
        bindService(MusicService.createIntent(this), mMusicCon, Context.BIND_AUTO_CREATE)
        DownDataManager.getInstance().addMusicChangedListener(mMusicChangedListeners)
        // From API 21 the builder with media/music attributes is used, and older devices use the
        // legacy constructor on STREAM_MUSIC; both allow up to 16 simultaneous streams.
        soundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val attributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            SoundPool.Builder().setMaxStreams(16).setAudioAttributes(attributes).build()
        } else {
            SoundPool(16, AudioManager.STREAM_MUSIC, 0)
        }
        // Loading is asynchronous, so a long press on memoryMode before loading finishes may play
        // nothing.
        soundPool?.load(this, R.raw.ding, 1)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitleColor(ContextCompat.getColor(this, R.color.white))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setBackgroundColor(ContextCompat.getColor(this, R.color.btn_pp_normal))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitle(getString(R.string.activity_limos_bed))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setStatusBarHeight(transparentStatusBar())
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.icon_w_back)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).addAction(object : TitleBar.Action {
            override fun performAction(view: View) {
                goGuild(BleType.LIMOS.status)
            }

            override fun getDrawable(): Int {
                return R.drawable.ic_question
            }

            override fun getText(): String {
                return ""
            }

        })
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftClickListener { finish() }
        // The head, foot and combined buttons work alike: each long press sends one LIMOS command,
        // and an absent BLE binder skips it.
        headUp.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendLimosCom(BleRequest.LimosCom.HeadUp.com))
            }

            // Release is ignored, so no command is sent when the finger lifts.
            override fun upCallback() {
            }

        })
        // Plain taps do nothing; only long presses move the bed
        headUp.setOnClickListener {
        }
        headDown.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendLimosCom(BleRequest.LimosCom.HeadDown.com))
            }

            override fun upCallback() {
            }

        })
        footUp.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendLimosCom(BleRequest.LimosCom.FootUp.com))
            }

            override fun upCallback() {
            }

        })
        footDown.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendLimosCom(BleRequest.LimosCom.FootDown.com))
            }

            override fun upCallback() {
            }

        })
        HAndFUp.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendLimosCom(BleRequest.LimosCom.AllUp.com))
            }

            override fun upCallback() {
            }

        })
        HAndFDown.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendLimosCom(BleRequest.LimosCom.AllDown.com))
            }

            override fun upCallback() {
            }

        })
        // The lie, memory-recall and casual modes each send their command on a single tap.
        clickView(lieMode) {
            mBinder?.sendMessage(BleRequest.sendLimosCom(BleRequest.LimosCom.LIE.com))
        }
        clickView(memoryMode) {
            mBinder?.sendMessage(BleRequest.sendLimosCom(BleRequest.LimosCom.MemoryGo.com))
        }
        // Long press stores the current position and confirms with a sound
        memoryMode.setOnLongClickListener {
            mBinder?.sendMessage(BleRequest.sendLimosCom(BleRequest.LimosCom.Memory.com))
            playSound()
            true
        }
        clickView(casualMode) {
            mBinder?.sendMessage(BleRequest.sendLimosCom(BleRequest.LimosCom.Casual.com))
        }
        // Entering the music tool opens the music screen.
        musicTool.setRoomEnterCallback {
            goMusic()
        }
    }

    private fun playSound() {
        // Plays the loaded ding at full left and right volume, priority 0, without looping, at
        // normal rate.
        soundPool?.play(1, 1f, 1f, 0, 0, 1f)
    }

    // On true, music resumes only if the saved isPlaying flag is set; on false, the service's
    // state is saved first and playback is then paused.
    override fun musicChange(play: Boolean) {
        if (play) {
            if (isPlaying) {
                mMusicBinder?.playMusic()
                musicTool.start()
            }
        } else {
            // When music stops, remember whether it was playing so that a later musicChange(true)
            // resumes only music that was already on. If the music service is not yet bound,
            // false is saved.
            isPlaying = mMusicBinder?.isPlaying ?: false
            mMusicBinder?.pauseMusic()
            musicTool.onCancel()
        }
    }

    // A model byte equal to the MUSIC command starts playback with argument "2"; any other byte
    // pauses the music and cancels the tool.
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

    // Unbinding here matches the bind in init; keeping the listener registered would let it touch
    // musicTool after the screen is gone.
    override fun onDestroy() {
        super.onDestroy()
        unbindService(mMusicCon)
        DownDataManager.getInstance().removeMusicChangedListener(mMusicChangedListeners)
    }

    // The isPlaying parameter shadows the activity's own isPlaying, so this lambda follows the
    // reported state and never reads or changes the saved flag.
    private val mMusicChangedListeners = { _: String, _: Int, isPlaying: Boolean, _: Boolean, _: String ->
        if (isPlaying) {
            musicTool.start()
        } else {
            musicTool.onCancel()
        }
    }
}

/*
 * Drives a bed over BLE from one screen and keeps background music and its on-screen animation in
 * step with the bed. init binds the music service, registers a playback listener with the
 * DownDataManager singleton, sets up the title bar, loads a click sound and wires every control so
 * that a tap or long press becomes one sendChairCom message passed to mBinder. Playback changes
 * arrive from the service binder, the DownDataManager listener and the musicChange and
 * handleMPEMusic overrides, and each one starts or cancels musicTool. onDestroy undoes the binding
 * and the listener registration made in init, so the two must stay paired.
 */
package com.meltanix.bedding.beddings.ble.hjsixbed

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.R
import com.meltanix.bedding.goGuild
import com.meltanix.bedding.goMusic
import com.meltanix.bedding.beddings.base.music.DownDataManager
import com.meltanix.bedding.beddings.base.music.MusicService
import com.meltanix.bedding.beddings.base.speech.BaseSpeechActivity
import com.meltanix.bedding.beddings.base.widget.musictool.MusicTools
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.control.HjLongPressLayout
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.getScreenWidth
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.extend.utils.HexUtils
import kotlinx.android.synthetic.main.activity_hjsixbed.*

class HjSixBedActivity : BaseSpeechActivity<Any>() {
    // Stays null until onServiceConnected runs, which happens after init returns; every use is
    // null-safe, so music calls made before the connection are silently skipped.
    var mMusicBinder: MusicService.MyBinder? = null
    lateinit var adapter: HjAdapter

    // Casts the returned binder to MusicService.MyBinder, so a binder of any other type would
    // throw ClassCastException; disconnection leaves the old binder in place.
    var mMusicCon: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mMusicBinder = service as MusicService.MyBinder
            mMusicBinder?.getStatue()
        }

        override fun onServiceDisconnected(name: ComponentName?) {

        }
    }
    // Last timer length chosen, in minutes: 0 before any choice, otherwise 10, 20 or 30.
    var times = 0;
    override fun onDestroy() {
        super.onDestroy()
        // Removing the listener stops the singleton from keeping a lambda that refers to this
        // activity's musicTool view.
        unbindService(mMusicCon)
        DownDataManager.getInstance().removeMusicChangedListener(mMusicChangedListeners)
    }


    override fun init() {
        super.init()
        // BIND_AUTO_CREATE starts the service if it is not running.
        bindService(MusicService.createIntent(this), mMusicCon, BIND_AUTO_CREATE)
        DownDataManager.getInstance().addMusicChangedListener(mMusicChangedListeners)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar)
            .setTitleColor(ContextCompat.getColor(this, R.color.white))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.btn_pp_normal))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar)
            .setTitle(getString(R.string.activity_limos_bed))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar)
            .setStatusBarHeight(transparentStatusBar(this))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar)
            .setLeftImageResource(R.drawable.icon_w_back)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar)
            .setLeftClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    finish()
                }
            })
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar)
            .addAction(object : TitleBar.Action {
                override fun getDrawable(): Int {
                    return R.drawable.ic_question
                }

                override fun getText(): String {
                    return ""
                }

                override fun performAction(view: View?) {
                    this@HjSixBedActivity.goGuild(BleType.HJ006.status)
                }

            })
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar)
            .setLeftClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    finish()
                }
            })

        // SoundPool.Builder exists only from API 21; older devices use the legacy constructor, and
        // both allow up to 16 streams.
        soundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val audioAttrib = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
            val builder = SoundPool.Builder()
            builder.setMaxStreams(16).setAudioAttributes(audioAttrib).build()
        } else SoundPool(16, AudioManager.STREAM_MUSIC, 0)
        // Loading is asynchronous and the returned sample ID is not kept; playSound refers to the
        // sample by the fixed ID 1.
        soundPool?.load(this, R.raw.ding, 1);
        // Only longPressCallback sends a command; release sends nothing because upCallback is
        // empty.
        headUpHJ.setItemClickCall(object : HjLongPressLayout.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.HeadUp.com))
            }

            override fun upCallback() {

            }
        })
        headDownHJ.setItemClickCall(object : HjLongPressLayout.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.HeadDown.com))
            }

            override fun upCallback() {
            }

        })
        footUpHJ.setItemClickCall(object : HjLongPressLayout.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.FootUp.com))
            }

            override fun upCallback() {
            }

        })
        footDownHJ.setItemClickCall(object : HjLongPressLayout.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.FootDown.com))
            }

            override fun upCallback() {
            }

        })
        allUpHJ.setItemClickCall(object : HjLongPressLayout.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.AllUp.com))
            }

            override fun upCallback() {
            }

        })
        allDownHJ.setItemClickCall(object : HjLongPressLayout.ItemClick {
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.AllDown.com))
            }

            override fun upCallback() {
            }

        })
        titleLayout.layoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.HORIZONTAL

        }
        // Item clicks and long clicks hand back a hex string that is converted to the byte sent to
        // the bed.
        adapter = HjAdapter(this, getScreenWidth(this), false)
        // "30" and "45" start music list "2", and any other item pauses music; in every case the
        // first byte of HexUtils.toByteArray(it) is then sent, so a "30" item both starts music
        // and sends its own command byte.
        adapter.setItemClickCallback(object : (String) -> Unit {
            override fun invoke(it: String) {
                when (it) {
                    "30" -> {
                        mMusicBinder?.playMusic("2")
                    }
                    "45" -> {
                        mMusicBinder?.playMusic("2")
                    }
                    else -> {
                        mMusicBinder?.pauseMusic()
                    }
                }
                mBinder?.sendMessage(BleRequest.sendChairCom(HexUtils.toByteArray(it)[0]))
            }
        })
        // A long click sends the same byte as a click but leaves music untouched and plays the
        // ding.
        adapter.setItemLongClickCallback(object : (String) -> Unit {
            override fun invoke(it: String) {
                mBinder?.sendMessage(BleRequest.sendChairCom(HexUtils.toByteArray(it)[0]))
                playSound()
            }
        })
        titleLayout.adapter = adapter
        // Single taps each send one fixed command.
        clickView(this, headShock) {
            mBinder?.sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.HeadShock.com))
        }
        clickView(this, lamp) {
            mBinder?.sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.LAMB.com))
        }
        clickView(this, footShock) {
            mBinder?.sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.FootShock.com))
        }
        // Cycles the timer through 10, 20 and 30 minutes
        clickView(this, time) {
            // Wraps 30 back to 0 before adding 10, so presses go 10, 20, 30, 10; with times at 20
            // the next press gives 30 and clicks min30.
            if (times == 30){
                times = 0
            }
            times+=10
            when(times){
                10->{
                    // performClick runs the min10 handler, which sends the command and sets times
                    // again to the same value.
                    min10.performClick()
                }
                20->{
                    min20.performClick()
                }
                30->{
                    min30.performClick()
                }
            }
        }
        clickView(this, mode) {
            mBinder?.sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.MODE.com))

        }
        // Setting times here keeps the cycle in step when a minute button is tapped directly:
        // after min20 the next time press selects 30.
        clickView(this, min10) {
            mBinder?.sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.MIN10.com))
            times = 10
        }
        clickView(this, min20) {
            mBinder?.sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.MIN20.com))
            times = 20
        }
        clickView(this, min30) {
            mBinder?.sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.MIN30.com))
            times = 30
        }
        // Opens the music screen when the music tool is entered.
        musicTool.setRoomEnterCallback {
            goMusic()
        }
    }

    // Full volume on both channels, priority 0, no loop, normal rate; if the sample has not
    // finished loading, nothing is heard.
    private fun playSound() {
        soundPool?.play(1, 1F, 1F, 0, 0, 1F)
    }

    // Resumes only when isPlaying is true, so music that was off before the pause stays off.
    override fun musicChange(play: Boolean) {
        if (play) {
            if (isPlaying) {
                mMusicBinder?.playMusic()
                musicTool.start()
            }
        } else {
            // The current playing state is saved first (false if the music service has not
            // connected yet) so a later resume can tell whether music was on.
            isPlaying = mMusicBinder?.isPlaying ?: false
            mMusicBinder?.pauseMusic()
            musicTool.onCancel()
        }
    }

    // The layout root is handed to the base class.
    override fun getRootView(): RelativeLayout {
        return root
    }

    // Returns null because this screen uses no presenter.
    override fun createPresenter(): Any? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_hjsixbed
    }

    companion object {
        /**
         * Builds the intent that opens this screen from any context.
         */
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, HjSixBedActivity::class.java)
        }


    }

    // After the base handling, the MUSIC command starts list "2" and the animation; any other byte
    // pauses both.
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
    // Null until init builds it; playSound's null-safe call skips playback before then.
    private var soundPool: SoundPool?=null

    // Left empty; commands go through mBinder with null-safe calls, so none are sent while it is
    // null.
    override fun bleInit(mBinder: MainBleService.BleBinder?) {

    }
    // Keeps the music tool animation in step with playback changes reported by DownDataManager.
    // Only playing is read.
    private var mMusicChangedListeners = { _: String, _: Int, playing: Boolean, _: Boolean, _: String ->
        if (playing)
            musicTool.start()
        else {
            musicTool.onCancel()

        }
    }
}

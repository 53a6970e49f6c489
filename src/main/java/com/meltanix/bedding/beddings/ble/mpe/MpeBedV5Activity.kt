/*
 * Runs a smart bed control screen that hosts a single control fragment in a ViewPager. It binds a
 * music service whose binder plays or pauses tracks, and it drives the MusicTools animation to
 * match. When BLE connects, it sends an info-list request and then a time command built from the
 * logged-in user's phone. Bed music commands and app-wide music-state changes both feed the same
 * play/pause handling. The listener and the service binding made in init are undone in onDestroy.
 */
package com.meltanix.bedding.beddings.ble.mpe

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.base.music.DownDataManager
import com.meltanix.bedding.beddings.base.music.MusicService
import com.meltanix.bedding.beddings.base.speech.BaseSpeechActivity
import com.meltanix.bedding.beddings.base.widget.musictool.MusicTools
import com.meltanix.bedding.beddings.ble.mpe.bedfragment.MpeBedV5ControlFragment
import com.meltanix.bedding.beddings.ble.smartbed.fragment.adapter.SquarePagerAdapter
import com.meltanix.bedding.goGuild
import com.meltanix.bedding.goMusic
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.local.LocalDataManager

class MpeBedV5Activity : BaseSpeechActivity<Any>() {
    private lateinit var mBedControlFragment: MpeBedV5ControlFragment
    /**
     * Stays null until onServiceConnected runs, so every mMusicBinder?. call below is skipped
     * before then, while the animation still toggles.
     */
    var mMusicBinder: MusicService.MyBinder? = null
    var mMusicCon: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mMusicBinder = service as MusicService.MyBinder
            mMusicBinder?.getStatue()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    companion object {
        fun createIntent(cxt: Context): Intent = Intent(cxt, MpeBedV5Activity::class.java)
    }

    override fun createPresenter(): Any? = null

    override fun getLayoutId() = R.layout.activity_mpechair

    /**
     * Sends nothing unless both the binder and the user's phone are present. The two timers put
     * the info-list request at 500 ms and the time command at 1000 ms, so they go out in that
     * order.
     */
    override fun bleInit(mBinder: MainBleService.BleBinder?) {
        mBinder?.let {
            LocalDataManager.currentLoginUserInfo?.phone?.also { phone ->
                runOnUiThreadDelayed(500) {
                    mBinder.sendMessage(BleRequest.sendMGetInfoList())
                }
                runOnUiThreadDelayed(1000) {
                    mBinder.sendMessage(BleRequest.sendMTime("F1${HexUtils.userIdToHexString(phone)}"))
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        unbindService(mMusicCon)
        // Removes the same lambda instance that init registered. It is a single stored property,
        // so the removal matches the listener that was added.
        DownDataManager.getInstance().removeMusicChangedListener(mMusicChangedListeners)
    }

    /**
     * Only the third argument, the play state, is read. True starts the animation and false stops
     * it.
     */
    private val mMusicChangedListeners: (String, Int, Boolean, Boolean, String) -> Unit =
        { _, _, state, _, _ ->
            if (state) {
                findViewById<MusicTools>(R.id.musicTool).start()
            } else {
                findViewById<MusicTools>(R.id.musicTool).onCancel()
            }
        }

    /**
     * Resuming depends on isPlaying, which the pause branch records. If music was not playing when
     * paused, a later play request leaves it stopped.
     */
    override fun musicChange(play: Boolean) {
        if (play) {
            if (isPlaying) {
                mMusicBinder?.playMusic()
                findViewById<MusicTools>(R.id.musicTool).start()
            }
        } else {
            // Counts as not playing if the service has not connected yet.
            isPlaying = mMusicBinder?.isPlaying ?: false
            mMusicBinder?.pauseMusic()
            findViewById<MusicTools>(R.id.musicTool).onCancel()
        }
    }

    override fun init() {
        super.init()
        findViewById<TextView>(R.id.tv_title).text = "智能床三电机"
        bindService(MusicService.createIntent(this), mMusicCon, Context.BIND_AUTO_CREATE)
        DownDataManager.getInstance().addMusicChangedListener(mMusicChangedListeners)
        clickView(findViewById<FrameLayout>(R.id.flBack)) {
            finish()
        }
        clickView(findViewById<FrameLayout>(R.id.question)) {
            goGuild(BleType.MpeV3C1.status)
        }
        findViewById<MusicTools>(R.id.musicTool).setRoomEnterCallback {
            goMusic()
        }
        // The top bar is padded by the status bar height that transparentStatusBar returns, plus 4
        // dp at the bottom.
        val top = transparentStatusBar(this)
        findViewById<LinearLayout>(R.id.flTop).setPadding(0, top, 0, dp2px(4))

        mBedControlFragment = MpeBedV5ControlFragment.create()
        val tabs = arrayOf(
            getString(R.string.activity_smartbed_control)
        )
        findViewById<ViewPager>(R.id.viewPager).apply {
            adapter = SquarePagerAdapter(
                supportFragmentManager, arrayOf<Fragment>(
                    mBedControlFragment
                ), tabs
            )
        }
        // With one tab this sets the limit to 1, so the single fragment stays kept.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = tabs.size

    }

    override fun getRootView(): RelativeLayout = findViewById(R.id.root)

    /**
     * Relax and sleep-aid commands both play track "2", and the pregnant command plays "1". Any
     * other command pauses the music and stops the animation.
     */
    override fun handleMPEMusic(model: Byte) {
        super.handleMPEMusic(model)
        when (model) {
            BleRequest.MpeCom.TORELAX.com -> {
                mMusicBinder?.playMusic("2")
                findViewById<MusicTools>(R.id.musicTool).start()

            }

            BleRequest.MpeCom.TOPREGNANT.com -> {
                mMusicBinder?.playMusic("1")
                findViewById<MusicTools>(R.id.musicTool).start()
            }

            BleRequest.MpeCom.TOSLEEP_AID.com -> {
                mMusicBinder?.playMusic("2")
                findViewById<MusicTools>(R.id.musicTool).start()
            }

            else -> {
                mMusicBinder?.pauseMusic()
                findViewById<MusicTools>(R.id.musicTool).onCancel()
            }
        }
    }
}

/*
 * Hosts the chair control screen, a single control fragment in a view pager, and keeps music
 * playback in step with the chair's BLE mode messages. init binds to MusicService and registers a
 * music-change listener, and onDestroy undoes both. mMusicBinder stays null until the service
 * connects, so every playback call goes through it null-safely. handleMPEMusic and musicChange
 * start or pause the service, and musicTool's start/onCancel follows each of those calls. bleInit
 * sends two staggered requests once a BLE binder and a logged-in phone are available.
 */
package com.meltanix.bedding.beddings.ble.mpe

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.base.music.DownDataManager
import com.meltanix.bedding.beddings.base.music.MusicService
import com.meltanix.bedding.beddings.base.speech.BaseSpeechActivity
import com.meltanix.bedding.beddings.ble.mpe.chairfragment.MpeChairV1ControlFragment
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
import kotlinx.android.synthetic.main.activity_mpechair.*

class MpeChairV1Activity : BaseSpeechActivity<Any>() {
    // Assigned in init and used as the only page of the view pager.
    private lateinit var mBedControlFragment: MpeChairV1ControlFragment




    // Reverses init's bindService and listener registration, so the two methods must stay paired.
    override fun onDestroy() {
        super.onDestroy()
        unbindService(mMusicCon)
        DownDataManager.getInstance().removeMusicChangedListener(mMusicChangedListeners)
    }

    override fun init() {
        super.init()

        // Binding is asynchronous: mMusicBinder is still null right after this call.
        bindService(MusicService.createIntent(this), mMusicCon, Context.BIND_AUTO_CREATE)
        DownDataManager.getInstance().addMusicChangedListener(mMusicChangedListeners)

        // Without extras, bedType defaults to 1 and chairType to 0.
        bedType = intent.getIntExtra("bedType", 1)
        chairType = intent.getIntExtra("chairType", 0)
        // Only chairType 10 gets its own title; 9 and every other value share the same one.
        when (chairType) {
            9 -> {
                tv_title.text = "太空椅3.0.1"
            }
            10 -> {
                tv_title.text = "太空椅2.0.5"
            }

            else -> {
                tv_title.text = "太空椅3.0.1"
            }
        }

        clickView(flBack) {
            finish()
        }
        clickView(question) {
            goGuild(BleType.MpeV3C1.status)
        }

        musicTool.setRoomEnterCallback { goMusic() }
        val statusbarHeight = transparentStatusBar(this)
        val paddingTop = dp2px(4)//保证一个间隙
        // The top padding equals the status bar height, so the header sits below the transparent
        // status bar.
        flTop.setPadding(0, statusbarHeight, 0, paddingTop)

        mBedControlFragment = MpeChairV1ControlFragment.create()

        val title = arrayOf(getString(R.string.activity_smartbed_control))
        viewPager.adapter = SquarePagerAdapter(supportFragmentManager, arrayOf<Fragment>(mBedControlFragment), title)
        viewPager.offscreenPageLimit = 1
    }

    // Pausing records whether music was playing in isPlaying, and resuming plays only if that flag
    // is true. For example, if music was playing when paused, a later play=true resumes it; if
    // nothing was playing, it stays stopped.
    override fun musicChange(play: Boolean) {
        if (play) {
            if (isPlaying) {
                mMusicBinder?.playMusic()
                musicTool.start()
            }
        } else {
            // This must be read before pauseMusic below, or it would always record not playing.
            val playing = mMusicBinder?.isPlaying
            // The service may not be bound yet; a null binder counts as not playing.
            isPlaying = playing ?: false

            mMusicBinder?.pauseMusic()
            musicTool.onCancel()
        }
    }

    // TORELAX and TOSLEEP_AID both play track "2", TOPREGNANT plays "1", and any other mode byte
    // pauses.
    override fun handleMPEMusic(model: Byte) {
        super.handleMPEMusic(model)
        if (model == BleRequest.MpeCom.TORELAX.com) {
            mMusicBinder?.playMusic("2")
            musicTool.start()

        } else if (model == BleRequest.MpeCom.TOPREGNANT.com) {

            mMusicBinder?.playMusic("1")
            musicTool.start()

        } else if (model == BleRequest.MpeCom.TOSLEEP_AID.com) {

            mMusicBinder?.playMusic("2")
            musicTool.start()
        } else {

            mMusicBinder?.pauseMusic()
            musicTool.onCancel()
        }
    }

    override fun getRootView(): RelativeLayout = root


    override fun createPresenter(): Any? {

        return null
    }

    override fun getLayoutId(): Int = R.layout.activity_mpechair

    // Returns with nothing sent if the binder is null or no logged-in user has a phone. Otherwise
    // the info-list request goes at 500 ms and the time request at 1000 ms.
    override fun bleInit(mBinder: MainBleService.BleBinder?) {
        mBinder ?: return
        val phone = LocalDataManager.getCurrentLoginUserInfo()?.phone ?: return
        runOnUiThreadDelayed(500) {
            mBinder.sendMessage(BleRequest.sendMGetInfoList())
        }
        runOnUiThreadDelayed(1000) {
            // The payload is "F1" followed by the phone converted with HexUtils.userIdToHexString.
            mBinder.sendMessage(BleRequest.sendMTime("F1" + HexUtils.userIdToHexString(phone)))
        }
    }

    var mMusicBinder: MusicService.MyBinder? = null
    var mMusicCon: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Fetches the service's status as soon as the binder is available.
            mMusicBinder = service as MusicService.MyBinder
            mMusicBinder?.getStatue()

        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }

    }

    // Only the isPlaying argument is used; it drives the musicTool animation when DownDataManager
    // reports a music change.
    private var mMusicChangedListeners: (name: String, id: Int, isPlaying: Boolean, isSingle: Boolean, musicType: String) -> Unit = { _, _, playing, _, _ ->
        if (playing) {
            musicTool.start()
        } else {
            musicTool.onCancel()
        }
    }

    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, MpeChairV1Activity::class.java)
        }
    }

    var bedType = 1
    var chairType: Int = 0
}

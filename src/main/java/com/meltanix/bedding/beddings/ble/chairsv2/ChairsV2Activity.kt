/*
 * Runs a BLE chair control screen that turns button presses into lift, mode and shock commands,
 * and reflects bed state and music playback back onto the UI. In init it registers a bed-state
 * listener and a music listener, binds the music service, styles the title bar and wires every
 * control. In onDestroy it removes both listeners and unbinds the service. Bed updates are cached
 * in been, and the shock buttons read that cache to pick what to send. Music state arrives from
 * the bed, the download manager and the base class, and each source starts or cancels musicTool.
 */
package com.meltanix.bedding.beddings.ble.chairsv2

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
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
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.control.LongPressLayout
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.extend.b
import com.meltanix.pbase.extend.i

import kotlinx.android.synthetic.main.activity_chairs_v2.*

class ChairsV2Activity : BaseSpeechActivity<Any>() {

    companion object {
        /**
         * Returns an explicit intent for this screen, so callers can start it without knowing its
         * class.
         */
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, ChairsV2Activity::class.java)
        }
    }


    // Once a binder exists, it posts a request for the device info list to the UI thread 500 ms
    // later; a null binder sends nothing.
    override fun bleInit(mBinder: MainBleService.BleBinder?) {
        mBinder?.run {
            runOnUiThreadDelayed(500) { mBinder.sendMessage(BleRequest.sendMGetInfoList()) }
        }
    }

    override fun getRootView(): RelativeLayout {
        return root
    }

    // Stays null until the service connection completes, so the safe calls made through it do
    // nothing before then.
    var mMusicBinder: MusicService.MyBinder? = null
    var mMusicCon = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {

        }

        // The cast assumes the bound service is MusicService; getStatue is then called on the new
        // binder.
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mMusicBinder = service as MusicService.MyBinder
            mMusicBinder?.getStatue()
        }

    }

    // Reads shockSwitch as two bits, with bit 0 for head and bit 1 for foot. For example, 2
    // selects only the foot label and 3 selects both. Null or any value above 3 leaves both labels
    // as they were.
    private fun setUi(mpeBedBeen: MPEBedBeen?) {
        when (mpeBedBeen?.shockSwitch) {
            0.b -> {
                headShockTv.isSelected = false
                footShockTv.isSelected = false
            }
            1.b -> {
                headShockTv.isSelected = true
                footShockTv.isSelected = false
            }
            2.b -> {
                headShockTv.isSelected = false
                footShockTv.isSelected = true
            }
            3.b -> {
                headShockTv.isSelected = true
                footShockTv.isSelected = true
            }
        }
    }

    /**
     *音乐播放状态监听
     */
    private var mMusicChangedListeners: (String, Int, Boolean, Boolean, String) -> Unit =
        { _: String, _: Int, playing: Boolean, _: Boolean, _: String ->
            if (playing) {
                // Of the five callback arguments only the playing flag is read; true starts
                // musicTool and false cancels it.
                musicTool.start()
            } else {
                musicTool.onCancel()
            }
        }
    /**
     *床回调监听
     */
    private var mDataChangedListeners: (MPEBedBeen) -> Unit = { bed ->
        been = bed
        setUi(been)
        if (been!!.music_play_state == BleRequest.MUSIC_STATE_PAUSED) {
            // Each update is cached in been before the labels refresh. A paused state cancels
            // musicTool, a playing state starts it, and any other state leaves it unchanged.
            musicTool.onCancel()
        } else if (been!!.music_play_state == BleRequest.MUSIC_STATE_PLAYING) {
            musicTool.start()
        }
    }

    // Removes both listeners added in init, passing the same stored lambda instances so the
    // managers can find them, then unbinds the music connection.
    override fun onDestroy() {
        super.onDestroy()
        //移除床状态监听
        BleDataManager.getInstance().removeMPEDataChangedListener(mDataChangedListeners)
        //移除音乐播放
        unbindService(mMusicCon)
        DownDataManager.getInstance().removeMusicChangedListener(mMusicChangedListeners)
    }

    // Latest bed state from the BLE listener; it is null until the first update, and while it is
    // null the shock buttons send nothing.
    var been: MPEBedBeen? = null

    override fun init() {
        super.init()
        // Registered here and removed in onDestroy; until the first callback arrives, been stays
        // null.
        BleDataManager.getInstance().addMPEDataChangedListener(mDataChangedListeners)

        //启动并绑定在线音乐播放
        bindService(MusicService.createIntent(this), mMusicCon, Context.BIND_AUTO_CREATE)
        // Music changes from the download manager drive musicTool through mMusicChangedListeners.
        DownDataManager.getInstance().addMusicChangedListener(mMusicChangedListeners)


        // C2 and C3 hide the shock row, while C4 shows it. C3 and C4 also add a help icon that
        // opens the guide for their own type. Any other type keeps the layout's visibility and
        // gets no help action.
        when (BleDataManager.getInstance().type) {
            BleType.MpeV2C2.status -> {
                shockll.visibility = View.GONE
            }
            BleType.MpeV2C3.status -> {
                shockll.visibility = View.GONE
                // Icon-only action: the text is empty and the drawable carries the meaning.
                toolbarLayout.findViewById<TitleBar>(R.id.titleBar).addAction(object : TitleBar.Action {
                    override fun performAction(view: View?) {
                        this@ChairsV2Activity.goGuild(BleType.MpeV2C3.status)
                    }

                    override fun getDrawable(): Int {
                        return R.drawable.ic_question
                    }

                    override fun getText(): String {
                        return ""
                    }

                })
            }
            BleType.MpeV2C4.status -> {
                shockll.visibility = View.VISIBLE
                toolbarLayout.findViewById<TitleBar>(R.id.titleBar).addAction(object : TitleBar.Action {
                    override fun performAction(view: View?) {
                        this@ChairsV2Activity.goGuild(BleType.MpeV2C4.status)
                    }

                    override fun getDrawable(): Int {
                        return R.drawable.ic_question
                    }

                    override fun getText(): String {
                        return ""
                    }
                })


            }
        }
        // Each styling line looks the title bar up again by id; all of them act on the same view.
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).titleColor = ContextCompat.getColor(this, R.color.white)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setBackgroundColor(ContextCompat.getColor(this, R.color.btn_pp_normal))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).title = getString(R.string.activity_casual_bed)
        // Uses the height returned by transparentStatusBar so the title bar clears the status bar.
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).statusBarHeight = transparentStatusBar(this)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.icon_w_back)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftClickListener { finish() }

        // Opens the music screen in local mode only when the cached bed reports LOCAL_MUSIC. A
        // null been falls through to the online branch.
        musicTool.setRoomEnterCallback {
            if (been?.music_is_local == BleRequest.LOCAL_MUSIC) {
                goMusic(this,true)
            } else {
                goMusic(this, false)
            }

        }


        // Lift arguments are ordered head, leg, foot: an up button puts 1 in its own slot and a
        // down button puts 2. Every release sends 0, 0, 0, which clears all three slots.
        headUp.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                sendLongPress(1, 0, 0)
            }

            override fun upCallback() {
                sendLongPress(0, 0, 0)
            }
        })
        headUp.setOnClickListener {
        }

        headDown.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                sendLongPress(2, 0, 0)
            }

            override fun upCallback() {
                sendLongPress(0, 0, 0)
            }
        })

        // The middle buttons drive the second slot, which sendLongPress names leg.
        centerUp.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                sendLongPress(0, 1, 0)
            }

            override fun upCallback() {
                sendLongPress(0, 0, 0)
            }
        })
        centerDown.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                sendLongPress(0, 2, 0)
            }

            override fun upCallback() {
                sendLongPress(0, 0, 0)
            }
        })

        // The foot buttons drive the third slot in the same way.
        footUp.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                sendLongPress(0, 0, 1)
            }

            override fun upCallback() {
                sendLongPress(0, 0, 0)
            }
        })
        footDown.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                sendLongPress(0, 0, 2)
            }

            override fun upCallback() {
                sendLongPress(0, 0, 0)
            }
        })
        // A tap sends TOLIE and a long press sends RELIE, both with 0 as the second argument.
        clickView(lieMode) {
            mBinder?.sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOLIE.com, 0))
        }

        lieMode.setOnLongClickListener {
            mBinder?.sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RELIE.com, 0))
            // Returning true consumes the long press, so the tap command is not sent as well.
            true
        }

        // The casual mode pair works the same way: a tap sends TOCASUAL and a long press sends
        // RECASUAL.
        clickView(tvMode) {
            mBinder?.sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOCASUAL.com, 0))
        }

        tvMode.setOnLongClickListener {
            mBinder?.sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RECASUAL.com, 0))
            true
        }

        // If the head bit is set (1 or 3), it sends 2 in the head slot; otherwise it sends 1. For
        // example, shockSwitch 3 gives sendMShock(2, 0).
        clickView(headShock) {
            been?.let { bed ->
                val i = bed.shockSwitch.i
                when (i) {
                    1, 3 -> {
                        mBinder?.sendMessage(BleRequest.sendMShock(2, 0))
                    }
                    else -> {
                        mBinder?.sendMessage(BleRequest.sendMShock(1, 0))
                    }
                }
            }
        }
        // Same rule for the foot bit (2 or 3) in the second slot. For example, shockSwitch 1 gives
        // sendMShock(0, 1).
        clickView(footShock) {
            been?.let { bed ->
                val i = bed.shockSwitch.i
                when (i) {
                    2, 3 -> {
                        mBinder?.sendMessage(BleRequest.sendMShock(0, 2))
                    }
                    else -> {
                        mBinder?.sendMessage(BleRequest.sendMShock(0, 1))
                    }
                }
            }
        }
    }

    // On pause, it records in isPlaying whether the service was playing, then pauses. On play, it
    // resumes only if isPlaying is true, so music stopped before the pause stays stopped.
    override fun musicChange(play: Boolean) {
        //播放音乐
        if (play) {
            //这个界面播放音乐流程
            if (isPlaying) {
                mMusicBinder?.playMusic()
                musicTool.start()
            }
        } else {
            isPlaying = mMusicBinder?.isPlaying() ?: false
            mMusicBinder?.pauseMusic()
            musicTool.onCancel()
        }
    }

    // The base handler runs first. The MUSIC mode starts playback with "2", and any other mode
    // pauses the service and cancels musicTool.
    override fun handleMPEMusic(model: Byte) {
        super.handleMPEMusic(model)
        //播放音乐
        if (model == BleRequest.MpeCom.MUSIC.com) {
            mMusicBinder?.playMusic("2")
            musicTool.start()
        } else {
            mMusicBinder?.pauseMusic()
            musicTool.onCancel()
        }
    }

    // The fourth lift argument is always 0, and nothing is sent without a BLE binder.
    fun sendLongPress(head: Int, leg: Int, foot: Int) {
        mBinder?.apply {
            sendMessage(BleRequest.sendMLPLift(head,leg,foot,0))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_chairs_v2
    }

    // This screen uses no presenter, so it returns null.
    override fun createPresenter(): Any? {
        return null
    }
}

/*
 * Runs the control screen for a Bluetooth bed or chair. Status from BleDataManager is shown as
 * selected states on the shock, mode, timer and lamp views, and taps and long presses become
 * BleRequest messages sent through the BLE binder. init registers a device-status listener, binds
 * MusicService and registers a music listener, and onDestroy removes the same three, so the two
 * methods must stay paired. Each status update stores the latest snapshot in `been` and the awake
 * fields. The toggle clicks and the alarm shortcut read those values later. Mode items, device
 * status, speech and the music service all start or stop playback and the musicTool animation.
 */
package com.meltanix.bedding.beddings.ble.mpev2b_2

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.base.music.DownDataManager
import com.meltanix.bedding.beddings.base.music.MusicService
import com.meltanix.bedding.beddings.base.speech.BaseSpeechActivity
import com.meltanix.bedding.beddings.ble.mpe.adapter.BedV2ControlAdapter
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
import com.meltanix.pbase.extend.getScreenWidth
import com.meltanix.pbase.extend.b
import com.meltanix.pbase.extend.i
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.local.LocalDataManager

import kotlinx.android.synthetic.main.activity_mpebed_v2_2.*

class MpeV2BTwoActivity : BaseSpeechActivity<Any>() {
    // The awake hour, minute and week values are copied from every status update and passed
    // unchanged to mpeAwake. They stay 0 until the first update arrives.
    private var awakeMin: Byte = 0
    private var awakeHour: Byte = 0
    private var awakeWeek: Byte = 0
    // Read from the launch intent in init. It picks the title and guide type, and it is passed to
    // the mode adapter.
    private var isChair = false
    // Read from the "bedType" extra in init. Only a negative value shows the alarm entry, so the
    // default of 1 keeps it hidden.
    private var bedType = 1

    // Assigned in init. Reading it earlier throws UninitializedPropertyAccessException.
    lateinit var adapter: BedV2ControlAdapter
    // Does nothing unless the binder is non-null and the logged-in user has a phone. The info-list
    // request goes out after 500 ms and the time command after 1000 ms, so the delays keep the two
    // messages in order. The time payload is "F1" followed by HexUtils' hex form of the phone
    // value.
    override fun bleInit(mBinder: MainBleService.BleBinder?) {
        mBinder?.apply {
            LocalDataManager.getCurrentLoginUserInfo()?.phone?.let {
                runOnUiThreadDelayed(500L) {
                    this.sendMessage(BleRequest.sendMGetInfoList())
                }
                runOnUiThreadDelayed(1000L) {
                    this.sendMessage(BleRequest.sendMTime("F1" + HexUtils.userIdToHexString(it)))
                }
            }
        }

    }

    // The generic findViewById casts to LinearLayout, so the layout's root view must be that type
    // or a ClassCastException follows.
    override fun getRootView(): LinearLayout = findViewById(R.id.root)

    // Each block maps one status byte onto the selected state of an icon and its label. A null
    // bean, or a value outside 0..3, matches no branch, so those views keep their previous state.
    // The lamp is the exception: it is deselected for null.
    private fun setUi(been: MPEBedBeen?) {
        //判断电动脉冲按摩
        if (been?.shockSwitch == 0.b) {
            // shockSwitch works like two bits. 0 clears both sides, 1 selects head only, 2 selects
            // foot only and 3 selects both. For example, 2 gives the foot views selected and the
            // head views cleared.
            findViewById<ImageView>(R.id.headShockImg).isSelected = false
            findViewById<TextView>(R.id.headShockTv).isSelected = false
            findViewById<ImageView>(R.id.footShockImg).isSelected = false
            findViewById<TextView>(R.id.footShockTv).isSelected = false
        } else if (been?.shockSwitch == 1.b) {
            findViewById<ImageView>(R.id.headShockImg).isSelected = true
            findViewById<TextView>(R.id.headShockTv).isSelected = true
            findViewById<ImageView>(R.id.footShockImg).isSelected = false
            findViewById<TextView>(R.id.footShockTv).isSelected = false
        } else if (been?.shockSwitch == 2.b) {
            findViewById<ImageView>(R.id.headShockImg).isSelected = false
            findViewById<TextView>(R.id.headShockTv).isSelected = false
            findViewById<ImageView>(R.id.footShockImg).isSelected = true
            findViewById<TextView>(R.id.footShockTv).isSelected = true
        } else if (been?.shockSwitch == 3.b) {
            findViewById<ImageView>(R.id.headShockImg).isSelected = true
            findViewById<TextView>(R.id.headShockTv).isSelected = true
            findViewById<ImageView>(R.id.footShockImg).isSelected = true
            findViewById<TextView>(R.id.footShockTv).isSelected = true
        }
        //电动脉冲模式
        if (been?.shockMode == 0.b) {
            // shockMode 0 clears all three mode buttons. Values 1, 2 and 3 select mode1, mode2 and
            // mode3 one-to-one.
            findViewById<ImageView>(R.id.mode1Img).isSelected = false
            findViewById<ImageView>(R.id.mode2Img).isSelected = false
            findViewById<ImageView>(R.id.mode3Img).isSelected = false
            findViewById<TextView>(R.id.mode1Tv).isSelected = false
            findViewById<TextView>(R.id.mode2Tv).isSelected = false
            findViewById<TextView>(R.id.mode3Tv).isSelected = false
        } else if (been?.shockMode == 1.b) {
            findViewById<ImageView>(R.id.mode1Img).isSelected = true
            findViewById<ImageView>(R.id.mode2Img).isSelected = false
            findViewById<ImageView>(R.id.mode3Img).isSelected = false
            findViewById<TextView>(R.id.mode1Tv).isSelected = true
            findViewById<TextView>(R.id.mode2Tv).isSelected = false
            findViewById<TextView>(R.id.mode3Tv).isSelected = false
        } else if (been?.shockMode == 2.b) {
            findViewById<ImageView>(R.id.mode1Img).isSelected = false
            findViewById<ImageView>(R.id.mode2Img).isSelected = true
            findViewById<ImageView>(R.id.mode3Img).isSelected = false
            findViewById<TextView>(R.id.mode1Tv).isSelected = false
            findViewById<TextView>(R.id.mode2Tv).isSelected = true
            findViewById<TextView>(R.id.mode3Tv).isSelected = false
        } else if (been?.shockMode == 3.b) {
            findViewById<ImageView>(R.id.mode1Img).isSelected = false
            findViewById<ImageView>(R.id.mode2Img).isSelected = false
            findViewById<ImageView>(R.id.mode3Img).isSelected = true
            findViewById<TextView>(R.id.mode1Tv).isSelected = false
            findViewById<TextView>(R.id.mode2Tv).isSelected = false
            findViewById<TextView>(R.id.mode3Tv).isSelected = true
        }
        // pwm
        if (been?.shockSwitch == 0.b) {
            // This runs after the shockMode block, so with the shock switched off (0) the mode
            // buttons are cleared whatever shockMode says. A mode shows as selected only while a
            // shock side is on.
            findViewById<ImageView>(R.id.mode1Img).isSelected = false
            findViewById<ImageView>(R.id.mode2Img).isSelected = false
            findViewById<ImageView>(R.id.mode3Img).isSelected = false
            findViewById<TextView>(R.id.mode1Tv).isSelected = false
            findViewById<TextView>(R.id.mode2Tv).isSelected = false
            findViewById<TextView>(R.id.mode3Tv).isSelected = false
        }

        //电动脉冲时间
        if (been?.shockTime == 0.b) {
            // shockTime 1, 2 and 3 select the 10, 20 and 30 minute buttons, and 0 clears all
            // three. These are the same values the timer clicks send.
            findViewById<ImageView>(R.id.min10Img).isSelected = false
            findViewById<ImageView>(R.id.min20Img).isSelected = false
            findViewById<ImageView>(R.id.min30Img).isSelected = false
            findViewById<TextView>(R.id.min10Tv).isSelected = false
            findViewById<TextView>(R.id.min20Tv).isSelected = false
            findViewById<TextView>(R.id.min30Tv).isSelected = false
        } else if (been?.shockTime == 1.b) {
            findViewById<ImageView>(R.id.min10Img).isSelected = true
            findViewById<ImageView>(R.id.min20Img).isSelected = false
            findViewById<ImageView>(R.id.min30Img).isSelected = false
            findViewById<TextView>(R.id.min10Tv).isSelected = true
            findViewById<TextView>(R.id.min20Tv).isSelected = false
            findViewById<TextView>(R.id.min30Tv).isSelected = false
        } else if (been?.shockTime == 2.b) {
            findViewById<ImageView>(R.id.min10Img).isSelected = false
            findViewById<ImageView>(R.id.min20Img).isSelected = true
            findViewById<ImageView>(R.id.min30Img).isSelected = false
            findViewById<TextView>(R.id.min10Tv).isSelected = false
            findViewById<TextView>(R.id.min20Tv).isSelected = true
            findViewById<TextView>(R.id.min30Tv).isSelected = false
        } else if (been?.shockTime == 3.b) {
            findViewById<ImageView>(R.id.min10Img).isSelected = false
            findViewById<ImageView>(R.id.min20Img).isSelected = false
            findViewById<ImageView>(R.id.min30Img).isSelected = true
            findViewById<TextView>(R.id.min10Tv).isSelected = false
            findViewById<TextView>(R.id.min20Tv).isSelected = false
            findViewById<TextView>(R.id.min30Tv).isSelected = true
        }
        // The lamp is shown on only when lamSwitch is exactly 1. Any other value, or a null bean,
        // deselects it.
        findViewById<ImageView>(R.id.lampImg).isSelected = been?.lamSwitch == 1.b
        findViewById<TextView>(R.id.lampTv).isSelected = been?.lamSwitch == 1.b


    }

    // The latest device status, or null until the first update. While it is null, the shock and
    // lamp click handlers do nothing.
    var been: MPEBedBeen? = null
    var mMusicBinder: MusicService.MyBinder? = null
    // When the service connects, the binder is cast to MusicService.MyBinder and cached, and
    // getStatue is called on it.
    var mMusicCon: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mMusicBinder = service as MusicService.MyBinder
            mMusicBinder?.getStatue()
        }

        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    // Only isPlay is used. It starts or cancels the musicTool animation, and the track details are
    // ignored.
    private var mMusicChangedListeners = { name: String, stream: Int, isPlay: Boolean,
                                   isLoop: Boolean, mimeType: String ->
        if (isPlay) {
            musicTool.start()
        } else {
            musicTool.onCancel()
        }
    }

    // Runs for every status update. It stores the snapshot, redraws the UI and syncs musicTool:
    // only MUSIC_STATE_PLAYING starts it, while paused or any other state cancels it. It then
    // copies the awake fields for the alarm shortcut.
    private var mDataChangedListeners: (MPEBedBeen) -> Unit = {
        been = it
        setUi(been)
        if (been?.music_play_state == BleRequest.MUSIC_STATE_PAUSED) {
            musicTool.onCancel()
        } else if (been?.music_play_state == BleRequest.MUSIC_STATE_PLAYING) {
            musicTool.start()
        } else {
            musicTool.onCancel()
        }
        awakeMin = it.awake_minute
        awakeHour = it.awake_hour
        awakeWeek = it.awake_weeks

    }


    override fun init() {
        super.init()
        // These three registrations are undone in onDestroy. That only works because the same
        // listener instances are passed there.
        BleDataManager.getInstance().addMPEDataChangedListener(mDataChangedListeners)
        bindService(MusicService.createIntent(this), mMusicCon, Context.BIND_AUTO_CREATE)
        DownDataManager.getInstance().addMusicChangedListener(mMusicChangedListeners)


        // The guide type is chosen along with the title and captured by the help action below, so
        // it is fixed for the activity's life.
        var guideType = 0
        isChair = intent.getBooleanExtra("isChair", false)
        if (isChair) {
            toolbarLayout.findViewById<TitleBar>(R.id.titleBar).title = "太空椅2.0.2"
            guideType = BleType.MpeV2C21.status
        } else {
            toolbarLayout.findViewById<TitleBar>(R.id.titleBar).title = "智能床2.0.2"
            guideType = BleType.MpeV2B2.status
        }
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitleColor(
            ContextCompat.getColor(
                this,
                R.color.white
            )
        )
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.btn_pp_normal
            )
        )
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar)
            .setStatusBarHeight(transparentStatusBar())
        //换成自己的返回按钮图片
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.icon_w_back)
        // The back arrow only finishes the activity and sends nothing to the device.
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })


        // Help action with an icon and empty text. It opens the guide for the guideType chosen
        // above.
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).addAction(object : TitleBar.Action {
            override fun getDrawable(): Int = R.drawable.ic_question
            override fun getText(): String = ""

            override fun performAction(view: View?) {
              this@MpeV2BTwoActivity.goGuild(guideType)
            }

        })

        // A negative bedType shows the alarm entry. Zero or any positive value hides it.
        bedType = intent.getIntExtra("bedType", 1)
        if (bedType < 0) {
            alarmCkock.visibility = View.VISIBLE
        } else {
            alarmCkock.visibility = View.GONE
        }

        // Passes the last awake values received. Before any status update these are all 0.
        alarmCkock.setRoomEnterCallback {
            mpeAwake(awakeMin, awakeHour, awakeWeek)
        }
        // Opens the local music screen only when the device reports LOCAL_MUSIC. With no status
        // yet, `been` is null and the non-local screen opens.
        musicTool.setRoomEnterCallback {
            if (been?.music_is_local == BleRequest.LOCAL_MUSIC) {
                goMusic(true)
            } else {
                goMusic(false)
            }
        }

        // The mode items scroll horizontally. The adapter is given the screen width and the chair
        // flag.
        var manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.HORIZONTAL
        titleLayout.layoutManager = manager
        adapter = BedV2ControlAdapter(this, getScreenWidth(this),isChair)
        // Each item is identified by a hex string. "08" and "0F" start track "2", and any other
        // item pauses music. The first decoded byte is then sent as the mode with a second
        // argument of 0; for example, "0F" sends 0x0F. The music action runs before the command,
        // and both happen even if the BLE binder is null.
        adapter.setItemClickCallback {
            when (it) {
                "08" -> mMusicBinder?.playMusic("2")
                "0F" -> mMusicBinder?.playMusic("2")
                else -> mMusicBinder?.pauseMusic()
            }
            mBinder?.sendMessage(
                BleRequest.sendMMode(
                    HexUtils.toByteArray(it)[0], 0
                )
            )
        }
        // A long press sends the same mode command without touching the music service, then plays
        // sound 59.
        adapter.setItemLongClickCallback {
            mBinder?.sendMessage(
                BleRequest.sendMMode(
                    HexUtils.toByteArray(it)[0], 0
                )
            )
            playSound(59)
        }
        titleLayout.adapter = adapter

        //头部升
        headUp.setItemClickCall(object : LongPressLayout.ItemClick {
            // In the lift controls, each press-and-hold sends (head, leg, foot) codes and leg is
            // always 0. Head up sends head 1 and head down sends head 2. Releasing any control
            // sends 0,0,0, so movement lasts only while the control is held.
            override fun longPressCallback() {
                sendLongPress(1, 0, 0)
            }

            override fun upCallback() {
                sendLongPress(0, 0, 0)
            }
        })
        headDown.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                sendLongPress(2, 0, 0)
            }

            override fun upCallback() {
                sendLongPress(0, 0, 0)
            }
        })
        //脚部升
        footUp.setItemClickCall(object : LongPressLayout.ItemClick {
            // The foot controls use the third code in the same way: 1 for footUp and 2 for
            // footDown.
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
        // The "all" controls set head and foot together: 1,0,1 for up and 2,0,2 for down.
        allUp.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                sendLongPress(1, 0, 1)
            }

            override fun upCallback() {
                sendLongPress(0, 0, 0)
            }
        })
        allDown.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                sendLongPress(2, 0, 2)
            }

            override fun upCallback() {
                sendLongPress(0, 0, 0)
            }
        })

        //电动脉冲
        clickView(headShock) {
            // Toggles the head side based on the last status. If head is on (1 or 3) it sends
            // sendMShock(2, 0), otherwise sendMShock(1, 0). For example, shockSwitch 3 sends (2,
            // 0).
            been?.apply {
                if (shockSwitch.i == 1 || shockSwitch.i == 3) {
                    mBinder?.sendMessage(BleRequest.sendMShock(2, 0))
                } else {
                    mBinder?.sendMessage(BleRequest.sendMShock(1, 0))
                }
            }
        }
        // Sends 0 when the lamp is reported on (1) and 1 for any other value. The new state shows
        // only after the next status update.
        clickView(lamp) {
            been?.apply {
                if (lamSwitch.i == 1) {
                    mBinder?.sendMessage(BleRequest.sendMLam(0))
                } else {
                    mBinder?.sendMessage(BleRequest.sendMLam(1))
                }
            }
        }
        // Mirrors the head toggle on the second argument. Foot counts as on for 2 or 3; for
        // example, shockSwitch 1 sends (0, 1).
        clickView(footShock) {
            been?.apply {
                if (shockSwitch.i == 2 || shockSwitch.i == 3) {
                    mBinder?.sendMessage(BleRequest.sendMShock(0, 2))
                } else {
                    mBinder?.sendMessage(BleRequest.sendMShock(0, 1))
                }
            }
        }

        // The mode buttons send 0, 1 and 2 directly, with no check of `been`. They work even
        // before any status arrives.
        clickView(mode1) {
            mBinder?.sendMessage(BleRequest.sendMShockMode(0))
        }
        clickView(mode2) {
            mBinder?.sendMessage(BleRequest.sendMShockMode(1))
        }
        clickView(mode3) {
            mBinder?.sendMessage(BleRequest.sendMShockMode(2))
        }
        // The timer buttons send 1, 2 and 3. setUi maps these same values back to the 10, 20 and
        // 30 minute buttons.
        clickView(min10) {
            mBinder?.sendMessage(BleRequest.sendMShockTime(1))
        }
        clickView(min20) {
            mBinder?.sendMessage(BleRequest.sendMShockTime(2))
        }
        clickView(min30) {
            mBinder?.sendMessage(BleRequest.sendMShockTime(3))
        }
    }

    // Adds a fourth argument of 0 to every lift command. The call does nothing while the BLE
    // binder is null.
    fun sendLongPress(head: Int, leg: Int, foot: Int) {
        mBinder?.sendMessage(BleRequest.sendMLPLift(head, leg, foot, 0))
    }

    // Removes the listeners registered in init and unbinds the music service, so these must match
    // the calls in init.
    override fun onDestroy() {
        super.onDestroy()
        BleDataManager.getInstance().removeMPEDataChangedListener(mDataChangedListeners)
        unbindService(mMusicCon)
        DownDataManager.getInstance().removeMusicChangedListener(mMusicChangedListeners)
    }

    // On pause, this records whether the service was playing (false if the binder is missing),
    // then pauses. A later resume restarts playback only if that recorded flag is set.
    override fun musicChange(play: Boolean) {
        if (play) {
            if (isPlaying) {
                mMusicBinder?.playMusic()
                musicTool.start()
            }
        } else {
            isPlaying = mMusicBinder?.isPlaying ?: false
            mMusicBinder?.pauseMusic()
            musicTool.onCancel()
        }
    }

    // The relax and sleep-aid modes both start track "2" and the animation. Every other mode
    // pauses music and cancels the animation.
    override fun handleMPEMusic(model: Byte) {
        super.handleMPEMusic(model)
        if (model == BleRequest.MpeCom.TORELAX.com) {
            mMusicBinder?.playMusic("2")
            musicTool.start()
        } else if (model == BleRequest.MpeCom.TOSLEEP_AID.com) {
            mMusicBinder?.playMusic("2")
            musicTool.start()
        } else {
            mMusicBinder?.pauseMusic()
            musicTool.onCancel()
        }
    }

    // This screen has no presenter, so it returns null.
    override fun createPresenter(): Any? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mpebed_v2_2
    }

    // The intent carries no extras, so the screen opens with isChair false and bedType 1. That
    // means the bed title, the bed guide type and a hidden alarm entry.
    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, MpeV2BTwoActivity::class.java)
        }
    }
}

/*
 * Drives an MPE chair's controls over BLE and mirrors its reported state on screen. A listener
 * registered with BleDataManager in init (removed in onDestroyView) stores each pushed MPEBedBeen
 * in `been` and repaints the selection state through setUi. User input becomes BleRequest messages
 * sent through the hosting MpeChairActivity's mBinder. That input comes from long presses on six
 * LongPressLayouts, taps and long taps on items in a horizontal RecyclerView, and taps on the
 * shock, lamp, mode and time controls. The shock and lamp toggles read the last received `been` to
 * pick their command, so they send nothing until the first update arrives. onResume and onVisit
 * show or hide a child-lock cover from a remembered preference.
 */
package com.meltanix.bedding.beddings.ble.mpe.chairfragment

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.base.widget.AlarmTools
import com.meltanix.bedding.beddings.ble.mpe.MpeChairActivity
import com.meltanix.bedding.beddings.ble.mpe.adapter.BedControlAdapter
import com.meltanix.bedding.beddings.ble.mpe.dialog.BleComDialog
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.control.LongPressLayout
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.getB
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.getScreenWidth
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper

/**
 * Every send and music call casts `activity` to MpeChairActivity, so this fragment must be hosted
 * by that activity.
 */
class MpeChairControlFragment : BaseFragment<Any>() {
    private val TAG = javaClass.simpleName

    /**
     * Last state pushed by BleDataManager. It stays null until the first update, and while it is
     * null the head-shock, foot-shock and lamp taps do nothing.
     */
    var been: MPEBedBeen? = null
    /**
     * Assigned in init before being attached to the RecyclerView; reading it earlier throws.
     */
    lateinit var adapter: BedControlAdapter

    companion object {
        /**
         * Per-axis commands for sendLongPress. STOP is 0, so an axis passed 0 is told to stop:
         * sendLongPress(UP, 0, 0) moves the head and sends STOP for leg and foot.
         */
        const val STOP = 0  //停
        const val UP = 1  //上
        const val DOWN = 2 //下

        /**
         * Takes no arguments; all setup happens later in init.
         */
        fun create(): MpeChairControlFragment {
            return MpeChairControlFragment()
        }
    }

    /**
     * Held in one field so that the instance registered in init is the same one passed to
     * removeMPEDataChangedListener in onDestroyView.
     */
    private val mDataChangedListeners = { dat: MPEBedBeen ->
        been = dat
        setUi(been)
    }

    /**
     * Each `when` sets the selected flag of an icon and its label. A null `been`, or a value
     * outside the listed cases, matches no branch, and those views keep their previous state. For
     * shockSwitch, 1 selects head only, 2 foot only and 3 both; for example, 3 selects all four
     * shock views.
     */
    private fun setUi(been: MPEBedBeen?) {
        when (been?.shockSwitch) {   //震动马达开关状态
            0.getB() -> {
                mView.findViewById<ImageView>(R.id.headShockImg).isSelected = false
                mView.findViewById<TextView>(R.id.headShockTv).isSelected = false
                mView.findViewById<ImageView>(R.id.footShockImg).isSelected = false
                mView.findViewById<TextView>(R.id.footShockTv).isSelected = false
            }
            1.getB() -> {
                mView.findViewById<ImageView>(R.id.headShockImg).isSelected = true
                mView.findViewById<TextView>(R.id.headShockTv).isSelected = true
                mView.findViewById<ImageView>(R.id.footShockImg).isSelected = false
                mView.findViewById<TextView>(R.id.footShockTv).isSelected = false
            }
            2.getB() -> {
                mView.findViewById<ImageView>(R.id.headShockImg).isSelected = false
                mView.findViewById<TextView>(R.id.headShockTv).isSelected = false
                mView.findViewById<ImageView>(R.id.footShockImg).isSelected = true
                mView.findViewById<TextView>(R.id.footShockTv).isSelected = true
            }
            3.getB() -> {
                mView.findViewById<ImageView>(R.id.headShockImg).isSelected = true
                mView.findViewById<TextView>(R.id.headShockTv).isSelected = true
                mView.findViewById<ImageView>(R.id.footShockImg).isSelected = true
                mView.findViewById<TextView>(R.id.footShockTv).isSelected = true
            }
        }

        // Only 0 and 1 are handled; any other lamp value leaves the lamp views unchanged.
        when (been?.lamSwitch) {    //灯开关状态
            0.getB() -> {
                mView.findViewById<ImageView>(R.id.lampImg).isSelected = false
                mView.findViewById<TextView>(R.id.lampTv).isSelected = false
            }
            1.getB() -> {
                mView.findViewById<ImageView>(R.id.lampImg).isSelected = true
                mView.findViewById<TextView>(R.id.lampTv).isSelected = true
            }
        }

        // 0 clears all three mode highlights, while 1, 2 and 3 select mode1, mode2 and mode3
        // respectively.
        when (been?.shockMode) {   //模式选择
            0.getB() -> {
                mView.findViewById<ImageView>(R.id.mode1Img).isSelected = false
                mView.findViewById<ImageView>(R.id.mode2Img).isSelected = false
                mView.findViewById<ImageView>(R.id.mode3Img).isSelected = false
                mView.findViewById<TextView>(R.id.mode1Tv).isSelected = false
                mView.findViewById<TextView>(R.id.mode2Tv).isSelected = false
                mView.findViewById<TextView>(R.id.mode3Tv).isSelected = false
            }
            1.getB() -> {
                mView.findViewById<ImageView>(R.id.mode1Img).isSelected = true
                mView.findViewById<ImageView>(R.id.mode2Img).isSelected = false
                mView.findViewById<ImageView>(R.id.mode3Img).isSelected = false
                mView.findViewById<TextView>(R.id.mode1Tv).isSelected = true
                mView.findViewById<TextView>(R.id.mode2Tv).isSelected = false
                mView.findViewById<TextView>(R.id.mode3Tv).isSelected = false
            }
            2.getB() -> {
                mView.findViewById<ImageView>(R.id.mode1Img).isSelected = false
                mView.findViewById<ImageView>(R.id.mode2Img).isSelected = true
                mView.findViewById<ImageView>(R.id.mode3Img).isSelected = false
                mView.findViewById<TextView>(R.id.mode1Tv).isSelected = false
                mView.findViewById<TextView>(R.id.mode2Tv).isSelected = true
                mView.findViewById<TextView>(R.id.mode3Tv).isSelected = false
            }
            3.getB() -> {
                mView.findViewById<ImageView>(R.id.mode1Img).isSelected = false
                mView.findViewById<ImageView>(R.id.mode2Img).isSelected = false
                mView.findViewById<ImageView>(R.id.mode3Img).isSelected = true
                mView.findViewById<TextView>(R.id.mode1Tv).isSelected = false
                mView.findViewById<TextView>(R.id.mode2Tv).isSelected = false
                mView.findViewById<TextView>(R.id.mode3Tv).isSelected = true
            }
        }
        // This must run after the shockMode `when`, or that block would overwrite it. While shock
        // is off no mode is shown as active: shockSwitch 0 with shockMode 2 ends with every mode
        // view unselected.
        if (been?.shockSwitch == 0.getB()) {
            mView.findViewById<ImageView>(R.id.mode1Img).isSelected = false
            mView.findViewById<ImageView>(R.id.mode2Img).isSelected = false
            mView.findViewById<ImageView>(R.id.mode3Img).isSelected = false
            mView.findViewById<TextView>(R.id.mode1Tv).isSelected = false
            mView.findViewById<TextView>(R.id.mode2Tv).isSelected = false
            mView.findViewById<TextView>(R.id.mode3Tv).isSelected = false
        }

        // 1, 2 and 3 select min10, min20 and min30, the same values the time taps below send.
        when (been?.shockTime) {   //时间选择
            0.getB() -> {
                mView.findViewById<ImageView>(R.id.min10Img).isSelected = false
                mView.findViewById<ImageView>(R.id.min20Img).isSelected = false
                mView.findViewById<ImageView>(R.id.min30Img).isSelected = false
                mView.findViewById<TextView>(R.id.min10Tv).isSelected = false
                mView.findViewById<TextView>(R.id.min20Tv).isSelected = false
                mView.findViewById<TextView>(R.id.min30Tv).isSelected = false
            }
            1.getB() -> {
                mView.findViewById<ImageView>(R.id.min10Img).isSelected = true
                mView.findViewById<ImageView>(R.id.min20Img).isSelected = false
                mView.findViewById<ImageView>(R.id.min30Img).isSelected = false
                mView.findViewById<TextView>(R.id.min10Tv).isSelected = true
                mView.findViewById<TextView>(R.id.min20Tv).isSelected = false
                mView.findViewById<TextView>(R.id.min30Tv).isSelected = false
            }
            2.getB() -> {
                mView.findViewById<ImageView>(R.id.min10Img).isSelected = false
                mView.findViewById<ImageView>(R.id.min20Img).isSelected = true
                mView.findViewById<ImageView>(R.id.min30Img).isSelected = false
                mView.findViewById<TextView>(R.id.min10Tv).isSelected = false
                mView.findViewById<TextView>(R.id.min20Tv).isSelected = true
                mView.findViewById<TextView>(R.id.min30Tv).isSelected = false
            }
            3.getB() -> {
                mView.findViewById<ImageView>(R.id.min10Img).isSelected = false
                mView.findViewById<ImageView>(R.id.min20Img).isSelected = false
                mView.findViewById<ImageView>(R.id.min30Img).isSelected = true
                mView.findViewById<TextView>(R.id.min10Tv).isSelected = false
                mView.findViewById<TextView>(R.id.min20Tv).isSelected = false
                mView.findViewById<TextView>(R.id.min30Tv).isSelected = true
            }
        }
    }

    /**
     * Detaches the listener so that later updates no longer call setUi against a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        BleDataManager.getInstance().removeMPEDataChangedListener(mDataChangedListeners)
    }

    private var belldialog: BleComDialog? = null
    private var soundPool: SoundPool? = null
    override fun init() {
        // Needs an attached context; the `!!` throws if init runs while detached.
        belldialog = BleComDialog(context!!)

        BleDataManager.getInstance().addMPEDataChangedListener(mDataChangedListeners)


        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mView.findViewById<RecyclerView>(R.id.titleLayout).layoutManager = linearLayoutManager

        // The shared layout's alarm clock widget is hidden on this screen.
        mView.findViewById<AlarmTools>(R.id.alarmCkock).setVisibility(View.GONE)

        // Uses SoundPool.Builder with media attributes on API 21 and later, and the legacy stream
        // constructor before that. Both variants allow 16 simultaneous streams.
        soundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            SoundPool.Builder()
                    .setMaxStreams(16)
                    .setAudioAttributes(audioAttributes)
                    .build()
        } else {
            SoundPool(16, AudioManager.STREAM_MUSIC, 0)
        }
        // SoundPool loads samples asynchronously, so a playSound call made before loading finishes
        // may produce no sound.
        soundPool?.load(_mActivity, R.raw.ding, 1)

        // Holding the button sends UP on the head axis, and releasing sends STOP. Because STOP is
        // 0, every release in this block sends (0, 0, 0) and so stops all three axes.
        mView.findViewById<LongPressLayout>(R.id.headUp).setItemClickCall(object : LongPressLayout.ItemClick {
            override fun upCallback() {
                sendLongPress(STOP, 0, 0)
            }

            override fun longPressCallback() {
                sendLongPress(UP, 0, 0)
            }
        })
        // Attaches an empty click listener to headUp; only headUp gets one.
        mView.findViewById<LongPressLayout>(R.id.headUp).setOnClickListener {
        }
        mView.findViewById<LongPressLayout>(R.id.headDown).setItemClickCall(object : LongPressLayout.ItemClick {
            override fun upCallback() {
                sendLongPress(STOP, 0, 0)
            }

            override fun longPressCallback() {
                sendLongPress(DOWN, 0, 0)
            }
        })

        // Leg buttons drive the second argument of sendLongPress.
        mView.findViewById<LongPressLayout>(R.id.legUp).setItemClickCall(object : LongPressLayout.ItemClick {
            override fun upCallback() {
                sendLongPress(0, STOP, 0)
            }

            override fun longPressCallback() {
                sendLongPress(0, UP, 0)
            }
        })
        mView.findViewById<LongPressLayout>(R.id.legDown).setItemClickCall(object : LongPressLayout.ItemClick {
            override fun upCallback() {
                sendLongPress(0, STOP, 0)
            }

            override fun longPressCallback() {
                sendLongPress(0, DOWN, 0)
            }
        })

        // Foot buttons drive the third argument of sendLongPress.
        mView.findViewById<LongPressLayout>(R.id.footUp).setItemClickCall(object : LongPressLayout.ItemClick {
            override fun upCallback() {
                sendLongPress(0, 0, STOP)
            }

            override fun longPressCallback() {
                sendLongPress(0, 0, UP)
            }
        })
        mView.findViewById<LongPressLayout>(R.id.footDown).setItemClickCall(object : LongPressLayout.ItemClick {
            override fun upCallback() {
                sendLongPress(0, 0, STOP)
            }

            override fun longPressCallback() {
                sendLongPress(0, 0, DOWN)
            }
        })

        // The adapter receives the screen width in pixels as computed by getScreenWidth.
        val screenWidth = getScreenWidth(this)
        adapter = BedControlAdapter(context!!, screenWidth)
        // `it` is the item's hex string. Its first byte is sent as the mode, with 0x00 as the
        // second argument, and the string then selects a music or UI side effect. For example,
        // "0A" sends mode byte 0x0A and then plays "1", and any unlisted code pauses the music.
        adapter.setItemClickCallback {
            (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendMMode(HexUtils.toByteArray(it)[0], 0x00.getB()))
            when(it){
                "02"->{
                    // The inflation command is queued to go out 200 ms after the mode command
                    // rather than in the same moment. The music pause and the activity's
                    // handleMPEUi(5, 5) run immediately.
                    runOnUiThreadDelayed(200L) {
                        (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendMInflation(5, 5))
                    }
                    (activity as MpeChairActivity).mMusicBinder?.pauseMusic()
                    (activity as MpeChairActivity).handleMPEUi(5,5)
                }
                "08"->{
                    (activity as MpeChairActivity).mMusicBinder?.playMusic("2")
                }
                "0A"->{
                    (activity as MpeChairActivity).mMusicBinder?.playMusic("1")
                }
                "0F"->{
                    (activity as MpeChairActivity).mMusicBinder?.playMusic("2")
                }
                else->{
                    (activity as MpeChairActivity).mMusicBinder?.pauseMusic()
                }
            }
        }
        // A long tap sends the same mode command as a tap but leaves the music alone and plays the
        // loaded sound instead.
        adapter.setItemLongClickCallback {
            (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendMMode(HexUtils.toByteArray(it)[0], 0x00.getB()))
            playSound()
        }
        mView.findViewById<RecyclerView>(R.id.titleLayout).adapter = adapter

        // The head-shock command depends on the current state. If head shock is on (1 or 3), it
        // sends sendMShock(2, 0), and otherwise (1, 0). For example, shockSwitch 3 sends (2, 0).
        clickView(mView.findViewById<LinearLayout>(R.id.headShock)) { //floor头部震动
            been?.let {
                when (getI(it.shockSwitch)) {
                    1, 3 -> (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendMShock(2, 0))
                    else -> (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendMShock(1, 0))
                }
            }
        }
        // Sends 0 when the lamp reports 1, and sends 1 for any other value, including 0.
        clickView(mView.findViewById<LinearLayout>(R.id.lamp)) { //台灯
            been?.let {
                if (getI(it.lamSwitch) == 1)
                    (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendMLam(0))
                else
                    (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendMLam(1))
            }
        }
        // Mirrors the head handler on the second argument: 2 or 3 sends (0, 2), and any other
        // value sends (0, 1).
        clickView(mView.findViewById<LinearLayout>(R.id.footShock)) {   //floor 脚部震动
            been?.let {
                when (getI(it.shockSwitch)) {
                    2, 3 -> (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendMShock(0, 2))
                    else -> (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendMShock(0, 1))
                }
            }
        }
        // Mode and time taps do not read `been` and are sent even before any state has arrived.
        // The modes send 0, 1 and 2 for mode1 to mode3.
        clickView(mView.findViewById<LinearLayout>(R.id.mode1)) {   //震动模式
            (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendMShockMode(0))
        }

        clickView(mView.findViewById<LinearLayout>(R.id.mode2)) {
            (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendMShockMode(1))
        }
        clickView(mView.findViewById<LinearLayout>(R.id.mode3)) {
            (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendMShockMode(2))
        }
        // The times send 1, 2 and 3 for min10, min20 and min30.
        clickView(mView.findViewById<LinearLayout>(R.id.min10)) {   //震动时间
            (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendMShockTime(1))
        }

        clickView(mView.findViewById<LinearLayout>(R.id.min20)) {
            (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendMShockTime(2))
        }
        clickView(mView.findViewById<LinearLayout>(R.id.min30)) {
            (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendMShockTime(3))
        }
        // Opens the dialog only if it exists and is not already showing, so repeated taps do not
        // stack calls to show.
        clickView(mView.findViewById<ImageView>(R.id.blePlus)) {//添加蓝牙
            if (belldialog != null && !belldialog!!.isShowing)
                belldialog?.show()
        }
    }


    /**
     * The fourth argument to sendMLPLift is always 0 from this fragment. Each axis takes STOP, UP
     * or DOWN.
     */
    fun sendLongPress(head: Int, leg: Int, foot: Int) {
        (activity as MpeChairActivity)?.mBinder?.sendMessage(BleRequest.sendMLPLift(head, leg, foot, 0))
    }

    /**
     * Plays the sample with ID 1 at full left and right volume, priority 0, no loop and normal
     * rate 1f.
     */
    private fun playSound() {
        //        列表值播放
        soundPool?.play(1, 1f, 1f, 0, 0, 1f)
    }

    /**
     * 有儿童锁上锁状态
     */
    fun onVisit(visit: Boolean) {
        // The cover is shown only when `visit` is true and a remembered child mode exists with
        // isCheck true. In every other case the controls are shown.
        if (visit && SharepreferenceHelper.getRememberChildMode() != null) {
            // Throws if the remembered mode's isCheck is null.
            if (SharepreferenceHelper.getRememberChildMode()!!.isCheck!!) {
                mView.findViewById<TextView>(R.id.vagueBg).setVisibility(View.VISIBLE)
                mView.findViewById<RelativeLayout>(R.id.bedcontrlll).setVisibility(View.GONE)
            } else {
                mView.findViewById<TextView>(R.id.vagueBg).setVisibility(View.GONE)
                mView.findViewById<RelativeLayout>(R.id.bedcontrlll).setVisibility(View.VISIBLE)
            }
        } else {
            mView.findViewById<TextView>(R.id.vagueBg).setVisibility(View.GONE)
            mView.findViewById<RelativeLayout>(R.id.bedcontrlll).setVisibility(View.VISIBLE)
        }
    }

    /**
     * Reapplies the child-lock cover on every resume using the same preference test as onVisit,
     * but without a visibility flag.
     */
    override fun onResume() {
        super.onResume()
        if (SharepreferenceHelper.getRememberChildMode() != null) {
            if (SharepreferenceHelper.getRememberChildMode()!!.isCheck!!) {
                mView.findViewById<TextView>(R.id.vagueBg).setVisibility(View.VISIBLE)
                mView.findViewById<RelativeLayout>(R.id.bedcontrlll).setVisibility(View.GONE)
            } else {
                mView.findViewById<TextView>(R.id.vagueBg).setVisibility(View.GONE)
                mView.findViewById<RelativeLayout>(R.id.bedcontrlll).setVisibility(View.VISIBLE)
            }
        } else {
            mView.findViewById<TextView>(R.id.vagueBg).setVisibility(View.GONE)
            mView.findViewById<RelativeLayout>(R.id.bedcontrlll).setVisibility(View.VISIBLE)
        }
    }

    /**
     * This fragment uses no presenter.
     */
    override fun createPresenter(): Any? {
        return null
    }

    /**
     * The layout must contain every view ID looked up in this class; findViewById returns null
     * otherwise, and the code dereferences the results directly.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_mpechaircontrol
    }
}

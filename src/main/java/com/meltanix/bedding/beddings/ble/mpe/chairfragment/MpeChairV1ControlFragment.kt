/*
 * Mirrors the chair state reported over BLE onto selectable views, and sends user commands back
 * through the hosting activity's binder. A listener registered with BleDataManager in init
 * receives each MPEBedBeen. It stores the bean and its awake fields, then redraws the selection
 * state through setUi; onDestroyView unregisters that same listener. Touch handlers build
 * BleRequest messages: long-press layouts send lift commands and send STOP on release, list items
 * send mode bytes and drive music playback, and toggles read the last received bean to choose the
 * opposite state. onResume and onVisit use a stored child-mode setting to choose between showing
 * the control area and a covering view.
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
import com.meltanix.bedding.mpeAwake
import com.meltanix.bedding.beddings.base.widget.AlarmTools
import com.meltanix.bedding.beddings.ble.mpe.MpeChairV1Activity
import com.meltanix.bedding.beddings.ble.mpe.adapter.BedControlAdapter
import com.meltanix.bedding.beddings.ble.mpe.dialog.BleComDialog
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.control.LongPressLayout
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.getScreenWidth
import com.meltanix.pbase.extend.getB
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper

/**
 * Every command path casts activity to MpeChairV1Activity, so the fragment must be hosted by that
 * activity or each handler throws ClassCastException.
 */
class MpeChairV1ControlFragment : BaseFragment<Any>(){

    /**
     * STOP, UP and DOWN are per-axis direction codes for sendLongPress; because STOP is 0, a
     * literal 0 for the other axes means those axes do not move.
     */
    companion object {
        /**
         * Takes no arguments; all device state arrives later through the data listener.
         */
        fun create(): MpeChairV1ControlFragment {
            return MpeChairV1ControlFragment()
        }
        /**
         * 停止
         */
        const val STOP =0
        /**
         * 升
         */
        const val UP=1
        /**
         * 降
         */
        const val DOWN=2
    }
    /**
     * No presenter is used, so the base class receives null.
     */
    override fun createPresenter(): Any?=null

    override fun getLayoutId(): Int = R.layout.fragment_mpechaircontrol
    /**
     * Holds the last state pushed by BleDataManager; it stays null until the first update, and the
     * toggle handlers wrapped in been?.apply send nothing while it is null.
     */
    var been= null as MPEBedBeen?
    private val TAG = this.javaClass.simpleName
    /**
     * The awake minute, hour and weeks are copied from each update and passed to mpeAwake when the
     * alarm view's callback fires; before the first update they are 0.
     */
    private var awakeMin: Byte=0
    private var awakeHour: Byte=0
    private var awakeWeek: Byte = 0
    /**
     * Assigned near the end of init; reading it before init has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: BedControlAdapter
    /**
     * Created in init with a non-null context and shown by the blePlus button.
     */
    private var belldialog: BleComDialog? = null
    /**
     * Built in init and loaded with one sound; playSound plays sound ID 1, not the ID returned by
     * load.
     */
    private var soundPool: SoundPool? = null

    /**
     * Treats each byte field as a selector over a group of views, comparing it with getB(0..3). A
     * value that matches no branch, or a null bean, leaves the previous selection untouched. For
     * shockSwitch, 1 selects head only, 2 selects foot only and 3 selects both, so head is on for
     * 1 and 3 and foot is on for 2 and 3.
     */
    private fun setUi(been: MPEBedBeen?) {
        val headShock = been?.shockSwitch
        when (headShock) {
            getB(0) -> {
                requireView().findViewById<ImageView>(R.id.headShockImg).isSelected = false
                requireView().findViewById<TextView>(R.id.headShockTv).isSelected = false
                requireView().findViewById<ImageView>(R.id.footShockImg).isSelected = false
                requireView().findViewById<TextView>(R.id.footShockTv).isSelected = false
            }
            getB(1) -> {
                requireView().findViewById<ImageView>(R.id.headShockImg).isSelected = true
                requireView().findViewById<TextView>(R.id.headShockTv).isSelected = true
                requireView().findViewById<ImageView>(R.id.footShockImg).isSelected = false
                requireView().findViewById<TextView>(R.id.footShockTv).isSelected = false
            }
            getB(2) -> {
                requireView().findViewById<ImageView>(R.id.headShockImg).isSelected = false
                requireView().findViewById<TextView>(R.id.headShockTv).isSelected = false
                requireView().findViewById<ImageView>(R.id.footShockImg).isSelected = true
                requireView().findViewById<TextView>(R.id.footShockTv).isSelected = true
            }
            getB(3) -> {
                requireView().findViewById<ImageView>(R.id.headShockImg).isSelected = true
                requireView().findViewById<TextView>(R.id.headShockTv).isSelected = true
                requireView().findViewById<ImageView>(R.id.footShockImg).isSelected = true
                requireView().findViewById<TextView>(R.id.footShockTv).isSelected = true
            }
        }
        // Lamp views are selected only for 1; 0 clears them.
        val lamSwitch =been?.lamSwitch
        when (lamSwitch) {
            getB(0) -> {
                requireView().findViewById<ImageView>(R.id.lampImg).isSelected = false
                requireView().findViewById<TextView>(R.id.lampTv).isSelected = false
            }
            getB(1) -> {
                requireView().findViewById<ImageView>(R.id.lampImg).isSelected = true
                requireView().findViewById<TextView>(R.id.lampTv).isSelected = true
            }
        }
        // shockMode 1, 2 or 3 selects exactly one of the mode1 to mode3 views; 0 clears all three.
        val shockMode=been?.shockMode
        when (shockMode) {
            getB(0) -> {
                requireView().findViewById<ImageView>(R.id.mode1Img).isSelected = false
                requireView().findViewById<ImageView>(R.id.mode2Img).isSelected = false
                requireView().findViewById<ImageView>(R.id.mode3Img).isSelected = false
                requireView().findViewById<TextView>(R.id.mode1Tv).isSelected = false
                requireView().findViewById<TextView>(R.id.mode2Tv).isSelected = false
                requireView().findViewById<TextView>(R.id.mode3Tv).isSelected = false
            }
            getB(1) -> {
                requireView().findViewById<ImageView>(R.id.mode1Img).isSelected = true
                requireView().findViewById<ImageView>(R.id.mode2Img).isSelected = false
                requireView().findViewById<ImageView>(R.id.mode3Img).isSelected = false
                requireView().findViewById<TextView>(R.id.mode1Tv).isSelected = true
                requireView().findViewById<TextView>(R.id.mode2Tv).isSelected = false
                requireView().findViewById<TextView>(R.id.mode3Tv).isSelected = false
            }
            getB(2) -> {
                requireView().findViewById<ImageView>(R.id.mode1Img).isSelected = false
                requireView().findViewById<ImageView>(R.id.mode2Img).isSelected = true
                requireView().findViewById<ImageView>(R.id.mode3Img).isSelected = false
                requireView().findViewById<TextView>(R.id.mode1Tv).isSelected = false
                requireView().findViewById<TextView>(R.id.mode2Tv).isSelected = true
                requireView().findViewById<TextView>(R.id.mode3Tv).isSelected = false
            }
            getB(3) -> {
                requireView().findViewById<ImageView>(R.id.mode1Img).isSelected = false
                requireView().findViewById<ImageView>(R.id.mode2Img).isSelected = false
                requireView().findViewById<ImageView>(R.id.mode3Img).isSelected = true
                requireView().findViewById<TextView>(R.id.mode1Tv).isSelected = false
                requireView().findViewById<TextView>(R.id.mode2Tv).isSelected = false
                requireView().findViewById<TextView>(R.id.mode3Tv).isSelected = true
            }
        }
        // This must run after the shockMode block: when shockSwitch is 0, it clears the mode row
        // even if shockMode still names a mode.
        if (been?.shockSwitch == getB(0)) {
            requireView().findViewById<ImageView>(R.id.mode1Img).isSelected = false
            requireView().findViewById<ImageView>(R.id.mode2Img).isSelected = false
            requireView().findViewById<ImageView>(R.id.mode3Img).isSelected = false
            requireView().findViewById<TextView>(R.id.mode1Tv).isSelected = false
            requireView().findViewById<TextView>(R.id.mode2Tv).isSelected = false
            requireView().findViewById<TextView>(R.id.mode3Tv).isSelected = false
        }
        // shockTime 1, 2 and 3 select min10, min20 and min30, the same values the min buttons send
        // through sendMShockTime.
        val shockTime=been?.shockTime
        when (shockTime) {
            getB(0) -> {
                requireView().findViewById<ImageView>(R.id.min10Img).isSelected = false
                requireView().findViewById<ImageView>(R.id.min20Img).isSelected = false
                requireView().findViewById<ImageView>(R.id.min30Img).isSelected = false
                requireView().findViewById<TextView>(R.id.min10Tv).isSelected = false
                requireView().findViewById<TextView>(R.id.min20Tv).isSelected = false
                requireView().findViewById<TextView>(R.id.min30Tv).isSelected = false
            }
            getB(1) -> {
                requireView().findViewById<ImageView>(R.id.min10Img).isSelected = true
                requireView().findViewById<ImageView>(R.id.min20Img).isSelected = false
                requireView().findViewById<ImageView>(R.id.min30Img).isSelected = false
                requireView().findViewById<TextView>(R.id.min10Tv).isSelected = true
                requireView().findViewById<TextView>(R.id.min20Tv).isSelected = false
                requireView().findViewById<TextView>(R.id.min30Tv).isSelected = false
            }
            getB(2) -> {
                requireView().findViewById<ImageView>(R.id.min10Img).isSelected = false
                requireView().findViewById<ImageView>(R.id.min20Img).isSelected = true
                requireView().findViewById<ImageView>(R.id.min30Img).isSelected = false
                requireView().findViewById<TextView>(R.id.min10Tv).isSelected = false
                requireView().findViewById<TextView>(R.id.min20Tv).isSelected = true
                requireView().findViewById<TextView>(R.id.min30Tv).isSelected = false
            }
            getB(3) -> {
                requireView().findViewById<ImageView>(R.id.min10Img).isSelected = false
                requireView().findViewById<ImageView>(R.id.min20Img).isSelected = false
                requireView().findViewById<ImageView>(R.id.min30Img).isSelected = true
                requireView().findViewById<TextView>(R.id.min10Tv).isSelected = false
                requireView().findViewById<TextView>(R.id.min20Tv).isSelected = false
                requireView().findViewById<TextView>(R.id.min30Tv).isSelected = true
            }
        }
    }
    /**
     * Kept as one stored function value, so the reference removed in onDestroyView is the same one
     * added in init. Each call updates been before setUi, then refreshes the awake fields.
     */
    private val mDataChangedListeners: (been: MPEBedBeen) -> Unit =
        {
            this.been=it
            setUi(been)
            awakeMin =it.awake_minute
            awakeHour =it.awake_hour
            awakeWeek =it.awake_weeks
        }
    /**
     * Unregisters after the view is gone, so later updates no longer reach setUi, whose
     * requireView would throw without a view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        BleDataManager.getInstance().removeMPEDataChangedListener(mDataChangedListeners)
    }
    /**
     * Needs the fragment's view to exist, since every step uses requireView, and needs an attached
     * context, since context!! throws otherwise. It registers the listener before any handler is
     * wired, so toggles can read been as soon as updates arrive.
     */
    override fun init() {
        belldialog = BleComDialog(this.context!!)
        BleDataManager.getInstance().addMPEDataChangedListener(mDataChangedListeners)
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.titleLayout).layoutManager=manager
        // The alarm view is shown only when the activity's bedType is negative.
        if((activity as MpeChairV1Activity).bedType < 0 ){
            requireView().findViewById<AlarmTools>(R.id.alarmCkock).visibility=View.VISIBLE
        }else{
            requireView().findViewById<AlarmTools>(R.id.alarmCkock).visibility=View.GONE
        }
        // Reads the awake fields when the callback fires, so it passes the most recently received
        // values rather than those present during init.
        requireView().findViewById<AlarmTools>(R.id.alarmCkock).setRoomEnterCallback {
            mpeAwake(this,awakeMin, awakeHour, awakeWeek)
        }
        // Uses SoundPool.Builder with media attributes from Lollipop on, and the older constructor
        // below it; both allow up to 16 simultaneous streams.
        soundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val attributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            SoundPool.Builder().setMaxStreams(16).setAudioAttributes(attributes).build()
        } else {
            SoundPool(16, AudioManager.STREAM_MUSIC, 0)
        }
        soundPool?.load(_mActivity, R.raw.ding, 1)
        // Holding the button sends UP on the head axis. Releasing it sends (STOP, 0, 0), which
        // zeroes all three axes; every long-press button uses this same release call.
        requireView().findViewById<LongPressLayout>(R.id.headUp).setItemClickCall(object : LongPressLayout.ItemClick{
            override fun longPressCallback() {
                sendLongPress(UP,0,0)
            }
            override fun upCallback() {
                sendLongPress(STOP,0,0)

            }


        })
        requireView().findViewById<LongPressLayout>(R.id.headUp).setOnClickListener {
        }
        requireView().findViewById<LongPressLayout>(R.id.headDown).setItemClickCall(object : LongPressLayout.ItemClick{
            override fun longPressCallback() {
                sendLongPress(DOWN,0,0)
            }
            override fun upCallback() {
                sendLongPress(STOP,0,0)
            }

        })
        // Leg buttons drive the second argument of sendLongPress, and foot buttons drive the
        // third.
        requireView().findViewById<LongPressLayout>(R.id.legUp).setItemClickCall(object : LongPressLayout.ItemClick{
            override fun longPressCallback() {
                sendLongPress(0,UP,0)
            }
            override fun upCallback() {
                sendLongPress(STOP,0,0)

            }

        })
        requireView().findViewById<LongPressLayout>(R.id.legDown).setItemClickCall(object : LongPressLayout.ItemClick{
            override fun longPressCallback() {
                sendLongPress(0,DOWN,0)
            }
            override fun upCallback() {
                sendLongPress(STOP,0,0)
            }

        })
        requireView().findViewById<LongPressLayout>(R.id.footUp).setItemClickCall(object : LongPressLayout.ItemClick{
            override fun longPressCallback() {
                sendLongPress(0,0,UP)
            }
            override fun upCallback() {
                sendLongPress(STOP,0,0)
            }

        })
        requireView().findViewById<LongPressLayout>(R.id.footDown).setItemClickCall(object : LongPressLayout.ItemClick{
            override fun longPressCallback() {
                sendLongPress(0,0,DOWN)
            }
            override fun upCallback() {
                sendLongPress(STOP,0,0)

            }

        })
        // This local adapter shadows the field until it is assigned to the field below.
        val screenWidth = getScreenWidth(this)
        val adapter = BedControlAdapter(this.context!!,screenWidth)
        // The item value is a hex string. Its first byte from HexUtils.toByteArray is sent as the
        // mode, with 0 as the second argument. Then "0A" plays track "1", "08" and "0F" play "2",
        // and any other value pauses music. With a null mMusicBinder nothing plays, but the mode
        // is still sent if mBinder exists.
        adapter.setItemClickCallback {
            (this.activity as MpeChairV1Activity).mBinder?.sendMessage(BleRequest.sendMMode(HexUtils.toByteArray(it)[ 0],0))
            when(it){
                "0A"->{
                    (this.activity as MpeChairV1Activity).mMusicBinder?.playMusic("1")
                }
                "08"->{
                    (this.activity as MpeChairV1Activity).mMusicBinder?.playMusic("2")
                }
                "0F"->{
                    (this.activity as MpeChairV1Activity).mMusicBinder?.playMusic("2")
                }
                else->{
                    (this.activity as MpeChairV1Activity).mMusicBinder?.pauseMusic()
                }
            }

        }
        // A long click sends the same mode command but leaves music alone, and plays the ding
        // instead.
        adapter.setItemLongClickCallback {
            (this.activity as MpeChairV1Activity).mBinder?.sendMessage(BleRequest.sendMMode(HexUtils.toByteArray(it)[ 0],0))

            playSound()
        }
        // Fills the lateinit field before the RecyclerView receives the adapter.
        this.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.titleLayout).adapter = this.adapter
        // Toggles the head bit from the last state: shockSwitch 1 or 3 sends sendMShock(2, 0), and
        // any other value, 0 or 2, sends (1, 0). For example, 3 leads to (2, 0).
        clickView(requireView().findViewById<LinearLayout>(R.id.headShock)) {
            been?.apply {
                val shockSwitch = getI(this.shockSwitch)
                when {
                    shockSwitch == 1 ||shockSwitch == 3 -> (activity as MpeChairV1Activity).mBinder?.sendMessage(BleRequest.sendMShock(2,0))
                    else -> (activity as MpeChairV1Activity).mBinder?.sendMessage(BleRequest.sendMShock(1,0))
                }
            }
        }
        // Sends 0 only when lamSwitch reads 1; any other value, including 0, sends 1.
        clickView(requireView().findViewById<LinearLayout>(R.id.lamp)) {
            been?.apply {
                when {
                    getI(this.lamSwitch) == 1 -> (activity as MpeChairV1Activity).mBinder?.sendMessage(BleRequest.sendMLam(0))
                    else -> (activity as MpeChairV1Activity).mBinder?.sendMessage(BleRequest.sendMLam(1))
                }
            }
        }
        // Mirror of the head toggle on the second argument: shockSwitch 2 or 3 sends (0, 2),
        // anything else sends (0, 1).
        clickView(requireView().findViewById<LinearLayout>(R.id.footShock)) {
            been?.apply {
                val shockSwitch = getI(this.shockSwitch)
                when {
                    shockSwitch == 2 ||shockSwitch == 3 -> (activity as MpeChairV1Activity).mBinder?.sendMessage(BleRequest.sendMShock(0,2))
                    else -> (activity as MpeChairV1Activity).mBinder?.sendMessage(BleRequest.sendMShock(0,1))
                }
            }
        }
        // The mode buttons send 0, 1 and 2 through sendMShockMode, independent of the current
        // bean.
        clickView(requireView().findViewById<LinearLayout>(R.id.mode1)) {
            (activity as MpeChairV1Activity).mBinder?.sendMessage(BleRequest.sendMShockMode(0))
        }
        clickView(requireView().findViewById<LinearLayout>(R.id.mode2)) {
            (activity as MpeChairV1Activity).mBinder?.sendMessage(BleRequest.sendMShockMode(1))
        }
        clickView(requireView().findViewById<LinearLayout>(R.id.mode3)) {
            (activity as MpeChairV1Activity).mBinder?.sendMessage(BleRequest.sendMShockMode(2))

        }
        // The time buttons send 1, 2 and 3 regardless of the current state, with no toggle logic.
        clickView(requireView().findViewById<LinearLayout>(R.id.min10)) {
            (activity as MpeChairV1Activity).mBinder?.sendMessage(BleRequest.sendMShockTime(1))

        }
        clickView(requireView().findViewById<LinearLayout>(R.id.min20)) {
            (activity as MpeChairV1Activity).mBinder?.sendMessage(
                BleRequest.sendMShockTime(2)
            )
        }
        clickView(requireView().findViewById<LinearLayout>(R.id.min30)) {
            (activity as MpeChairV1Activity).mBinder?.sendMessage(
                BleRequest.sendMShockTime(3)
            )
        }

        // Shows the dialog only when it exists and is not already showing, so repeated taps do not
        // call show again.
        clickView(requireView().findViewById<ImageView>(R.id.blePlus)) {
            if (belldialog != null && belldialog?.isShowing()==false) {
                belldialog?.show()
            }

        }
    }

    /**
     * 长按
     * @param head Int 头部
     * @param leg Int 腿部
     * @param foot Int 脚部
     */
    fun sendLongPress(head:Int,leg:Int,foot:Int){
        (activity as MpeChairV1Activity).mBinder?.sendMessage(BleRequest.sendMLPLift(head,leg,foot,0))

    }
    /**
     * Plays sound ID 1 at full left and right volume, priority 0, no loop and normal rate; nothing
     * happens before init has built the pool.
     */
    private fun playSound() {
        if (soundPool != null) {
            soundPool!!.play(1, 1f, 1f, 0, 0, 1f)
        }
    }
    /**
     * Covers the controls only when visit is true and the stored child mode has isCheck set; visit
     * false, no stored setting or isCheck false all show the controls. isCheck!! throws if the
     * stored object exists but isCheck is null, and requireView requires the view to exist.
     */
    fun onVisit(visit: Boolean) {
        if (visit && SharepreferenceHelper.getRememberChildMode() != null) {
            if (SharepreferenceHelper.getRememberChildMode()?.isCheck!!){
                requireView().findViewById<TextView>(R.id.vagueBg).visibility=View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.bedcontrlll).visibility=View.GONE
            }else{
                requireView().findViewById<TextView>(R.id.vagueBg).visibility=View.GONE
                requireView().findViewById<RelativeLayout>(R.id.bedcontrlll).visibility=View.VISIBLE
            }
        }else{
            requireView().findViewById<TextView>(R.id.vagueBg).visibility=View.GONE
            requireView().findViewById<RelativeLayout>(R.id.bedcontrlll).visibility=View.VISIBLE
        }

    }

    /**
     * Applies the same child-mode rule as onVisit but without the visit flag, so the controls are
     * covered whenever the stored setting has isCheck set.
     */
    override fun onResume() {
        super.onResume()
        if (SharepreferenceHelper.getRememberChildMode() != null) {
            if (SharepreferenceHelper.getRememberChildMode()?.isCheck!!){
                requireView().findViewById<TextView>(R.id.vagueBg).visibility=View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.bedcontrlll).visibility=View.GONE
            }else{
                requireView().findViewById<TextView>(R.id.vagueBg).visibility=View.GONE
                requireView().findViewById<RelativeLayout>(R.id.bedcontrlll).visibility=View.VISIBLE
            }
        }else{
            requireView().findViewById<TextView>(R.id.vagueBg).visibility=View.GONE
            requireView().findViewById<RelativeLayout>(R.id.bedcontrlll).visibility=View.VISIBLE
        }
    }
}

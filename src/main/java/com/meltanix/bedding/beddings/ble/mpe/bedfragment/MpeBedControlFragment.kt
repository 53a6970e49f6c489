/*
 * Shows the state of an MPE bed and sends its control commands over Bluetooth Low Energy, and it
 * also drives music playback. BleDataManager pushes each MPEBedBeen into mDataChangedListeners,
 * which caches it in been and type and calls setUi to highlight the matching controls. Taps and
 * long presses build requests with BleRequest and send them through the host MpeBedActivity's
 * mBinder, while music goes through its mMusicBinder. On double beds, lra picks which side a
 * command drives. init must run first to register the listeners and wire the views, and
 * onDestroyView removes the same listener instances.
 */
package com.meltanix.bedding.beddings.ble.mpe.bedfragment

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.meltanix.bedding.R
import com.meltanix.bedding.goMusic
import com.meltanix.bedding.beddings.base.music.DownDataManager
import com.meltanix.bedding.beddings.ble.mpe.MpeBedActivity
import com.meltanix.bedding.beddings.ble.mpe.adapter.BedControlAdapter
import com.meltanix.bedding.beddings.ble.mpe.dialog.BellDialog
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.control.LongPressLayout
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.BleRequest.sendMLPLift
import com.meltanix.pbase.bleservice.base.BleRequest.sendMLam
import com.meltanix.pbase.bleservice.base.BleRequest.sendMMode
import com.meltanix.pbase.bleservice.base.BleRequest.sendMShock
import com.meltanix.pbase.bleservice.base.BleRequest.sendMShockMode
import com.meltanix.pbase.bleservice.base.BleRequest.sendMShockTime
import com.meltanix.pbase.bleservice.been.BedType
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.b
import com.meltanix.pbase.extend.i
import com.meltanix.pbase.extend.s
import com.meltanix.pbase.extend.getScreenWidth
import com.meltanix.pbase.extend.utils.HexUtils.toByteArray
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper
import kotlinx.android.synthetic.main.fragment_mpebedcontrol.*
import kotlinx.android.synthetic.main.fragment_mpebedcontrol.view.*

class MpeBedControlFragment : BaseFragment<Any>() {
    private val TAG = javaClass.simpleName
    // Latest device update, or null before the first one arrives.
    var been: MPEBedBeen? = null
    // A BedType status that picks the command layout for long presses and setMode. It starts as
    // SINGLE, so commands drive one side only until an update replaces it.
    var type: Int?=BedType.SINGLE.status
    // Side choice from checkLayout, read only when type is DOUBLE. By the sendLongPress argument
    // order, 0 drives the left pair, 1 the right pair and 2 both. Any other value sends nothing.
    var lra:Int?=0
    private var belldialog: BellDialog? = null
    private var soundPool: SoundPool? = null
    // Assigned in init; reading it before init throws.
    lateinit var adapter: BedControlAdapter
    override fun getLayoutId(): Int = R.layout.fragment_mpebedcontrol

    override fun createPresenter(): Any? = null

    // Every device update replaces the cached been and type and shows it. Click handlers read the
    // switch states from this cache, so they do nothing until the first update has arrived.
    private var mDataChangedListeners: (MPEBedBeen) -> Unit = { status ->
        been = status
        type = been?.run{type.i}
        setUi(been)
        if (type!=BedType.DOUBLE.status){
            // Only DOUBLE beds show the side picker. INVISIBLE keeps its layout space, and lra
            // keeps its last value while the picker is hidden.
            checkLayout.visibility = View.INVISIBLE
        }else{
            checkLayout.visibility = View.VISIBLE
        }
    }

    // Each update sets the play/pause icon from isPlaying and writes a prefix plus the track name.
    // id, isSingle and musicType are not used here.
    private var mMusicChangedListeners: (musicName: String, id: Int, isPlaying: Boolean, isSingle: Boolean, musicType:String) -> Unit =
            { musicName, _, isPlaying, _, _ ->
        if (isPlaying) view!!.play.setBackgroundResource(R.drawable.ic_mus_pause) else view!!.play.setBackgroundResource(
            R.drawable.ic_mus_play
        )
        view!!.musicName.text = "\u6b63\u5728\u64ad\u653e\uff1a" + musicName

    }
    // Highlights each switch group from one device update. Each group is handled by its own when,
    // so a null been or a value outside 0 to 3 leaves that group's selection as it was. For
    // example, shockSwitch 2 selects only the foot vibration image and text.
    fun setUi(been: MPEBedBeen?){
        when (been?.shockSwitch) {
            0.b ->{//左右都关

            view!!.headShockImg.isSelected = false
            view!!.headShockTv.isSelected = false
            view!!.footShockImg.isSelected = false
            view!!.footShockTv.isSelected = false

            }
            1.b ->{//只开头部震动

                view!!.headShockImg.isSelected = true
                view!!.headShockTv.isSelected = true
                view!!.footShockImg.isSelected = false
                view!!.footShockTv.isSelected = false

            }
            2.b ->{//只开脚部震动

                view!!.headShockImg.isSelected = false
                view!!.headShockTv.isSelected = false
                view!!.footShockImg.isSelected = true
                view!!.footShockTv.isSelected = true

            }
            3.b ->{//左右都开

                view!!.headShockImg.isSelected = true
                view!!.headShockTv.isSelected = true
                view!!.footShockImg.isSelected = true
                view!!.footShockTv.isSelected = true

            }
        }
        // Lamp state: 0 clears the lamp highlight and 1 sets it.
        when (been?.lamSwitch) {
            0.b ->{//关

            view!!.lampImg.isSelected = false
            view!!.lampTv.isSelected = false

            }
            1.b ->{//开

                view!!.lampImg.isSelected = true
                view!!.lampTv.isSelected = true

            }
        }
        // Exactly one of the three mode buttons is selected for values 1 to 3, and 0 clears them
        // all.
        when (been?.shockMode) {
            0.b ->{//关

            view!!.mode1Img.isSelected = false
            view!!.mode2Img.isSelected = false
            view!!.mode3Img.isSelected = false
            view!!.mode1Tv.isSelected = false
            view!!.mode2Tv.isSelected = false
            view!!.mode3Tv.isSelected = false

            }
            1.b ->{

                view!!.mode1Img.isSelected = true
                view!!.mode2Img.isSelected = false
                view!!.mode3Img.isSelected = false
                view!!.mode1Tv.isSelected = true
                view!!.mode2Tv.isSelected = false
                view!!.mode3Tv.isSelected = false

            }
            2.b ->{

                view!!.mode1Img.isSelected = false
                view!!.mode2Img.isSelected = true
                view!!.mode3Img.isSelected = false
                view!!.mode1Tv.isSelected = false
                view!!.mode2Tv.isSelected = true
                view!!.mode3Tv.isSelected = false
            }
            3.b ->{

                view!!.mode1Img.isSelected = false
                view!!.mode2Img.isSelected = false
                view!!.mode3Img.isSelected = true
                view!!.mode1Tv.isSelected = false
                view!!.mode2Tv.isSelected = false
                view!!.mode3Tv.isSelected = true
            }
        }
        // Timer highlight: 1, 2 and 3 select min10, min20 and min30 respectively, and 0 clears all
        // three.
        when (been?.shockTime) {
            0.b ->{//关

            view!!.min10Img.isSelected = false
            view!!.min20Img.isSelected = false
            view!!.min30Img.isSelected = false
            view!!.min10Tv.isSelected = false
            view!!.min20Tv.isSelected = false
            view!!.min30Tv.isSelected = false

            }
            1.b ->{

                view!!.min10Img.isSelected = true
                view!!.min20Img.isSelected = false
                view!!.min30Img.isSelected = false
                view!!.min10Tv.isSelected = true
                view!!.min20Tv.isSelected = false
                view!!.min30Tv.isSelected = false

            }
            2.b ->{

                view!!.min10Img.isSelected = false
                view!!.min20Img.isSelected = true
                view!!.min30Img.isSelected = false
                view!!.min10Tv.isSelected = false
                view!!.min20Tv.isSelected = true
                view!!.min30Tv.isSelected = false
            }
            3.b ->{

                view!!.min10Img.isSelected = false
                view!!.min20Img.isSelected = false
                view!!.min30Img.isSelected = true
                view!!.min10Tv.isSelected = false
                view!!.min20Tv.isSelected = false
                view!!.min30Tv.isSelected = true
            }
        }
    }
    // Removes the exact lambda instances that init added, so the managers stop calling into a
    // fragment whose views are gone.
    override fun onDestroyView() {
        super.onDestroyView()
        BleDataManager.getInstance().removeMPEDataChangedListener(mDataChangedListeners)
        DownDataManager.getInstance().removeMusicChangedListener(mMusicChangedListeners)
    }

    override fun init() {
        // Both listeners touch the view, so they are registered here, inside init, and removed in
        // onDestroyView.
        BleDataManager.getInstance().addMPEDataChangedListener(mDataChangedListeners)
        DownDataManager.getInstance().addMusicChangedListener(mMusicChangedListeners)
        belldialog = BellDialog(context!!)
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = (LinearLayoutManager.HORIZONTAL)
        titleLayout.layoutManager = linearLayoutManager

        // API 21 and later build the pool with media usage attributes, and older versions use the
        // stream-type constructor. Either way, up to 16 sounds can play at once.
        soundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val attrs = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            SoundPool.Builder().setMaxStreams(16).setAudioAttributes(attrs).build()
        } else {
            SoundPool(16, AudioManager.STREAM_MUSIC, 0)
        }
        // playSound later plays sound ID 1, which it expects to be this ding.
        soundPool?.load(_mActivity, R.raw.ding, 1)

        // Each arrow sends (leftHead, leftFoot, rightHead, rightFoot) on long press, where 1 means
        // up and 2 means down, matching UP and DOWN below. Releasing sends all zeros, matching
        // STOP. For example, with type DOUBLE and lra 1, holding headUp sends (0,0,1,0).
        headUp.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                when (type) {
                    // A bed type outside these three cases sends nothing on long press.
                    BedType.SINGLE.status->{
                        sendLongPress(1,0,0,0)
                    }
                    BedType.DOUBLE.status->{
                        when (lra) {
                            0->sendLongPress(1,0,0,0)
                            1->sendLongPress(0,0,1,0)
                            2->sendLongPress(1,0,1,0)
                        }
                    }
                    BedType.DOUBLE_SYN.status->{
                        sendLongPress(1,0,1,0)
                    }
                }
            }

            // Release stops every motor on both sides, whatever the press started.
            override fun upCallback() {
                sendLongPress(0,0,0,0)
            }

        })
        // Same side selection as headUp, with 2 in the head slots to lower them.
        headDown.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                when (type) {
                    BedType.SINGLE.status->{
                        sendLongPress(2,0,0,0)
                    }
                    BedType.DOUBLE.status->{
                        when (lra) {
                            0->sendLongPress(2,0,0,0)
                            1->sendLongPress(0,0,2,0)
                            2->sendLongPress(2,0,2,0)
                        }
                    }
                    BedType.DOUBLE_SYN.status->{
                        sendLongPress(2,0,2,0)
                    }
                }
            }

            override fun upCallback() {
                sendLongPress(0,0,0,0)
            }

        })
        // Same side selection, moving the foot slots up.
        footUp.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                when (type) {
                    BedType.SINGLE.status->{
                        sendLongPress(0,1,0,0)
                    }
                    BedType.DOUBLE.status->{
                        when (lra) {
                            0->sendLongPress(0,1,0,0)
                            1->sendLongPress(0,0,0,1)
                            2->sendLongPress(0,1,0,1)
                        }
                    }
                    BedType.DOUBLE_SYN.status->{
                        sendLongPress(0,1,0,1)
                    }
                }
            }

            override fun upCallback() {
                sendLongPress(0,0,0,0)
            }
        })
        // Same side selection, moving the foot slots down.
        footDown.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                when (type) {
                    BedType.SINGLE.status->{
                        sendLongPress(0,2,0,0)
                    }
                    BedType.DOUBLE.status->{
                        when (lra) {
                            0->sendLongPress(0,2,0,0)
                            1->sendLongPress(0,0,0,2)
                            2->sendLongPress(0,2,0,2)
                        }
                    }
                    BedType.DOUBLE_SYN.status->{
                        sendLongPress(0,2,0,2)
                    }
                }
            }

            override fun upCallback() {
                sendLongPress(0,0,0,0)
            }
        })
        // Moves head and foot together, so both slots of each chosen side get 1.
        allUp.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                when (type) {
                    BedType.SINGLE.status->{
                        sendLongPress(1,1,0,0)
                    }
                    BedType.DOUBLE.status->{
                        when (lra) {
                            0->sendLongPress(1,1,0,0)
                            1->sendLongPress(0,0,1,1)
                            2->sendLongPress(1,1,1,1)
                        }
                    }
                    BedType.DOUBLE_SYN.status->{
                        sendLongPress(1,1,1,1)
                    }
                }
            }

            override fun upCallback() {
                sendLongPress(0,0,0,0)
            }
        })
        // Lowers head and foot together on each chosen side.
        allDown.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                when (type) {
                    BedType.SINGLE.status->{
                        sendLongPress(2,2,0,0)
                    }
                    BedType.DOUBLE.status->{
                        when (lra) {
                            0->sendLongPress(2,2,0,0)
                            1->sendLongPress(0,0,2,2)
                            2->sendLongPress(2,2,2,2)
                        }
                    }
                    BedType.DOUBLE_SYN.status->{
                        sendLongPress(2,2,2,2)
                    }
                }
            }

            override fun upCallback() {
                sendLongPress(0,0,0,0)
            }
        })
        // The adapter takes the screen width and the flag false; its item callbacks return the
        // mode as a hex string.
        adapter = BedControlAdapter(context!!, getScreenWidth(this),false).apply {
            // A tap sets the mode on the bed first and then changes playback. "08" and "0F" both
            // play track "2", "0A" plays "1", "0C" pauses and opens the bell dialog, and any other
            // mode pauses the music.
            setItemClickCallback {
                setMode(it)
                when(it){
                    "08"->{
                        (activity as MpeBedActivity).mMusicBinder?.playMusic("2")
                    }
                    "0A"->{
                        (activity as MpeBedActivity).mMusicBinder?.playMusic("1")
                    }
                    "0F"->{
                        (activity as MpeBedActivity).mMusicBinder?.playMusic("2")
                    }
                    "0C"->{
                        (activity as MpeBedActivity).mMusicBinder?.pauseMusic()
                        if (belldialog != null && !belldialog!!.isShowing)
                            belldialog?.show()

                    }
                    else->{
                        (activity as MpeBedActivity).mMusicBinder?.pauseMusic()
                    }
                }
            }
            // A long press sends the same mode but leaves playback untouched and plays the local
            // ding instead.
            setItemLongClickCallback {
                setMode(it)
                playSound()
            }
        }

        titleLayout.adapter = adapter
        // Head vibration toggle: when shockSwitch shows the head on (1 or 3), it sends (2,0),
        // otherwise (1,0). Nothing changes on screen here; the highlight moves only when the next
        // device update reaches setUi. Before the first update, a tap does nothing.
        headShock.clickView {
            if (been != null){
                when (been!!.shockSwitch.i) {
                    1, 3->(activity as MpeBedActivity).mBinder?.sendMessage(sendMShock(2,0))
                    else->(activity as MpeBedActivity).mBinder?.sendMessage(sendMShock(1,0))
                }
            }
        }
        // Sends the opposite of the cached lamp state: 0 when lamSwitch is 1, otherwise 1.
        lamp.clickView {
            if (been != null) {
                if (been!!.lamSwitch.i==1) (activity as MpeBedActivity).mBinder?.sendMessage(sendMLam(0)) else (activity as MpeBedActivity).mBinder?.sendMessage(
                    sendMLam(1)
                )
            }
        }
        // Foot counterpart of headShock: shockSwitch 2 or 3 means the foot is on, so it sends
        // (0,2), otherwise (0,1).
        footShock.clickView {
            if (been != null){
                when (been!!.shockSwitch.i) {
                    2, 3->(activity as MpeBedActivity).mBinder?.sendMessage(sendMShock(0,2))
                    else->(activity as MpeBedActivity).mBinder?.sendMessage(sendMShock(0,1))
                }
            }
        }
        // The three mode buttons send 0, 1 and 2 and need no cached state.
        mode1.clickView {
            (activity as MpeBedActivity).mBinder?.sendMessage(sendMShockMode(0))
        }
        mode2.clickView {
            (activity as MpeBedActivity).mBinder?.sendMessage(sendMShockMode(1))
        }
        mode3.clickView {
            (activity as MpeBedActivity).mBinder?.sendMessage(sendMShockMode(2))
        }
        // The timer buttons send 1, 2 and 3 for min10, min20 and min30. These are the same values
        // setUi reads back from shockTime.
        min10.clickView {
            (activity as MpeBedActivity).mBinder?.sendMessage(sendMShockTime(1))
        }
        min20.clickView {
            (activity as MpeBedActivity).mBinder?.sendMessage(sendMShockTime(2))
        }
        min30.clickView {
            (activity as MpeBedActivity).mBinder?.sendMessage(sendMShockTime(3))
        }

        musicll.clickView {
            // Before the first device update been is null, and the phone's list opens.
            if (been?.music_is_local == BleRequest.LOCAL_MUSIC){
                goMusic(true)
            }else{
                goMusic(false)
            }
        }

        // While mMusicBinder is null, a tap does nothing.
        play.clickView {
            if ((activity as MpeBedActivity).mMusicBinder?.isPlaying == true)
                (activity as MpeBedActivity).mMusicBinder?.pauseMusic()
            else (activity as MpeBedActivity).mMusicBinder?.playMusic()
        }
        // Stores the chosen side for later long presses and mode taps. The log call has no effect
        // on the state.
        checkLayout.setSelectCallbacks {
            L.d("1231321231231", it.s)
            lra = it
        }
    }
    // Builds one lift request from the four slot values and sends it through the activity's
    // mBinder. If mBinder is null, nothing is sent.
    fun sendLongPress(leftHead:Int,leftFoot:Int,rightHead:Int,rightFoot:Int){
        (activity as MpeBedActivity).mBinder?.sendMessage(sendMLPLift(leftHead,leftFoot,rightHead,rightFoot))
    }
    // Sends the first byte of toByteArray(mode) to the side or sides chosen by type and lra, and
    // sends 0 for a side it leaves out. For example, with DOUBLE and lra 1, mode "08" goes only to
    // the second argument.
    private fun setMode(mode: String) {
        when (type) {
            BedType.SINGLE.status -> {
                (activity as MpeBedActivity).mBinder?.sendMessage(
                    sendMMode(toByteArray(mode)[0], 0.toByte())
                )
            }
            BedType.DOUBLE.status -> {
                when (lra) {
                    0 -> (activity as MpeBedActivity).mBinder?.sendMessage(
                        sendMMode(toByteArray(mode)[0], 0.toByte())
                    )
                    1 -> (activity as MpeBedActivity).mBinder?.sendMessage(
                        sendMMode(0.toByte(), toByteArray(mode)[0])
                    )
                    // Both sides get the same mode byte.
                    2 -> (activity as MpeBedActivity).mBinder?.sendMessage(
                        sendMMode(toByteArray(mode)[0], toByteArray(mode)[0])
                    )
                }
            }
            // A synchronised double bed always gets the mode on both sides, whatever lra holds.
            BedType.DOUBLE_SYN.status -> {
                (activity as MpeBedActivity).mBinder?.sendMessage(sendMMode(
                    toByteArray(mode)[0], toByteArray(
                        mode
                    )[0]
                )
                )
            }
        }
    }
    // STOP, UP and DOWN name the 0, 1 and 2 values passed to sendLongPress.
    companion object {
        const val STOP = 0
        const val UP = 1
        const val DOWN = 2
        fun create(): MpeBedControlFragment {
            return MpeBedControlFragment()
        }
    }
    // Plays sound ID 1 once at full left and right volume, priority 0, no loop and normal rate.
    private fun playSound() {
        soundPool?.play(1, 1f, 1f, 0, 0, 1f)
    }

    // Runs the same child-mode check as onResume, but only when visit is true. A false visit
    // always shows the bed controls and hides vagueBg.
    fun onVisit(visit: Boolean) {
        // A stored child mode with isCheck true swaps the controls for vagueBg. If no mode is
        // stored, the controls are shown.
        if (visit && SharepreferenceHelper.getRememberChildMode() != null)
            if (SharepreferenceHelper.getRememberChildMode()!!.isCheck!!) {
                view!!.vagueBg.visibility = View.VISIBLE
                view!!.bedcontrlll.visibility = View.GONE
            } else {
                view!!.vagueBg.visibility = View.GONE
                view!!.bedcontrlll.visibility = View.VISIBLE
            }
        else {
            view!!.vagueBg.visibility = View.GONE
            view!!.bedcontrlll.visibility = View.VISIBLE
        }
    }

    // Checks the saved child mode again each time the fragment resumes, so a change made elsewhere
    // shows up on return.
    override fun onResume() {
        super.onResume()
        if (SharepreferenceHelper.getRememberChildMode() != null)
            if (SharepreferenceHelper.getRememberChildMode()!!.isCheck!!) {
                view!!.vagueBg.visibility = View.VISIBLE
                view!!.bedcontrlll.visibility = View.GONE
            } else {
                view!!.vagueBg.visibility = View.GONE
                view!!.bedcontrlll.visibility = View.VISIBLE
            }
        else {
            view!!.vagueBg.visibility = View.GONE
            view!!.bedcontrlll.visibility = View.VISIBLE
        }
    }
    // Closes the bell dialog opened by the "0C" mode, only if it is showing.
    fun dismissDialog() {
        if (belldialog != null && belldialog!!.isShowing)
            belldialog?.dismiss()
    }
}

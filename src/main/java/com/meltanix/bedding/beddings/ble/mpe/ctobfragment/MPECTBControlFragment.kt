/*
 * A control screen for a bed that both shows the latest device state and sends commands back to
 * it. State arrives through one listener lambda, registered with both BleDataManager and
 * SwDataManager in init() and removed from both in onDestroyView(). Each update is stored in been
 * and passed to setUi, which sets the selected flags on the shock, lamp, mode and timer views.
 * User input goes the other way: long presses, adapter item clicks and view clicks build
 * BleRequest messages and send them through the host MPECTBActivity's mBinder. Some item clicks
 * also drive mMusicBinder and BellDialog. init() must run after the view exists, because every
 * lookup uses requireView().
 */
package com.meltanix.bedding.beddings.ble.mpe.ctobfragment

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
import com.meltanix.bedding.beddings.ble.mpe.MPECTBActivity
import com.meltanix.bedding.beddings.ble.mpe.adapter.BedControlAdapter
import com.meltanix.bedding.beddings.ble.mpe.dialog.BellDialog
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
import com.meltanix.pbase.socket.SwDataManager

/**
 * The host must be an MPECTBActivity. Every command path casts activity to it, and the cast throws
 * if the fragment is detached or hosted elsewhere.
 */
class MPECTBControlFragment : BaseFragment<Any>(){


    /**
     * Holds the last state snapshot from either data manager and is null until the first callback.
     * The headShock, lamp and footShock click handlers read it, so they do nothing until a
     * snapshot has arrived.
     */
    var been: MPEBedBeen? = null


    lateinit var adapter: BedControlAdapter
    /**
     * Created in init() and only shown from the blePlus click handler.
     */
    private var messagedialog: BleComDialog? = null



    private val TAG = this::class.java.simpleName

    companion object {
        /**
         * Takes no arguments, so all setup happens later in init() and not at construction.
         */
        fun create(
        ): MPECTBControlFragment {
            return MPECTBControlFragment()
        }
        // 停止 STOP
        const val STOP = 0
        // 上 UP
        const val UP = 1
        // 下 DOWN
        const val DOWN = 2
    }

    /**
     * This is one stored lambda instance, so removal in onDestroyView can match it. Passing a new
     * lambda to remove would leave the old one registered.
     */
    private var mDataChangedListeners: (MPEBedBeen) -> Unit = {
        been = it
        setUi(been)
    }

    /**
     * Has four independent when blocks, one each for shock switch, lamp, shock mode and shock
     * time. Any value not listed in a block leaves that block's views as they were. The
     * STOP/UP/DOWN constants are reused here as plain state values 0, 1 and 2 beside a literal 3,
     * so they do not mean direction in this method.
     */
    private fun setUi(been: MPEBedBeen?) {
        val headShock = been?.shockSwitch

        when (headShock) {
            // 关闭
            getB(STOP) -> {
                requireView().findViewById<ImageView>(R.id.headShockImg).isSelected = false
                requireView().findViewById<TextView>(R.id.headShockTv).isSelected = false
                requireView().findViewById<ImageView>(R.id.footShockImg).isSelected = false
                requireView().findViewById<TextView>(R.id.footShockTv).isSelected = false
            }
            // 头部
            getB(UP) -> {
                requireView().findViewById<ImageView>(R.id.headShockImg).isSelected = true
                requireView().findViewById<TextView>(R.id.headShockTv).isSelected = true
                requireView().findViewById<ImageView>(R.id.footShockImg).isSelected = false
                requireView().findViewById<TextView>(R.id.footShockTv).isSelected = false
            }
            // 脚部
            getB(DOWN) -> {
                requireView().findViewById<ImageView>(R.id.headShockImg).isSelected = false
                requireView().findViewById<TextView>(R.id.headShockTv).isSelected = false
                requireView().findViewById<ImageView>(R.id.footShockImg).isSelected = true
                requireView().findViewById<TextView>(R.id.footShockTv).isSelected = true
            }
            // A value of 3 marks head and foot shock both on, so all four views are selected.
            getB(3) -> {
                requireView().findViewById<ImageView>(R.id.headShockImg).isSelected = true
                requireView().findViewById<TextView>(R.id.headShockTv).isSelected = true
                requireView().findViewById<ImageView>(R.id.footShockImg).isSelected = true
                requireView().findViewById<TextView>(R.id.footShockTv).isSelected = true
            }
        }


        val lamp = been?.lamSwitch
        // Only the values 0 and 1 are handled. Any other lamp value keeps the previous selection.
        when (lamp) {
            getB(STOP) -> {
                requireView().findViewById<ImageView>(R.id.lampImg).isSelected = false
                requireView().findViewById<TextView>(R.id.lampTv).isSelected = false
            }
            getB(UP) -> {
                requireView().findViewById<ImageView>(R.id.lampImg).isSelected = true
                requireView().findViewById<TextView>(R.id.lampTv).isSelected = true
            }
        }


        val weihu = been?.shockMode
        // shockMode 1, 2 and 3 select mode1, mode2 and mode3 in turn, and 0 clears all three.
        when (weihu) {
            getB(STOP) -> {
                requireView().findViewById<ImageView>(R.id.mode1Img).isSelected = false
                requireView().findViewById<ImageView>(R.id.mode2Img).isSelected = false
                requireView().findViewById<ImageView>(R.id.mode3Img).isSelected = false
                requireView().findViewById<TextView>(R.id.mode1Tv).isSelected = false
                requireView().findViewById<TextView>(R.id.mode2Tv).isSelected = false
                requireView().findViewById<TextView>(R.id.mode3Tv).isSelected = false
            }
            getB(UP) -> {
                requireView().findViewById<ImageView>(R.id.mode1Img).isSelected = true
                requireView().findViewById<ImageView>(R.id.mode2Img).isSelected = false
                requireView().findViewById<ImageView>(R.id.mode3Img).isSelected = false
                requireView().findViewById<TextView>(R.id.mode1Tv).isSelected = true
                requireView().findViewById<TextView>(R.id.mode2Tv).isSelected = false
                requireView().findViewById<TextView>(R.id.mode3Tv).isSelected = false
            }
            getB(DOWN) -> {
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

        // This check must stay after the mode block. It clears any mode selection while shock is
        // off. For example, shockSwitch 0 with shockMode 2 first selects mode2 and then clears it
        // here.
        if (been?.shockSwitch == getB(STOP)) {
            requireView().findViewById<ImageView>(R.id.mode1Img).isSelected = false
            requireView().findViewById<ImageView>(R.id.mode2Img).isSelected = false
            requireView().findViewById<ImageView>(R.id.mode3Img).isSelected = false
            requireView().findViewById<TextView>(R.id.mode1Tv).isSelected = false
            requireView().findViewById<TextView>(R.id.mode2Tv).isSelected = false
            requireView().findViewById<TextView>(R.id.mode3Tv).isSelected = false
        }


        val time = been?.shockTime
        // shockTime 1, 2 and 3 select the min10, min20 and min30 views, which matches the
        // 0x01–0x03 values sent by those views' click handlers below.
        when (time) {
            getB(STOP) -> {
                requireView().findViewById<ImageView>(R.id.min10Img).isSelected = false
                requireView().findViewById<ImageView>(R.id.min20Img).isSelected = false
                requireView().findViewById<ImageView>(R.id.min30Img).isSelected = false
                requireView().findViewById<TextView>(R.id.min10Tv).isSelected = false
                requireView().findViewById<TextView>(R.id.min20Tv).isSelected = false
                requireView().findViewById<TextView>(R.id.min30Tv).isSelected = false
            }
            getB(UP) -> {
                requireView().findViewById<ImageView>(R.id.min10Img).isSelected = true
                requireView().findViewById<ImageView>(R.id.min20Img).isSelected = false
                requireView().findViewById<ImageView>(R.id.min30Img).isSelected = false
                requireView().findViewById<TextView>(R.id.min10Tv).isSelected = true
                requireView().findViewById<TextView>(R.id.min20Tv).isSelected = false
                requireView().findViewById<TextView>(R.id.min30Tv).isSelected = false
            }
            getB(DOWN) -> {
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

    override fun getLayoutId(): Int = R.layout.fragment_mpectbcontrol

    override fun createPresenter(): Any? = null

    /**
     * Passes the same stored lambda that init() added. If it stayed registered, a later update
     * would call setUi, and requireView() would throw once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        BleDataManager.instance.removeMPEDataChangedListener(mDataChangedListeners)
        SwDataManager.instance.removeBedDataChangedListener(mDataChangedListeners)
    }

    override fun init() {
        /*蓝牙断开对话框*/
        messagedialog = BleComDialog(context!!);


        // Registering with both managers means a snapshot from either source updates the same been
        // field and views, and the most recent callback wins.
        BleDataManager.instance.addMPEDataChangedListener(mDataChangedListeners)
        SwDataManager.instance.addBedDataChangedListener(mDataChangedListeners)
        /*设置adapter*/
        val linearLayoutManager = LinearLayoutManager(context)
        // A horizontal layout makes the titleLayout RecyclerView show the adapter's mode items as
        // one scrolling row.
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.titleLayout).layoutManager = linearLayoutManager
        belldialog = BellDialog(context!!)
        // SoundPool对象
        soundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val attr = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(
                AudioAttributes.CONTENT_TYPE_MUSIC).build()
            SoundPool.Builder().setMaxStreams(16).setAudioAttributes(attr).build()
        } else {
            SoundPool(16, AudioManager.STREAM_MUSIC, 0)
        }

        // SoundPool loads asynchronously and returns a sound ID. playSound always plays ID 1,
        // which relies on this being the pool's first and only load. A play call made before
        // loading ends can be silent.
        soundPool?.load(_mActivity, R.raw.ding, 1)


        /*长按手势控制*/
        requireView().findViewById<LongPressLayout>(R.id.headUp).setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                // Long presses send head and foot values where 1 and 2 match UP and DOWN. Every
                // release sends (0, 0), so lifting a finger from any button stops both parts.
                sendLongPress(1, 0)
            }

            override fun upCallback() {
                sendLongPress(0, 0)
            }
        })

        requireView().findViewById<LongPressLayout>(R.id.headDown).setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                sendLongPress(2, 0)
            }

            override fun upCallback() {
                sendLongPress(0, 0)
            }
        })

        requireView().findViewById<LongPressLayout>(R.id.footUp).setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                sendLongPress(0, 1)
            }

            override fun upCallback() {
                sendLongPress(0, 0)
            }
        })

        requireView().findViewById<LongPressLayout>(R.id.footDown).setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                sendLongPress(0, 2)
            }

            override fun upCallback() {
                sendLongPress(0, 0)
            }
        })


        requireView().findViewById<LongPressLayout>(R.id.allUp).setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                sendLongPress(1, 1)
            }

            override fun upCallback() {
                sendLongPress(0, 0)
            }
        })

        requireView().findViewById<LongPressLayout>(R.id.allDown).setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                sendLongPress(2, 2)
            }

            override fun upCallback() {
                sendLongPress(0, 0)
            }
        })


        // The third argument is passed as false. Item callbacks receive the item's code as a hex
        // string.
        adapter = BedControlAdapter(context!!, getScreenWidth(this), false)
        // Only the first byte of the decoded hex string is sent as the mode, with 0x00 as the
        // second argument. The when block below matches the raw string exactly, so a lowercase
        // code such as "0a" falls into else.
        adapter.setItemClickCallback {
            (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendMMode(HexUtils.toByteArray(it)[0], 0x00))

            when (it) {
                "08" -> {
                    (activity as MPECTBActivity).mMusicBinder?.playMusic("2")
                }
                "0A" -> {
                    (activity as MPECTBActivity).mMusicBinder?.playMusic("1")
                }

                "0C" -> {
                    (activity as MPECTBActivity).mMusicBinder?.pauseMusic()
                    // The check avoids calling show() on a dialog that is already visible.
                    if (belldialog != null && !belldialog!!.isShowing) {
                        belldialog?.show()
                    }
                }
                "0F" -> {
                    (activity as MPECTBActivity).mMusicBinder?.playMusic("2")
                }
                "02" -> {
                    // The inflation command is sent 200 ms after the mode command above. The
                    // activity UI is updated right away with the same 0x05, 0x05 values instead of
                    // waiting for that command.
                    runOnUiThreadDelayed(200) {
                        (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendMInflation(0x05, 0x05))
                    }
                    (activity as MPECTBActivity).mMusicBinder?.pauseMusic()
                    (activity as MPECTBActivity).handleMPEUi(0x05, 0x05)
                }
                else -> {
                    (activity as MPECTBActivity).mMusicBinder?.pauseMusic()
                }
            }

        }

        // A long click sends the same mode command as a click but only plays the ding, leaving
        // music unchanged.
        adapter.setItemLongClickCallback {
            (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendMMode(HexUtils.toByteArray(it)[0], 0x00))
            playSound()
        }

        requireView().findViewById<RecyclerView>(R.id.titleLayout).adapter = adapter


        // Toggles head shock based on the current snapshot. If the head marker is on (1 or 3), the
        // first argument is 0x02, otherwise 0x01. For example, shockSwitch 3 sends (0x02, 0x00).
        // The foot argument is always 0x00 here.
        clickView(requireView().findViewById<LinearLayout>(R.id.headShock)) {
            been?.let{
                when (it.shockSwitch.getI()) {
                    1, 3 -> {
                        (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendMShock(0x02, 0x00))
                    }
                    else -> {
                        (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendMShock(0x01, 0x00))
                    }
                }
            }

        }

        // Any lamp value other than 1 counts as off, so the click sends 0x01.
        clickView(requireView().findViewById<LinearLayout>(R.id.lamp)) {
            been?.let{
                if (it.lamSwitch.getI() == 1) {
                    (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendMLam(0x00))
                } else {
                    (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendMLam(0x01))
                }

            }

        }

        // This mirrors headShock on the foot side. Values 2 or 3 send (0x00, 0x02), and anything
        // else sends (0x00, 0x01).
        clickView(requireView().findViewById<LinearLayout>(R.id.footShock)) {
            been?.let{
                when (it.shockSwitch.getI()) {
                    2, 3 -> {
                        (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendMShock(0x00, 0x02))
                    }
                    else -> {
                        (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendMShock(0x00, 0x01))
                    }
                }
            }

        }



        // The mode click handlers send 0x00, 0x01 and 0x02 in order and take no account of been.
        clickView(requireView().findViewById<LinearLayout>(R.id.mode1)) {
            (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendMShockMode(0x00))
        }

        clickView(requireView().findViewById<LinearLayout>(R.id.mode2)) {
            (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendMShockMode(0x01))
        }

        clickView(requireView().findViewById<LinearLayout>(R.id.mode3)) {

            (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendMShockMode(0x02))
        }




        clickView(requireView().findViewById<LinearLayout>(R.id.min10)) {

            (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendMShockTime(0x01))
        }

        clickView(requireView().findViewById<LinearLayout>(R.id.min20)) {

            (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendMShockTime(0x02))
        }

        clickView(requireView().findViewById<LinearLayout>(R.id.min30)) {

            (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendMShockTime(0x03))
        }

        /*蓝牙断开，重新连接处理*/
        clickView(requireView().findViewById<ImageView>(R.id.blePlus)){
            // The check prevents showing the reconnect dialog twice.
            if (messagedialog != null && !messagedialog!!.isShowing) {
                messagedialog?.show()
            }
        }

    }


    /**
     * This is set in init(). It is declared after init() but still starts out null when the
     * fragment is constructed.
     */
    private var soundPool: SoundPool? = null

    /**
     * The head and foot values go in the first and third arguments, and 0x00 fills the second and
     * fourth.
     */
    fun sendLongPress(head: Int, foot: Int) {
        (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendMLPLift(head,
            0x00,
            foot, 0x00))
    }

    private fun playSound() {
        // Plays ID 1 at full volume on both channels, with priority 0, no loop and normal rate. It
        // does nothing if init() has not run.
        if (soundPool != null) soundPool!!.play(1, 1.0f, 1.0f, 0, 0, 1.0f)
    }

    /**
     * Uses the same child-lock check as onResume, except that visit false always shows the
     * controls and hides vagueBg. If a child-mode record exists with a null isCheck, the !!
     * throws.
     */
    fun onVisit(visit: Boolean) {
        // 如果开启了儿童锁
        if (visit && SharepreferenceHelper.getRememberChildMode() != null && SharepreferenceHelper.getRememberChildMode()?.isCheck!!) {
            requireView().findViewById<TextView>(R.id.vagueBg).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.bedcontrlll).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.vagueBg).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.bedcontrlll).visibility = View.VISIBLE
        }
    }

    /**
     * The lock state is checked again on each resume, so a change made elsewhere takes effect when
     * the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        // 如果开启了儿童锁
        if (SharepreferenceHelper.getRememberChildMode() != null && SharepreferenceHelper.getRememberChildMode()?.isCheck!!) {
            requireView().findViewById<TextView>(R.id.vagueBg).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.bedcontrlll).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.vagueBg).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.bedcontrlll).visibility = View.VISIBLE
        }
    }

    /**
     * Created in init(). Before that, dismissDialog and showBellDialog do nothing because the
     * field is null.
     */
    private var belldialog: BellDialog? = null

    /**
     * Callers can call this freely, since it only dismisses a dialog that is showing.
     */
    fun dismissDialog() {
        if (belldialog != null && belldialog!!.isShowing) {
            belldialog?.dismiss()
        }
    }

    /**
     * Lets callers outside this class show the bell dialog, using the same guard as the "0C" item
     * click.
     */
    fun showBellDialog() {
        if (belldialog != null && !belldialog!!.isShowing) {
            belldialog?.show()
        }
    }


}

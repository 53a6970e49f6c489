/*
 * Runs a Wi-Fi bed control screen in two directions. Incoming MPEBedBeen frames from SwDataManager
 * repaint the head and foot lift bars, the left and right pressure bars, the massage and lamp
 * switches and the heat panel. In the other direction, gestures on those same controls build
 * BleRequest frames that go out through the host MPECTBWifiActivity. Each user action stamps
 * lastParseTime, and setUi drops frames that arrive within 500 ms of it, so a bar the user just
 * moved is not pulled back by an older report. init has to run first: it sets ctbActivity,
 * registers the data listener, builds the sound pool and mode grid and wires the bars and buttons,
 * and onDestroy unregisters the listener.
 */
package com.meltanix.bedding.beddings.wifi.bed.fragment

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.mpe.dialog.BellDialog
import com.meltanix.bedding.beddings.wifi.bed.MPECTBWifiActivity
import com.meltanix.bedding.beddings.wifi.bed.adapter.BedWifiControlAdapter
import com.meltanix.bedding.beddings.wifi.bed.widge.IndicatorSeekBar
import com.meltanix.bedding.beddings.wifi.bed.widge.SpaceItemDecoration
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.sandh.VerticalSeekBar
import com.meltanix.bedding.main.dialog.ModelDialog
import com.meltanix.bedding.main.dialog.TimingDialog
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.getB
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.getScreenWidth
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.socket.SwDataManager
import kotlinx.android.synthetic.main.fragment_mpe_ctob_wifi.*

class MPECTBWifiFragment : BaseFragment<Any>(), View.OnTouchListener {
    override fun getLayoutId(): Int {
        return R.layout.fragment_mpe_ctob_wifi
    }

    // No presenter is used; every command goes straight to the host activity.
    override fun createPresenter(): Any? {
        return null
    }

    private val TAG = javaClass.simpleName

    companion object {
        /**
         * Plain factory; the fragment takes no arguments.
         */
        fun create(): MPECTBWifiFragment {
            return MPECTBWifiFragment()
        }
    }

    // Set in init by casting the host activity, so the fragment only works inside
    // MPECTBWifiActivity; every outgoing frame passes through its sendMessage.
    lateinit var ctbActivity: MPECTBWifiActivity
    lateinit var adapter: BedWifiControlAdapter
    internal var belldialog: BellDialog? = null
    // Heat level as the bed uses it: 0 is off and 2, 3 and 4 are the three steps; nothing in this
    // class sets it to 1.
    private var heatLevel = 0

    // As the when in setUi shows, bit 0 of the massage value stands for the head and bit 1 for the
    // foot, so 3 means both.
    private var shockSwitch = 0
    private var lampSwitch = 0


    // Kept in a field so that onDestroy removes the same function instance that init registered; a
    // fresh lambda there would not match.
    private val mDataChangedListeners: (MPEBedBeen) -> Unit = {
        setUi(it)
    }

    // Last pressure values sent, in steps of 5 from 5 to 100; both sides always go out together,
    // so a change on one side rereads the other bar.
    var leftpro = 10
    var rightpro = 10

    // A frame is applied only when more than 500 ms have passed since lastParseTime; otherwise it
    // is dropped and the stamp moves to now, so frames that keep arriving less than 500 ms apart
    // keep being dropped.
    private fun setUi(been: MPEBedBeen) {
        if (System.currentTimeMillis() - lastParseTime > 500) {
            // Lift positions arrive at twice the bar scale: a high1 of 30 shows as 15, and the
            // controls send progress * 2 back.
            head_seek_bar.progress = been.high1.getI() / 2
            foot_seek_bar.progress = been.high3.getI() / 2
            shockSwitch = been.shockSwitch.getI()
            sw_head_shock.setOnCheckedChangeListener(null)
            sw_foot_shock.setOnCheckedChangeListener(null)
            sw_lamp.setOnCheckedChangeListener(null)
            // Only values 0 to 3 are handled. The listeners are taken off while the switches are
            // set, so the frame is not sent back to the bed; the status texts follow the switches
            // below.
            when (been.shockSwitch) {
                0.getB() -> {
                    sw_head_shock.isChecked = false
                    sw_foot_shock.isChecked = false
                }
                1.getB() -> {
                    sw_head_shock.isChecked = true
                    sw_foot_shock.isChecked = false
                }
                2.getB() -> {
                    sw_head_shock.isChecked = false
                    sw_foot_shock.isChecked = true
                }
                3.getB() -> {
                    sw_head_shock.isChecked = true
                    sw_foot_shock.isChecked = true
                }
            }

            // Only 0 and 1 move the lamp switch; any other value leaves it as it was.
            lampSwitch = been.lamSwitch.getI()
            when (been.lamSwitch) {
                0.getB() -> {
                    sw_lamp.isChecked = false
                }
                1.getB() -> {
                    sw_lamp.isChecked = true
                }
            }
            showSwitchStatus(tv_head_stock_status, sw_head_shock.isChecked)
            showSwitchStatus(tv_foot_stock_status, sw_foot_shock.isChecked)
            showSwitchStatus(tv_lamp_status, sw_lamp.isChecked)

            // Values outside 0 to 3 leave shockModel, and below shockTime, unchanged.
            when (been.shockMode) {
                0.getB() -> {
                    shockModel = 0
                }
                1.getB() -> {
                    shockModel = 1
                }
                2.getB() -> {
                    shockModel = 2
                }
                3.getB() -> {
                    shockModel = 3
                }
            }
            when (been.shockTime) {
                0.getB() -> {
                    shockTime = 0
                }
                1.getB() -> {
                    shockTime = 1
                }
                2.getB() -> {
                    shockTime = 2
                }
                3.getB() -> {
                    shockTime = 3
                }
            }
            // Each 5-wide band of pressure maps to one bar step: a reading of 50 gives 49 / 5 = 9,
            // shown as 10 and sent back as (9 + 1) * 5 = 50; a reading of 52 gives 10, shown as 11
            // and sent back as 55.
            left_seek_bar.progress = (been.lPresureCurVal.getI() - 1) / 5
            right_seek_bar.progress = (been.rPresureCurVal.getI() - 1) / 5

            // A level of 1, or any value above 4, leaves heatLevel as it was.
            when (been.heatLevel) {
                0.getB() -> {
                    heatLevel = 0
                }
                2.getB() -> {
                    heatLevel = 2
                }
                3.getB() -> {
                    heatLevel = 3
                }
                4.getB() -> {
                    heatLevel = 4
                }
            }
            setHeatUi()
            // The switch listeners go back on only here, after the switch states are in place.
            initSwitchClick()
        } else {
            lastParseTime = System.currentTimeMillis()
        }
    }

    override fun init() {
        ctbActivity = activity as MPECTBWifiActivity
        SwDataManager.getInstance().addBedDataChangedListener(mDataChangedListeners)
        // Mode tiles lay out three to a row.
        val manager = GridLayoutManager(context, 3)
        titleLayout.layoutManager = manager
        // AudioAttributes and SoundPool.Builder exist from API 21 on; older systems use the
        // deprecated constructor on the music stream. Both paths allow 16 streams.
        soundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val attributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            SoundPool.Builder().setMaxStreams(16).setAudioAttributes(attributes).build()
        } else {
            @Suppress("DEPRECATION") SoundPool(16, AudioManager.STREAM_MUSIC, 0)
        }
        // The ding sample is loaded once here, and playSound plays it after a mode is chosen.
        soundPool?.load(_mActivity, R.raw.ding, 1)
        adapter = BedWifiControlAdapter(requireContext(), getScreenWidth(), type = 0)
        // A tile's code is hex ("0A", "0C", "0F"): it goes out as the mode byte, and the mode's music
        // follows.
        adapter.setItemClickCallback(MPECTBWifiFragmentInitLambda(this))

        // A long press sends the tile's code as the mode byte with 0 as the second byte, then
        // plays the ding.
        adapter.setItemLongClickCallback { text ->
            ctbActivity.sendMessage(BleRequest.sendMMode(HexUtils.toByteArray(text)[0], 0.toByte()))
            playSound()
        }
        titleLayout.addItemDecoration(SpaceItemDecoration())
        titleLayout.adapter = adapter
        initSeekBar()
        initLevelClick()
    }

    private var soundPool: SoundPool? = null

    // Plays sample id 1 at full volume on both sides, priority 0, no loop, normal rate; while
    // soundPool is still null the call does nothing.
    private fun playSound() {
        soundPool?.play(1, 1f, 1f, 0, 0, 1f)
    }


    // Does nothing when no bell dialog has been set or it is already hidden.
    public fun dismissDialog() {
        belldialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }


    // Does nothing when no bell dialog has been set or it is already on screen.
    public fun showBellDialog() {
        belldialog?.let {
            if (!it.isShowing) {
                belldialog?.show()
            }
        }
    }

    // Time of the last user action or of the last dropped frame. It starts at construction, so
    // frames in the first 500 ms are dropped as well.
    private var lastParseTime = System.currentTimeMillis()
    // Wires the four bars: the horizontal ones carry lift values, the vertical ones pressure. Each
    // bar's label follows the thumb by rewriting one margin on a layout-params object that is
    // captured once.
    private fun initSeekBar() {
        val headParams = ll_head_text.layoutParams as LinearLayout.LayoutParams
        head_seek_bar.setOnSeekBarChangeListener(object :
            IndicatorSeekBar.OnIndicatorSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                indicatorOffset: Float
            ) {
                val text = progress.toString()
                tv_head_indicator.text = text
                // Assigning the params object again is what makes the changed margin take effect.
                headParams.leftMargin = indicatorOffset.toInt()
                ll_head_text.layoutParams = headParams
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Only the release sends a frame, so a drag does not flood the bed; head goes in the
            // first of the four lift slots and foot in the third.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                lastParseTime = System.currentTimeMillis()
                ctbActivity.sendMessage(
                    BleRequest.sendMLift(seekBar!!.progress * 2, null, null, null)
                )
            }
        })

        val footParams = ll_foot_text.layoutParams as LinearLayout.LayoutParams
        foot_seek_bar.setOnSeekBarChangeListener(object :
            IndicatorSeekBar.OnIndicatorSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                indicatorOffset: Float
            ) {
                val text = progress.toString()
                tv_foot_indicator.text = text
                footParams.leftMargin = indicatorOffset.toInt()
                ll_foot_text.layoutParams = footParams
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                lastParseTime = System.currentTimeMillis()
                ctbActivity.sendMessage(
                    BleRequest.sendMLift(
                        null, null, seekBar!!.progress * 2, null
                    )
                )
            }
        })
        // This fragment's onTouch stops the parent from taking over vertical drags on the bar.
        left_seek_bar.setOnTouchListener(this)
        val leftParams =
            ll_left_content.layoutParams as ConstraintLayout.LayoutParams
        // measure(0, 0) uses an UNSPECIFIED spec, giving the label's natural size before layout;
        // that height becomes the thumb indicator size.
        ll_left_content.measure(0, 0)

        left_seek_bar.setMIndicatorWidth(ll_left_content.measuredHeight)

        left_seek_bar.setOnSeekBarChangeListener(object :
            VerticalSeekBar.OnIndicatorSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                indicatorOffset: Float
            ) {
                // Labels count from 1, so progress 0 to 19 shows as 1 to 20.
                val text = (progress + 1).toString()
                tv_left_indicator.text = text
                // The extra 10.5 dp moves the label down from the thumb offset.
                leftParams.topMargin = indicatorOffset.toInt() + dp2px(10.5f)
                ll_left_content.layoutParams = leftParams
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Sends both sides: this bar's new value and the right bar's current one, each as
                // (progress + 1) * 5, so progress 3 goes out as 20.
                leftpro = (seekBar!!.progress + 1) * 5
                rightpro = (right_seek_bar.progress + 1) * 5
                if (leftpro == 0) {
                    leftpro = 5
                }
                lastParseTime = System.currentTimeMillis()
                ctbActivity.sendMessage(
                    BleRequest.sendMInflation(leftpro, rightpro)
                )
            }
        })
        right_seek_bar.setOnTouchListener(this)
        val rightParams =
            ll_right_content.layoutParams as ConstraintLayout.LayoutParams
        ll_right_content.measure(0, 0)
        right_seek_bar.setMIndicatorWidth(ll_right_content.measuredHeight)
        right_seek_bar.setOnSeekBarChangeListener(object :
            VerticalSeekBar.OnIndicatorSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                indicatorOffset: Float
            ) {
                val text = (progress + 1).toString()
                tv_right_indicator.text = text
                rightParams.topMargin = indicatorOffset.toInt() + dp2px(10.5f)
                ll_right_content.layoutParams = rightParams
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                leftpro = (left_seek_bar.progress + 1) * 5
                // Mirror of the left bar: the left side is reread from its bar and this bar gives
                // the right value.
                rightpro = (seekBar!!.progress + 1) * 5
                if (rightpro == 0) {
                    rightpro = 5
                }
                lastParseTime = System.currentTimeMillis()
                ctbActivity.sendMessage(
                    BleRequest.sendMInflation(leftpro, rightpro)
                )
            }
        })
    }

    // While the bar can still move, the parent is asked not to intercept, and on ACTION_UP it may
    // again. Returning false lets the seek bar handle the event itself as well.
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v?.id == R.id.left_seek_bar || v?.id == R.id.right_seek_bar) {
            val seekBar = v as VerticalSeekBar

            if (canVerticalScoll(seekBar)) {
                seekBar.parent.requestDisallowInterceptTouchEvent(true)
                if (event != null) {
                    if (event.action == MotionEvent.ACTION_UP) {
                        seekBar.parent?.let {
                            it.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                }
            }
        }
        return false
    }

    // False until the bar is laid out (height 0). Otherwise true when scrollY > 0 or scrollY <
    // height - 1, so a bar 300 high at scrollY 0 gives 0 < 299, true.
    private fun canVerticalScoll(seekBar: VerticalSeekBar): Boolean {
        val scrollY = seekBar.scrollY
        val height = seekBar.height

        if (height == 0) {
            return false
        }

        return if (scrollY > 0) {
            true
        } else scrollY < height - 1
    }

    // On shows the blue on-text, off the white off-text, both from resources.
    private fun showSwitchStatus(status: TextView, on: Boolean) {
        status.setTextColor(ContextCompat.getColor(ctbActivity, if (on) R.color.text_blue_color else R.color.white_text_color))
        status.text = getString(if (on) R.string.switch_on else R.string.switch_off)
    }

    // Each switch sends its own frame. Head uses the first sendMShock slot and foot the second,
    // with 1 for on, 2 for off and 0 in the other slot; the lamp sends 1 or 0.
    private fun initSwitchClick() {
        sw_head_shock.setOnCheckedChangeListener { _, isChecked ->
            showSwitchStatus(tv_head_stock_status, isChecked)
            if (isChecked) {
                ctbActivity.sendMessage(BleRequest.sendMShock(1, 0))
            } else {
                ctbActivity.sendMessage(BleRequest.sendMShock(2, 0))
            }
        }

        sw_foot_shock.setOnCheckedChangeListener { _, isChecked ->
            showSwitchStatus(tv_foot_stock_status, isChecked)
            if (isChecked) {
                ctbActivity.sendMessage(BleRequest.sendMShock(0, 1))
            } else {
                ctbActivity.sendMessage(BleRequest.sendMShock(0, 2))
            }
        }
        sw_lamp.setOnCheckedChangeListener { _, isChecked ->
            showSwitchStatus(tv_lamp_status, isChecked)
            if (isChecked) {
                ctbActivity.sendMessage(BleRequest.sendMLam(1))
            } else {
                ctbActivity.sendMessage(BleRequest.sendMLam(0))
            }
        }
    }

    // Current massage mode and timer choice, copied from frames in setUi and updated by the
    // dialogs; shockTime is also the value the timing dialog opens at.
    internal var shockModel = 0
    internal var shockTime = 0
    // lateinit, so reading either one before it is assigned throws; timeDialog is assigned on each
    // clock tap.
    internal lateinit var timeDialog: TimingDialog
    internal lateinit var modelDialog: ModelDialog

    // Each step button moves its bar by one, holds it at its ends, stamps lastParseTime and sends
    // at once.
    private fun initLevelClick() {
        // Head and foot stop at 0 and 20, so the lift frame carries 0 to 40 in steps of 2.
        rl_head_reduce.clickView {
            if (head_seek_bar.progress > 0) {
                head_seek_bar.progress = head_seek_bar.progress - 1
            } else {
                head_seek_bar.progress = 0
            }
            lastParseTime = System.currentTimeMillis()
            ctbActivity.sendMessage(
                BleRequest.sendMLift(head_seek_bar.progress * 2, null, null, null)
            )
        }

        rl_head_add.clickView {
            if (head_seek_bar.progress < 20) {
                head_seek_bar.progress = head_seek_bar.progress + 1
            } else {
                head_seek_bar.progress = 20
            }
            lastParseTime = System.currentTimeMillis()
            ctbActivity.sendMessage(
                BleRequest.sendMLift(head_seek_bar.progress * 2, null, null, null)
            )
        }
        rl_foot_reduce.clickView {
            if (foot_seek_bar.progress > 0) {
                foot_seek_bar.progress = foot_seek_bar.progress - 1
            } else {
                foot_seek_bar.progress = 0
            }
            lastParseTime = System.currentTimeMillis()
            ctbActivity.sendMessage(
                BleRequest.sendMLift(null, null, foot_seek_bar.progress * 2, null)
            )
        }

        rl_foot_add.clickView {
            if (foot_seek_bar.progress < 20) {
                foot_seek_bar.progress = foot_seek_bar.progress + 1
            } else {
                foot_seek_bar.progress = 20
            }
            lastParseTime = System.currentTimeMillis()
            ctbActivity.sendMessage(
                BleRequest.sendMLift(null, null, foot_seek_bar.progress * 2, null)
            )
        }

        // Pressure bars stop at 0 and 19, so the values sent run from 5 to 100.
        rl_left_bed_reduce.clickView {
            if (left_seek_bar.progress > 0) {
                left_seek_bar.progress = left_seek_bar.progress - 1
            } else {
                left_seek_bar.progress = 0
            }
            leftpro = (left_seek_bar.progress + 1) * 5
            rightpro = (right_seek_bar.progress + 1) * 5
            if (leftpro == 0) {
                leftpro = 5
            }
            lastParseTime = System.currentTimeMillis()
            ctbActivity.sendMessage(
                BleRequest.sendMInflation(leftpro, rightpro)
            )
        }

        rl_left_bed_add.clickView {
            if (left_seek_bar.progress < 19) {
                left_seek_bar.progress = left_seek_bar.progress + 1
            } else {
                left_seek_bar.progress = 19
            }
            leftpro = (left_seek_bar.progress + 1) * 5
            rightpro = (right_seek_bar.progress + 1) * 5
            if (leftpro == 0) {
                leftpro = 5
            }
            lastParseTime = System.currentTimeMillis()
            ctbActivity.sendMessage(
                BleRequest.sendMInflation(leftpro, rightpro)
            )
        }

        rl_right_bed_reduce.clickView {
            if (right_seek_bar.progress > 0) {
                right_seek_bar.progress = right_seek_bar.progress - 1
            } else {
                right_seek_bar.progress = 0
            }
            leftpro = (left_seek_bar.progress + 1) * 5
            rightpro = (right_seek_bar.progress + 1) * 5
            if (rightpro == 0) {
                rightpro = 5
            }
            lastParseTime = System.currentTimeMillis()
            ctbActivity.sendMessage(
                BleRequest.sendMInflation(leftpro, rightpro)
            )
        }

        rl_right_bed_add.clickView {
            if (right_seek_bar.progress < 19) {
                right_seek_bar.progress = right_seek_bar.progress + 1
            } else {
                right_seek_bar.progress = 19
            }
            leftpro = (left_seek_bar.progress + 1) * 5
            rightpro = (right_seek_bar.progress + 1) * 5
            if (rightpro == 0) {
                rightpro = 5
            }
            lastParseTime = System.currentTimeMillis()
            ctbActivity.sendMessage(
                BleRequest.sendMInflation(leftpro, rightpro)
            )
        }
        // Lowers heat by one step from 3 or 4; at 2, or when heat is off (0), the tap does
        // nothing.
        iv_left_heat_reduce.clickView {
            when (heatLevel) {
                3 -> {
                    heatLevel = 2
                    setHeatUi()
                    ctbActivity.sendMessage(
                        BleRequest.sendMHeating(
                            heatLevel
                        )
                    )
                }
                4 -> {
                    heatLevel = 3
                    setHeatUi()
                    ctbActivity.sendMessage(
                        BleRequest.sendMHeating(
                            heatLevel
                        )
                    )
                }
                else -> {
                }
            }
        }
        // Raises heat from 2 or 3; at 4, or when heat is off, the tap does nothing.
        iv_right_heat_add.clickView {
            when (heatLevel) {
                2 -> {
                    heatLevel = 3
                    setHeatUi()
                    ctbActivity.sendMessage(
                        BleRequest.sendMHeating(
                            heatLevel
                        )
                    )
                }
                3 -> {
                    heatLevel = 4
                    setHeatUi()
                    ctbActivity.sendMessage(
                        BleRequest.sendMHeating(
                            heatLevel
                        )
                    )
                }
                else -> {
                }
            }
        }
        iv_clock.clickView {
            // The dialog takes the value it opens at when it is built, so it is built on each tap.
            // Its callback records the choice locally even when nothing is sent because Bluetooth
            // is disconnected.
            timeDialog = TimingDialog(requireContext(), shockTime)
            timeDialog.setClickChangedCallback {
                if (ctbActivity.getBluetoothConnected()) {
                    ctbActivity.sendMessage(BleRequest.sendMShockTime(it))
                }
                shockTime = it
            }
            timeDialog.show()

        }
        // The dialog's modes 1 to 3 go out as 0 to 2, as the bed reports them back as 1 to 3.
        iv_setting.clickView(MPECTBWifiFragmentModelAction(this))
        iv_temperature.clickView {
            // Turning on restores the level from the label that setHeatUi last wrote: its text for
            // level 2, 3 or 4 is matched back to that number. If the label matches none of them,
            // heatLevel stays 0 and 0 is sent; turning off always sends 0.
            if (heatLevel == 0) {
                iv_temperature.setImageResource(R.mipmap.ic_temperature_close)
                when (tv_heat_level.text) {
                    "低" -> {
                        heatLevel = 2
                    }
                    "中" -> {
                        heatLevel = 3
                    }
                    "高" -> {
                        heatLevel = 4
                    }
                }
            } else {
                iv_temperature.setImageResource(R.mipmap.ic_temperature_open)
                heatLevel = 0
            }
            // The frame goes out before the panel is redrawn; setHeatUi sets the icon again, so
            // the final icon follows heatLevel rather than the branch above.
            ctbActivity.sendMessage(BleRequest.sendMHeating(heatLevel))
            setHeatUi()
        }
    }


    // Off dims the panel to trans_50 text and half alpha; on writes the level text and restores
    // full white. When off, the level text is left as it was, and that is what the temperature
    // toggle reads to restore the level.
    private fun setHeatUi() {
        if (heatLevel == 0) {
            iv_temperature.setImageResource(R.mipmap.ic_temperature_open)
            tv_foot.setTextColor(ContextCompat.getColor(ctbActivity, R.color.trans_50))
            iv_left.alpha = 0.5f
            iv_right.alpha = 0.5f
            tv_strong_weak.setTextColor(ContextCompat.getColor(ctbActivity, R.color.trans_50))
            tv_heat_level.setTextColor(ContextCompat.getColor(ctbActivity, R.color.trans_50))
        } else {
            iv_temperature.setImageResource(R.mipmap.ic_temperature_close)
            when (heatLevel) {
                2 -> {
                    tv_heat_level.text = "低"
                }
                3 -> {
                    tv_heat_level.text = "中"
                }
                4 -> {
                    tv_heat_level.text = "高"
                }
            }
            tv_foot.setTextColor(ContextCompat.getColor(ctbActivity, R.color.white_text_color))
            iv_left.alpha = 1f
            iv_right.alpha = 1f
            tv_strong_weak.setTextColor(ContextCompat.getColor(ctbActivity, R.color.white_text_color))
            tv_heat_level.setTextColor(ContextCompat.getColor(ctbActivity, R.color.white_text_color))
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Removes the frame listener so frames stop reaching this fragment's views once it is
        // destroyed.
        SwDataManager.getInstance().removeBedDataChangedListener(mDataChangedListeners)
    }

}

/*
 * Lets the user drive a bed through the hosting MPECTBWifiActivity: two seek bars set head and
 * foot positions, four step buttons nudge them, and a three-column grid sends mode commands.
 * Device state comes in through a listener registered with SwDataManager in init and removed in
 * onDestroy; setUi halves the reported heights into bar progress. User changes go out through
 * activity.sendMessage as BleRequest lift or mode commands, with progress doubled back. Every
 * local change stamps lastParseTime so that incoming device values do not overwrite the bars for
 * the next 500 ms. Mode taps also start or pause music on the activity's binder, and long presses
 * play a ding.
 */
package com.meltanix.bedding.beddings.wifi.bed

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.wifi.bed.adapter.BedWifiControlAdapter
import com.meltanix.bedding.beddings.wifi.bed.widge.IndicatorSeekBar
import com.meltanix.bedding.beddings.wifi.bed.widge.SpaceItemDecoration
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.sandh.VerticalSeekBar
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.getScreenWidth
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.socket.SwDataManager
import kotlin.math.roundToInt

class MPECTBWifiV2Fragment : BaseFragment<Any>(), View.OnTouchListener {
    lateinit var activity: MPECTBWifiActivity
    lateinit var adapter: BedWifiControlAdapter

    /**
     * Built in init; stays null until then, so playSound does nothing before init runs.
     */
    private var soundPool: SoundPool? = null
    private val TAG = this.javaClass.simpleName

    /**
     * Progress is the device height halved and rounded, e.g. high1 = 15 gives 7.5, which becomes
     * 8; sending it back yields 16, so odd heights do not survive the round trip.
     */
    private fun setUi(been: MPEBedBeen) {
        // Device heights are only shown when no local change happened in the last 500 ms
        if (System.currentTimeMillis() - lastParseTime > 500) {
            requireView().findViewById<IndicatorSeekBar>(R.id.head_seek_bar).progress =
                (been.high1 / 2.0).roundToInt()
            requireView().findViewById<IndicatorSeekBar>(R.id.foot_seek_bar).progress =
                (been.high3 / 2.0).roundToInt()
        } else {
            // Any update that lands inside the window restarts it, so heights stay hidden as long
            // as updates keep arriving less than 500 ms apart.
            lastParseTime = System.currentTimeMillis()
        }
    }

    /**
     * Set when the fragment is constructed, so device updates in the first 500 ms after creation
     * are also held back and restart the window.
     */
    private var lastParseTime = System.currentTimeMillis()
    /**
     * Kept in a field so that the exact same function instance passed to addBedDataChangedListener
     * can be handed to removeBedDataChangedListener in onDestroy.
     */
    private var mDataChangedListeners: (MPEBedBeen) -> Unit = {
        setUi(it)
    }

    override fun init() {
        activity = getActivity() as MPECTBWifiActivity
        // Registered before the views are wired, so setUi may run as soon as data arrives; it
        // relies on requireView, so the view must already exist when init is called.
        SwDataManager.getInstance().addBedDataChangedListener(mDataChangedListeners)

        val gridLayoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.titleLayout).layoutManager = gridLayoutManager
        // SoundPool.Builder exists only from API 21; older devices fall back to the stream-type
        // constructor with the same 16-stream limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var audioAttributes: AudioAttributes =
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            soundPool = SoundPool.Builder().setMaxStreams(16).setAudioAttributes(audioAttributes)
                .build()
        } else {
            soundPool = SoundPool(16, AudioManager.STREAM_MUSIC, 0)
        }
        // The single ding sample is loaded once here; playSound refers to it by sound ID 1.
        soundPool?.load(_mActivity, R.raw.ding, 1)
        // This local shadows the adapter field until it is stored in the field below.
        var adapter = BedWifiControlAdapter(requireContext(), getScreenWidth(this), 1)
        // clickContent is a hex string; only its first byte is sent as the mode, with 0 as the
        // second argument.
        adapter.setItemClickCallback { clickContent ->
            activity.sendMessage(BleRequest.sendMMode(HexUtils.toByteArray(clickContent)[0], 0))
            // Music follows the mode: "02" and any unlisted code pause, "08" and "0F" play track
            // "2", "0A" plays track "1", and "11" leaves playback as it is. If mMusicBinder is
            // null, only the command goes out.
            when (clickContent) {
                "02" -> {
                    activity.mMusicBinder?.pauseMusic()
                }

                "08" -> {
                    activity.mMusicBinder?.playMusic("2")
                }

                "0A" -> {
                    activity.mMusicBinder?.playMusic("1")
                }

                "0F" -> {
                    activity.mMusicBinder?.playMusic("2")
                }

                "11" -> {

                }

                else -> {
                    activity.mMusicBinder?.pauseMusic()
                }
            }
        }
        // A long press sends the same mode command as a tap but changes no music and plays the
        // ding instead.
        adapter.setItemLongClickCallback { clickContent ->
            activity.sendMessage(
                BleRequest.sendMMode(
                    HexUtils.toByteArray(clickContent)[0],
                    0
                )
            )
            playSound()
        }
        this.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.titleLayout)
            .addItemDecoration(SpaceItemDecoration())
        requireView().findViewById<RecyclerView>(R.id.titleLayout).adapter = this.adapter

        // Both helpers look up views by ID, so they must run after the view is inflated.
        initSeekBar()
        initLevelClick()
    }

    private fun playSound() {
        // Full volume on both channels, priority 0, no loop, normal rate.
        soundPool?.play(1, 1f, 1f, 0, 0, 1f)
    }


    /**
     * Each bar moves a small text label with its thumb and sends a lift command only when the drag
     * ends, not on every progress step.
     */
    private fun initSeekBar() {
        val ll1: LinearLayout = requireView().findViewById<View>(R.id.ll_head_text) as LinearLayout
        val ll1Params = ll1.layoutParams as LinearLayout.LayoutParams


        requireView().findViewById<IndicatorSeekBar>(R.id.head_seek_bar)
            .setOnSeekBarChangeListener(object : IndicatorSeekBar.OnIndicatorSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    indicatorOffset: Float
                ) {
                    requireView().findViewById<TextView>(R.id.tv_head_indicator).text =
                        progress.toString()
                    // The label is shifted by the offset the bar reports for its indicator;
                    // reassigning the layout params is what makes the new margin take effect.
                    ll1Params.leftMargin = indicatorOffset.toInt()
                    requireView().findViewById<LinearLayout>(R.id.ll_head_text).layoutParams =
                        ll1Params
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                // Stamping the time first keeps device echoes from pulling the bar back while the
                // command is in flight. The head value goes in the first argument of sendMLift,
                // doubled, e.g. progress 12 sends 24.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    lastParseTime = System.currentTimeMillis()
                    activity.sendMessage(
                        BleRequest.sendMLift(
                            seekBar?.progress!!.times(2), null, null, null
                        )
                    )

                }
            })


        val ll4: LinearLayout = requireView().findViewById<View>(R.id.ll_foot_text) as LinearLayout
        val ll4Params = ll4.layoutParams as LinearLayout.LayoutParams

        requireView().findViewById<IndicatorSeekBar>(R.id.foot_seek_bar)
            .setOnSeekBarChangeListener(object : IndicatorSeekBar.OnIndicatorSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    indicatorOffset: Float
                ) {
                    requireView().findViewById<TextView>(R.id.tv_foot_indicator).text =
                        progress.toString()
                    ll4Params.leftMargin = indicatorOffset.toInt()
                    requireView().findViewById<LinearLayout>(R.id.ll_foot_text).layoutParams =
                        ll4Params
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                // The foot value goes in the third argument of sendMLift; the other three are
                // null.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    lastParseTime = System.currentTimeMillis()
                    activity.sendMessage(
                        BleRequest.sendMLift(
                            null,
                            null,
                            seekBar?.progress!!.times(2), null
                        )
                    )
                }
            })
    }

    /**
     * Only the two vibrator bars are handled; they are cast to VerticalSeekBar, so those IDs must
     * belong to that type.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v?.id == R.id.vibrator || v?.id == R.id.vibrator2) {
            val verticalSeekBar = v as VerticalSeekBar
            if (canVerticalScoll(verticalSeekBar)) {
                // Stops the parent from intercepting the drag while the user moves the vertical
                // bar.
                verticalSeekBar.getParent().requestDisallowInterceptTouchEvent(true)
                if (event != null) {
                    if (event.action == MotionEvent.ACTION_UP) {
                        // On release the parent is allowed to intercept touches again.
                        v.parent?.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
        }

        // Returning false leaves the event unconsumed, so the bar still handles the touch itself.
        return false
    }

    /**
     * Returns false for a bar with zero height; otherwise true when the scroll offset is above 0
     * or below height minus 1, e.g. height 100 with offset 0 gives true because 0 < 99.
     */
    private fun canVerticalScoll(verticalSeekBar: VerticalSeekBar): Boolean {
        val offset = verticalSeekBar.getScrollY()
        val range = verticalSeekBar.getHeight()
        if (range == 0) {
            return false
        }
        if (offset > 0 || offset < range - 1) {
            return true
        }
        return false
    }

    /**
     * Each button moves its bar by one step, clamped to 0..20, stamps lastParseTime and sends the
     * new value at once, so a full bar sends 40.
     */
    private fun initLevelClick() {

        clickView(requireView().findViewById<RelativeLayout>(R.id.rl_head_reduce)) {
            // At 0 the bar is set to 0 again, and the command is still sent.
            if (requireView().findViewById<IndicatorSeekBar>(R.id.head_seek_bar).progress > 0) {
                requireView().findViewById<IndicatorSeekBar>(R.id.head_seek_bar).progress =
                    requireView().findViewById<IndicatorSeekBar>(R.id.head_seek_bar).progress - 1
            } else {
                requireView().findViewById<IndicatorSeekBar>(R.id.head_seek_bar).progress =
                    0
            }
            lastParseTime = System.currentTimeMillis()
            activity.sendMessage(
                BleRequest.sendMLift(
                    requireView().findViewById<IndicatorSeekBar>(R.id.head_seek_bar)?.progress!!.times(
                        2
                    ),
                    null,
                    null,
                    null
                )
            )
        }

        clickView(requireView().findViewById<RelativeLayout>(R.id.rl_head_add)) {
            // 20 is the highest step these buttons allow, whatever maximum the bar itself may
            // have.
            if (requireView().findViewById<IndicatorSeekBar>(R.id.head_seek_bar).progress < 20) {
                requireView().findViewById<IndicatorSeekBar>(R.id.head_seek_bar).progress =
                    requireView().findViewById<IndicatorSeekBar>(R.id.head_seek_bar).progress + 1
            } else {
                requireView().findViewById<IndicatorSeekBar>(R.id.head_seek_bar).progress =
                    20
            }
            lastParseTime = System.currentTimeMillis()
            activity.sendMessage(
                BleRequest.sendMLift(
                    requireView().findViewById<IndicatorSeekBar>(R.id.head_seek_bar)?.progress!!.times(
                        2
                    ),
                    null,
                    null,
                    null
                )
            )
        }

        clickView(requireView().findViewById<RelativeLayout>(R.id.rl_foot_reduce)) {
            if (requireView().findViewById<IndicatorSeekBar>(R.id.foot_seek_bar).progress > 0) {
                requireView().findViewById<IndicatorSeekBar>(R.id.foot_seek_bar).progress =
                    requireView().findViewById<IndicatorSeekBar>(R.id.foot_seek_bar).progress - 1
            } else {
                requireView().findViewById<IndicatorSeekBar>(R.id.foot_seek_bar).progress =
                    0
            }
            lastParseTime = System.currentTimeMillis()
            // Foot buttons fill the third argument of sendMLift, matching the foot seek bar.
            activity.sendMessage(
                BleRequest.sendMLift(
                    null,
                    null,
                    requireView().findViewById<IndicatorSeekBar>(R.id.foot_seek_bar)?.progress!!.times(
                        2
                    ),
                    null
                )
            )
        }

        clickView(requireView().findViewById<RelativeLayout>(R.id.rl_foot_add)) {
            if (requireView().findViewById<IndicatorSeekBar>(R.id.foot_seek_bar).progress < 20) {
                requireView().findViewById<IndicatorSeekBar>(R.id.foot_seek_bar).progress =
                    requireView().findViewById<IndicatorSeekBar>(R.id.foot_seek_bar).progress + 1
            } else {
                requireView().findViewById<IndicatorSeekBar>(R.id.foot_seek_bar).progress =
                    20
            }
            lastParseTime = System.currentTimeMillis()
            activity.sendMessage(
                BleRequest.sendMLift(
                    null,
                    null,
                    requireView().findViewById<IndicatorSeekBar>(R.id.foot_seek_bar)?.progress!!.times(
                        2
                    ),
                    null
                )
            )
        }

    }


    companion object {
        /**
         * Takes no arguments; the fragment reads everything it needs from its activity and the
         * shared data manager.
         */
        fun create(): MPECTBWifiV2Fragment {
            return MPECTBWifiV2Fragment()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Removing the listener stops setUi from being called on a fragment that no longer has a
        // view.
        SwDataManager.getInstance().removeBedDataChangedListener(mDataChangedListeners)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mpe_ctob_two_one_wifi
    }

    /**
     * No presenter is used; all work is done in the fragment.
     */
    override fun createPresenter(): Any? {
        return null
    }
}

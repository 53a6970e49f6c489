/*
 * Shows the current state of the connected unit and turns taps on the screen into commands for it.
 * Each MPEBedBeen update from the BLE or socket data manager reaches one shared listener. That
 * listener stores the update, refreshes the selected state of the switch, mode and timer views,
 * and keeps the alarm fields. Every command is built by BleRequest and sent through the host's
 * mBinder, so the host must be an MPECTBActivity. init must run after the view exists, because it
 * registers the listener and wires every control, and onDestroyView undoes the registration.
 */
package com.meltanix.bedding.beddings.ble.mpe.ctobfragment

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.mpe.MPECTBActivity
import com.meltanix.bedding.beddings.ble.mpe.adapter.BedControlAdapter
import com.meltanix.bedding.beddings.ble.mpe.dialog.BellDialog
import com.meltanix.bedding.beddings.ble.mpe.dialog.BleComDialog
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.control.LongPressLayout
import com.meltanix.bedding.mpeAwake
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.i
import com.meltanix.pbase.extend.getScreenWidth
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper
import com.meltanix.pbase.socket.SwDataManager
import kotlinx.android.synthetic.main.fragment_mpectbcontrol.view.*

class MPECTBV1ControlFragment : BaseFragment<Any>() {
    // Set as a stored property so that onDestroyView removes the same lambda instance that init
    // registered. The same listener serves both the BLE and the socket data source.
    private val TAG = this.javaClass.simpleName
    // Mode list shown horizontally in titleLayout. It is created in init with the screen width and
    // false, and its click callbacks send mode commands.
    lateinit var adapter: BedControlAdapter
    // Last state pushed by a data manager, or null until the first update arrives. The shock and
    // lamp click handlers do nothing while it is null, because they toggle based on its current
    // bytes.
    var been: MPEBedBeen? = null
    // Created in init and shown by the "0C" list item or by showBellDialog. The null checks
    // elsewhere cover calls made before init.
    private var belldialog: BellDialog? = null
    private var messagedialog: BleComDialog? = null
    // Holds the short click sound loaded in init and played on each long press of a list item.
    private var soundPool: SoundPool? = null
    // Alarm minute, hour and weekday bytes copied from the latest update and passed to mpeAwake by
    // the alarm view. They stay 0 until the first update.
    private var awakeMin: Byte = 0
    private var awakeHour: Byte = 0
    private var awakeWeek: Byte = 0

    // Registered with both data managers in init, so updates from either source follow the same
    // path. It stores the state, redraws the views, then copies the alarm fields.
    private var mDataChangedListeners: (MPEBedBeen) -> Unit = {
        been = it
        setUi(been)
        awakeMin = it.awake_minute
        awakeHour = it.awake_hour
        awakeWeek = it.awake_weeks
    }


    // Maps each state byte to the selected flag of its image and text pair. A null state, or a
    // byte outside the listed values, matches no branch and leaves those views as they were.
    // Because the shock-off check comes after the mode block, it overrides it: with shockSwitch 0
    // and shockMode 2, mode2 is first selected and then cleared.
    private fun setUi(been: MPEBedBeen?) {

        // shockSwitch encodes both zones at once: 0 neither, 1 head only, 2 foot only, 3 both. The
        // click handlers below read it the same way.
        val shockSwitch = been?.shockSwitch
        when (shockSwitch) {
            0.toByte() -> {
                requireView().headShockImg.isSelected = false
                requireView().headShockTv.isSelected = false
                requireView().footShockImg.isSelected = false
                requireView().footShockTv.isSelected = false
            }
            1.toByte() -> {
                requireView().headShockImg.isSelected = true
                requireView().headShockTv.isSelected = true
                requireView().footShockImg.isSelected = false
                requireView().footShockTv.isSelected = false
            }
            2.toByte() -> {
                requireView().headShockImg.isSelected = false
                requireView().headShockTv.isSelected = false
                requireView().footShockImg.isSelected = true
                requireView().footShockTv.isSelected = true
            }
            3.toByte() -> {
                requireView().headShockImg.isSelected = true
                requireView().headShockTv.isSelected = true
                requireView().footShockImg.isSelected = true
                requireView().footShockTv.isSelected = true
            }
        }
        // Only 0 and 1 are handled; any other lamp byte leaves the lamp views unchanged.
        val lampSwitch = been?.lamSwitch
        when (lampSwitch) {
            0.toByte() -> {
                requireView().lampImg.isSelected = false
                requireView().lampTv.isSelected = false
            }
            1.toByte() -> {
                requireView().lampImg.isSelected = true
                requireView().lampTv.isSelected = true
            }
        }
        // 0 clears all three modes, and 1 to 3 select exactly one of mode1 to mode3.
        val shockMode = been?.shockMode
        when (shockMode) {
            0.toByte() -> {
                requireView().mode1Img.isSelected = false
                requireView().mode2Img.isSelected = false
                requireView().mode3Img.isSelected = false
                requireView().mode1Tv.isSelected = false
                requireView().mode2Tv.isSelected = false
                requireView().mode3Tv.isSelected = false
            }
            1.toByte() -> {
                requireView().mode1Img.isSelected = true
                requireView().mode2Img.isSelected = false
                requireView().mode3Img.isSelected = false
                requireView().mode1Tv.isSelected = true
                requireView().mode2Tv.isSelected = false
                requireView().mode3Tv.isSelected = false
            }
            2.toByte() -> {
                requireView().mode1Img.isSelected = false
                requireView().mode2Img.isSelected = true
                requireView().mode3Img.isSelected = false
                requireView().mode1Tv.isSelected = false
                requireView().mode2Tv.isSelected = true
                requireView().mode3Tv.isSelected = false
            }
            3.toByte() -> {
                requireView().mode1Img.isSelected = false
                requireView().mode2Img.isSelected = false
                requireView().mode3Img.isSelected = true
                requireView().mode1Tv.isSelected = false
                requireView().mode2Tv.isSelected = false
                requireView().mode3Tv.isSelected = true
            }
        }
        // With shock switched off no mode is shown as selected
        if (been?.shockSwitch == 0.toByte()) {
            requireView().mode1Img.isSelected = false
            requireView().mode2Img.isSelected = false
            requireView().mode3Img.isSelected = false
            requireView().mode1Tv.isSelected = false
            requireView().mode2Tv.isSelected = false
            requireView().mode3Tv.isSelected = false
        }
        // 0 clears all three timer buttons, and 1 to 3 select min10, min20 or min30. These are the
        // same values the timer click handlers send.
        val shockTime = been?.shockTime
        when (shockTime) {
            0.toByte() -> {
                requireView().min10Img.isSelected = false
                requireView().min20Img.isSelected = false
                requireView().min30Img.isSelected = false
                requireView().min10Tv.isSelected = false
                requireView().min20Tv.isSelected = false
                requireView().min30Tv.isSelected = false
            }
            1.toByte() -> {
                requireView().min10Img.isSelected = true
                requireView().min20Img.isSelected = false
                requireView().min30Img.isSelected = false
                requireView().min10Tv.isSelected = true
                requireView().min20Tv.isSelected = false
                requireView().min30Tv.isSelected = false
            }
            2.toByte() -> {
                requireView().min10Img.isSelected = false
                requireView().min20Img.isSelected = true
                requireView().min30Img.isSelected = false
                requireView().min10Tv.isSelected = false
                requireView().min20Tv.isSelected = true
                requireView().min30Tv.isSelected = false
            }
            3.toByte() -> {
                requireView().min10Img.isSelected = false
                requireView().min20Img.isSelected = false
                requireView().min30Img.isSelected = true
                requireView().min10Tv.isSelected = false
                requireView().min20Tv.isSelected = false
                requireView().min30Tv.isSelected = true
            }
        }
    }


    // Wires the whole screen once the view exists. Every later handler depends on this having run,
    // including the listener registration, the dialogs, the sound pool and the adapter.
    override fun init() {
        messagedialog = BleComDialog(requireContext())
        // The same lambda instance is added to both managers, so one removal per manager in
        // onDestroyView detaches it.
        BleDataManager.getInstance().addMPEDataChangedListener(mDataChangedListeners)
        SwDataManager.getInstance().addBedDataChangedListener(mDataChangedListeners)
        val linearLayoutManager = LinearLayoutManager(requireContext())
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        requireView().titleLayout.layoutManager = linearLayoutManager
        // The alarm view is shown only when the host activity reports isAlarm.
        if ((requireActivity() as MPECTBActivity).isAlarm) {
            requireView().alarmCkock.visibility = View.VISIBLE
        } else {
            requireView().alarmCkock.visibility = View.GONE
        }
        // When the alarm view fires, it uses the alarm values held at that moment, which are 0 if
        // no update has arrived yet.
        requireView().alarmCkock.setRoomEnterCallback {
            mpeAwake(
                awakeMin,
                awakeHour,
                awakeWeek
            )
        }

        // The bell dialog is built here so that the "0C" list item and showBellDialog can show it
        // later.
        belldialog = requireContext()?.let {
            BellDialog(it)
        }
        // On LOLLIPOP and later the pool is built with media attributes; older versions use the
        // stream-type constructor. Both allow up to 16 streams.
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
        if (soundPool != null) {
            // Loads the single sample that playSound plays.
            soundPool!!.load(_mActivity, R.raw.ding, 1)
        }
        // Each lift button sends a direction on long press and STOP for both sides on release.
        // Head buttons move only the head value, foot buttons only the foot value, and the all
        // buttons move both, for example allUp sends (UP, UP).
        requireView().headUp.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun upCallback() {
                sendLongPress(STOP, STOP)
            }

            override fun longPressCallback() {
                sendLongPress(UP, STOP)
            }
        })
        requireView().headDown.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun upCallback() {
                sendLongPress(STOP, STOP)
            }

            override fun longPressCallback() {
                sendLongPress(DOWN, STOP)
            }
        })
        requireView().footUp.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun upCallback() {
                sendLongPress(STOP, STOP)
            }

            override fun longPressCallback() {
                sendLongPress(STOP, UP)
            }
        })
        requireView().footDown.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun upCallback() {
                sendLongPress(STOP, STOP)
            }

            override fun longPressCallback() {
                sendLongPress(STOP, DOWN)
            }
        })
        requireView().allUp.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun upCallback() {
                sendLongPress(STOP, STOP)
            }

            override fun longPressCallback() {
                sendLongPress(UP, UP)
            }
        })
        requireView().allDown.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun upCallback() {
                sendLongPress(STOP, STOP)
            }

            override fun longPressCallback() {
                sendLongPress(DOWN, DOWN)
            }
        })
        // Item strings from this adapter are fed to HexUtils.toByteArray, and only the first
        // resulting byte becomes the mode value.
        adapter =
            BedControlAdapter(requireContext(),
                getScreenWidth(),
                false
            )
        // A tap always sends the mode command first, then the side effect chosen by the item
        // string. Strings not listed fall to else and only pause music.
        adapter.setItemClickCallback {
            (requireActivity() as MPECTBActivity).mBinder?.sendMessage(
                BleRequest
                    .sendMMode(HexUtils.toByteArray(it)[0], 0)
            )
            when (it) {
                "02" -> {
                    // The inflation command is posted 200 ms later, so it goes out after the mode
                    // command sent above. The music pause and handleMPEUi(5, 5) run at once.
                    runOnUiThreadDelayed(200) {
                        (requireActivity() as MPECTBActivity).mBinder?.sendMessage(
                            BleRequest.sendMInflation(
                                5,
                                5
                            )
                        )
                    }
                    (requireActivity() as MPECTBActivity).mMusicBinder?.pauseMusic()
                    (requireActivity() as MPECTBActivity).handleMPEUi(5, 5)
                }
                "08" -> (requireActivity() as MPECTBActivity).mMusicBinder?.playMusic("2")
                "0A" -> (requireActivity() as MPECTBActivity).mMusicBinder?.playMusic("1")
                "0C" -> {
                    (requireActivity() as MPECTBActivity).mMusicBinder?.pauseMusic()
                    // The bell dialog is shown only if it is not already showing, so repeated taps
                    // do not stack it.
                    belldialog?.let { it1 -> if (!it1.isShowing) belldialog?.show() }
                }
                "0F" -> (requireActivity() as MPECTBActivity).mMusicBinder?.playMusic("2")
                else -> (requireActivity() as MPECTBActivity).mMusicBinder?.pauseMusic()
            }
        }
        // A long press sends the same mode command as a tap and plays the click sound, but does
        // not touch music or dialogs.
        adapter.setItemLongClickCallback {
            (requireActivity() as MPECTBActivity).mBinder?.sendMessage(
                BleRequest
                    .sendMMode(HexUtils.toByteArray(it)[0], 0)
            )
            playSound()
        }
        requireView().titleLayout.adapter = adapter

        // Toggles the head zone based on the last known state. If the head is on (1 or 3), it
        // sends sendMShock(2, 0); otherwise it sends sendMShock(1, 0). The view changes only when
        // a new update arrives from a data manager.
        clickView(requireView().headShock) {
            // With no state received yet the tap is ignored, so the toggle never guesses the
            // current value.
            val shockSwitch = been?.shockSwitch?.i ?: return@clickView
            if (shockSwitch == 1 || shockSwitch == 3) {
                (requireActivity() as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendMShock(2, 0))
            } else {
                (requireActivity() as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendMShock(1, 0))
            }
        }
        // Sends 0 when the lamp byte is 1 and sends 1 for any other value, so an unknown byte is
        // treated as off.
        clickView(requireView().lamp) {
            val lamSwitch = been?.lamSwitch?.i ?: return@clickView
            if (lamSwitch == 1) (requireActivity() as MPECTBActivity).mBinder?.sendMessage(
                BleRequest.sendMLam(
                    0
                )
            ) else (requireActivity() as MPECTBActivity).mBinder?.sendMessage(
                BleRequest.sendMLam(
                    1
                )
            )
        }
        // Foot toggle, the same as the head but on the second argument. The foot counts as on at 2
        // or 3, for example shockSwitch 2 sends sendMShock(0, 2).
        clickView(requireView().footShock) {
            val shockSwitch = been?.shockSwitch?.i ?: return@clickView
            if (shockSwitch == 2 || shockSwitch == 3) {
                (requireActivity() as MPECTBActivity).mBinder?.sendMessage(
                    BleRequest.sendMShock(
                        0,
                        2
                    )
                )
            } else {
                (requireActivity() as MPECTBActivity).mBinder?.sendMessage(
                    BleRequest.sendMShock(
                        0,
                        1
                    )
                )
            }
        }
        // The three mode buttons send 0, 1 and 2 respectively. None of them checks the current
        // state.
        clickView(requireView().mode1) {
            (requireActivity() as MPECTBActivity).mBinder?.sendMessage(
                BleRequest.sendMShockMode(
                    0
                )
            )
        }
        clickView(requireView().mode2) {
            (requireActivity() as MPECTBActivity).mBinder?.sendMessage(
                BleRequest.sendMShockMode(
                    1
                )
            )
        }
        clickView(requireView().mode3) {
            (requireActivity() as MPECTBActivity).mBinder?.sendMessage(
                BleRequest.sendMShockMode(
                    2
                )
            )
        }
        // Each timer button sends its fixed value (1, 2 or 3) whatever the current state.
        clickView(requireView().min10) {
            (requireActivity() as MPECTBActivity).mBinder?.sendMessage(
                BleRequest.sendMShockTime(
                    1
                )
            )
        }
        clickView(requireView().min20) {
            (requireActivity() as MPECTBActivity).mBinder?.sendMessage(
                BleRequest.sendMShockTime(
                    2
                )
            )
        }
        clickView(requireView().min30) {
            (requireActivity() as MPECTBActivity).mBinder?.sendMessage(
                BleRequest.sendMShockTime(
                    3
                )
            )
        }

        // Opens the BLE dialog created in init, unless it is already showing.
        clickView(requireView().blePlus) {
            if (messagedialog != null && !messagedialog!!.isShowing) messagedialog!!.show()
        }

    }

    // Sends one lift command with a head direction and a foot direction from the companion
    // constants. The motor number and the diff are always 0 here.
    fun sendLongPress(head: Int, foot: Int) {
        val motorNum = 0
        val diff = 0
        (requireActivity() as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendMLPLift(head, motorNum, foot, diff))
    }

    // When visit is true and the remembered child mode is checked, the controls are hidden and the
    // blurred background is shown. Any other combination, including visit false, shows the
    // controls.
    fun onVisit(visit: Boolean) {
        if (visit && SharepreferenceHelper.getRememberChildMode() != null &&
            SharepreferenceHelper.getRememberChildMode()?.isCheck!!
        ) {
            requireView().bedcontrlll?.visibility = View.GONE
            requireView().vagueBg?.visibility = View.VISIBLE
        } else {
            requireView().bedcontrlll?.visibility = View.VISIBLE
            requireView().vagueBg?.visibility = View.GONE
        }
    }

    // Does nothing if the pool was never created.
    private fun playSound() {
        if (soundPool != null) {
            // Plays sample id 1 at full volume on both channels, at priority 0, with no loop and
            // normal rate. It relies on the one sample loaded in init.
            soundPool!!.play(1, 1f, 1f, 0, 0, 1f)
        }
    }

    // Repeats the child-mode check from onVisit without the visit flag, so returning to the screen
    // reapplies the overlay from the saved preference.
    override fun onResume() {
        super.onResume()
        if (SharepreferenceHelper.getRememberChildMode() != null &&
            SharepreferenceHelper.getRememberChildMode()?.isCheck!!
        ) {
            requireView().bedcontrlll?.visibility = View.GONE
            requireView().vagueBg?.visibility = View.VISIBLE
        } else {
            requireView().bedcontrlll?.visibility = View.VISIBLE
            requireView().vagueBg?.visibility = View.GONE
        }
    }


    // Uses no presenter, which is why the type argument is Any.
    override fun createPresenter(): Any? {
        return null
    }

    override fun getLayoutId(): Int
        = R.layout.fragment_mpectbcontrol

    // Detaches the listener from both sources. Otherwise a later update would reach setUi, whose
    // requireView calls throw once the view is gone.
    override fun onDestroyView() {
        super.onDestroyView()
        BleDataManager.getInstance().removeMPEDataChangedListener(mDataChangedListeners)
        SwDataManager.getInstance().removeBedDataChangedListener(mDataChangedListeners)
    }

    // Closes the bell dialog only when it exists and is showing; otherwise does nothing.
    fun dismissDialog() {
        if (belldialog != null && belldialog!!.isShowing) {
            belldialog!!.dismiss()
        }
    }

    // Shows the bell dialog only when init has created it and it is not already visible.
    fun showBellDialog() {
        if (belldialog != null) {
            if (!belldialog!!.isShowing) {
                belldialog!!.show()
            }
        }
    }

    // STOP, UP and DOWN are the per-side direction values passed as head and foot to
    // sendLongPress.
    companion object {
        fun create(): MPECTBV1ControlFragment {
            return MPECTBV1ControlFragment()
        }

        const val STOP = 0
        const val UP = 1
        const val DOWN = 2
    }
}

/*
 * Shows and controls two pressure channels, left/head and right/foot. A listener registered in
 * init feeds each MPE data update into two animated images and two labels, then syncs the two seek
 * bars through initUi. Dragging a bar sends an inflation request for that side, with 0 for the
 * other side, through the host MpeChairActivity's binder. isCompatible decides whether the bars
 * follow every update or only the first. The listener is removed in onDestroyView, so it only runs
 * while a view exists.
 */
package com.meltanix.bedding.beddings.ble.mpe.chairfragment

import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.mpe.MpeChairActivity
import com.meltanix.bedding.beddings.ble.mpe.widget.MpeChairImageView
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.sandh.SandHSeekBarView
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.extend.i
import com.meltanix.pbase.extend.s

class MpeChairSAndHFragment : BaseFragment<Any?>() {

    /**
     * There is no view check here, which relies on removal in onDestroyView happening before any
     * update that arrives without a view.
     */
    private val mDataChangedListeners: (MPEBedBeen) -> Unit = {
        requireView().findViewById<MpeChairImageView>(R.id.leftAnim)
            .setAdminType(it.run { lPresureCurVal.i })
        requireView().findViewById<MpeChairImageView>(R.id.righAnim)
            .setAdminType(it.run { rPresureCurVal.i })
        requireView().findViewById<TextView>(R.id.headTV).text = it.lPresureCurVal.i.s
        requireView().findViewById<TextView>(R.id.footTV).text = it.rPresureCurVal.i.s
        initUi(it)
    }
    private var isFirst = true
    /**
     * These hold the latest left and right value, from the bars, changeProgress or device data,
     * and start at 5.
     */
    private var headpro = 5
    private var footpro = 5
    /**
     * Set by outside code, and only affects updates received after it is set. When true, only the
     * first update moves the bars.
     */
    var isCompatible = false

    override fun onDestroyView() {
        super.onDestroyView()
        BleDataManager.getInstance().removeMPEDataChangedListener(mDataChangedListeners)
    }

    companion object {
        fun create(): MpeChairSAndHFragment {
            return MpeChairSAndHFragment()
        }
    }

    override fun init() {
        BleDataManager.getInstance().addMPEDataChangedListener(mDataChangedListeners)
        requireView().findViewById<SandHSeekBarView>(R.id.leftBar).setmProgressCall {
            (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendMInflation(it, 0))
            headpro = it
        }
        requireView().findViewById<SandHSeekBarView>(R.id.rightBar).setmProgressCall {
            (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendMInflation(0, it))
            footpro = it
        }
    }

    // Maps a pressure value to one of five animation levels
    private fun MpeChairImageView.setAdminType(pro: Int) {
        // Values not in this table, such as 0, 7 or anything above 100, leave the animation
        // unchanged. For example, 45 gives level 3.
        when (pro) {
            5, 10, 15 -> {
                startAnim(1)
            }
            20, 25, 30, 35 -> {
                startAnim(2)
            }
            40, 45, 50, 55 -> {
                startAnim(3)
            }
            60, 65, 70, 75 -> {
                startAnim(4)
            }
            80, 85, 90, 95, 100 -> {
                startAnim(5)
            }
        }
    }

    fun changeProgress(left: Int?, right: Int?) {
        // A null side is left untouched, so one bar can be moved alone.
        left?.apply {
            headpro = this
            // Bars are positioned in steps of 5 with integer division, so 45 and 47 both give step
            // 9.
            requireView().findViewById<SandHSeekBarView>(R.id.leftBar).setBarToProgressDS(this / 5)
        }
        right?.apply {
            footpro = this
            requireView().findViewById<SandHSeekBarView>(R.id.rightBar).setBarToProgressDS(this / 5)
        }
    }


    // In compatible mode only the first received values are applied to the bars
    private fun initUi(it:MPEBedBeen){
        // When not compatible, every device update resets both bars, overriding any value the user
        // just dragged to.
        if (isCompatible) {
            if (isFirst) {
                setProgress(it)
                isFirst = false
            }
        } else {
            setProgress(it)
        }
    }
    private fun setProgress(it:MPEBedBeen){
        // The tracked values are overwritten with the device's reported pressures.
        headpro = it.lPresureCurVal.i
        footpro = it.rPresureCurVal.i
        requireView().findViewById<SandHSeekBarView>(R.id.leftBar).setBarToProgressDS(headpro / 5)
        requireView().findViewById<SandHSeekBarView>(R.id.rightBar).setBarToProgressDS(footpro / 5)
    }
    override fun createPresenter(): Any? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mpechairsandh
    }
}

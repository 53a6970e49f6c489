/*
 * Pressure screen with separate left and right sides that listens to BleDataManager updates from
 * init until onDestroy. Each update shows both current pressure values as text and as an animation
 * level. The first update also positions both seek bars; after that the bars move only when
 * dragged or through changeProgress. Dragging one bar sends an inflation request for that side,
 * with 0 for the other side.
 */
package com.meltanix.bedding.beddings.ble.mpe.bedfragment

import android.widget.TextView

import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.mpe.MpeBedActivity
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.sandh.AdminImageView
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.sandh.SandHSeekBarView
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.getS

class MpeBedSAndHFragment : BaseFragment<Any>() {

    private var isFirst = true
    override fun getLayoutId(): Int = R.layout.fragment_mpebedsandh

    override fun createPresenter(): Any? = null

    companion object {
        fun create(): MpeBedSAndHFragment {
            return MpeBedSAndHFragment()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        BleDataManager.getInstance().removeMPEDataChangedListener(mDataChangedListeners)
    }

    override fun init() {
        BleDataManager.getInstance().addMPEDataChangedListener(mDataChangedListeners)
        view!!.findViewById<SandHSeekBarView>(R.id.leftBar).setmProgressCall {
            (activity as MpeBedActivity).mBinder?.sendMessage(BleRequest.sendMInflation(it, 0))
            leftpro = it
        }
        view!!.findViewById<SandHSeekBarView>(R.id.rightBar).setmProgressCall {
            (activity as MpeBedActivity).mBinder?.sendMessage(BleRequest.sendMInflation(0, it))
            rightpro = it
        }
    }

    /**
     * Last known value for each side, starting at 5. Drags, the first update and changeProgress
     * overwrite it.
     */
    private var leftpro = 5
    private var rightpro = 5
    /**
     * Returns early when the view is gone, since every step below looks up views.
     */
    private var mDataChangedListeners: (MPEBedBeen) -> Unit = listener@{
        if (view == null) return@listener
        val leftTV: TextView = view!!.findViewById(R.id.leftTV)
        leftTV.text = it.lPresureCurVal.getI().getS()
        val leftAnim: AdminImageView = view!!.findViewById(R.id.leftAnim)
        setAdminType(leftAnim, it.lPresureCurVal.getI())
        val rightTV: TextView = view!!.findViewById(R.id.rightTV)
        rightTV.text = it.rPresureCurVal.getI().getS()
        val rightAnim: AdminImageView = view!!.findViewById(R.id.righAnim)
        setAdminType(rightAnim, it.rPresureCurVal.getI())
        initUi(it)
    }

    /**
     * Maps a pressure value to one of five animation levels. Only multiples of 5 from 5 to 100
     * match, so values such as 0, 37 or 105 leave the current animation unchanged.
     */
    private fun setAdminType(img: AdminImageView, pro: Int) {
        when (pro) {
            5, 10, 15 -> {
                img.startAnim(1)
            }
            20, 25, 30, 35 -> {
                img.startAnim(2)
            }

            40, 45, 50, 55 -> {
                img.startAnim(3)
            }

            60, 65, 70, 75 -> {
                img.startAnim(4)
            }

            80, 85, 90, 95, 100 -> {
                img.startAnim(5)
            }
        }
    }

    /**
     * Bars move in steps of 5, so each value is divided by 5 with integer division: 45 gives step
     * 9, and 47 also gives 9.
     */
    private fun initUi(it: MPEBedBeen) {
        if (isFirst) {
            leftpro = it.lPresureCurVal.getI()
            rightpro = it.rPresureCurVal.getI()
            view!!.findViewById<SandHSeekBarView>(R.id.leftBar).setBarToProgressDS(leftpro / 5)
            view!!.findViewById<SandHSeekBarView>(R.id.rightBar).setBarToProgressDS(rightpro / 5)
            isFirst = false
        }
    }

    /**
     * A null side is left untouched. A non-null value updates the stored number and moves that bar
     * using the same divide-by-5 rule.
     */
    fun changeProgress(left: Int?, right: Int?) {
        if (left != null) {
            leftpro = left
            view!!.findViewById<SandHSeekBarView>(R.id.leftBar).setBarToProgressDS(left / 5)
        }
        if (right != null) {
            rightpro = right
            view!!.findViewById<SandHSeekBarView>(R.id.rightBar).setBarToProgressDS(right / 5)
        }
    }
}

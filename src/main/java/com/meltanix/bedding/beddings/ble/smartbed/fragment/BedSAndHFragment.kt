/*
 * Pressure screen for the bed's two sides. Each BLE reading shows the current left and right
 * values as text and restarts both side animations from the stored leftpro and rightpro levels.
 * The bars are positioned from the device once, then change only through user drags or
 * changeProgress, both of which keep leftpro and rightpro in step. Every drag sends both sides'
 * levels together, pairing the new value with the other side's stored one.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment

import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.smartbed.SmartBedActivity
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.sandh.AdminImageView
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.SmartBedBeen
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.getS
import kotlinx.android.synthetic.main.fragment_bedsandh.*

class BedSAndHFragment : BaseFragment<Any>() {
    private val mDataChangedListeners: (SmartBedBeen) -> Unit = {
        leftTV.text = it.lPresureCurVal.getI().getS()
        leftAnim.setAdminType(leftpro)
        rightTV.text = it.rPresureCurVal.getI().getS()
        righAnim.setAdminType(rightpro)
        initUi(it)
    }

    companion object {
        fun create(): BedSAndHFragment {
            return BedSAndHFragment()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        BleDataManager.getInstance().removeDataChangedListener(mDataChangedListeners)
    }

    private var isFirst: Boolean = true

    override fun createPresenter(): Any? {
        return null
    }

    override fun init() {
        BleDataManager.getInstance().addDataChangedListener(mDataChangedListeners)
        leftBar.setmProgressCall { progess ->
            val mBinder = (activity as SmartBedActivity).mBinder
            // Example: with rightpro at 5, dragging left to 30 sends sendInflation(30, 5), and
            // then leftpro becomes 30.
            mBinder?.sendMessage(BleRequest.sendInflation(progess, rightpro))
            leftpro = progess
        }
        rightBar.setmProgressCall { progess ->
            val mBinder = (activity as SmartBedActivity).mBinder
            mBinder?.sendMessage(BleRequest.sendInflation(leftpro, progess))
            rightpro = progess
        }

    }

    private var leftpro = 5
    private var rightpro = 5

    // Maps levels in steps of 5 onto animation stages 1 to 5; any other value, such as 0 or 37,
    // starts no animation.
    private fun AdminImageView.setAdminType(pro: Int) {
        when (pro) {
            5, 10, 15 -> startAnim(1)
            20, 25, 30, 35 -> startAnim(2)
            40, 45, 50, 55 -> startAnim(3)
            60, 65, 70, 75 -> startAnim(4)
            80, 85, 90, 95, 100 -> startAnim(5)

        }
    }

    // The bars take their position only once, from the first reading where both sides are non-zero
    private fun initUi(it: SmartBedBeen) {
        val boo1 = it.lPresureCurVal.getI() == 0
        val boo2 = it.rPresureCurVal.getI() == 0
        val boo = !boo1 && !boo2
        if (isFirst && boo) {
            leftpro = it.lPresureCurVal.getI()
            rightpro = it.rPresureCurVal.getI()
            // A bar's position is the level divided by 5 with integer division, so 35 gives 7 and
            // 37 also gives 7.
            leftBar.setBarToProgressDS(leftpro / 5)
            rightBar.setBarToProgressDS(rightpro / 5)
            isFirst = false
        }
    }

    // Sets the stored levels as well as the bars, so the next drag on one side sends this new
    // value for the other side.
    fun changeProgress(left: Int, right: Int) {
        leftpro = left
        rightpro = right
        leftBar.setBarToProgressDS(left / 5)
        rightBar.setBarToProgressDS(right / 5)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bedsandh
    }
}

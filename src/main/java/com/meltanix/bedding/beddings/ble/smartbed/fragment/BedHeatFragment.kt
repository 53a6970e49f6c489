/*
 * Heating-level screen. Every BLE reading updates heatView, while heatBar takes the device's level
 * only once and afterwards moves only from user input or changeLayer. Moving the bar sends a
 * heating request with the chosen gear through the hosting SmartBedActivity's binder.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment

import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.smartbed.SmartBedActivity
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.SmartBedBeen
import com.meltanix.pbase.extend.getI
import kotlinx.android.synthetic.main.fragment_bedheat.*

class BedHeatFragment : BaseFragment<Any>() {
    private val mDataChangedListeners: (SmartBedBeen) -> Unit = {
        heatView.setHeat(it.heatLevel.getI())
        initUi(it.heatLevel.getI())
    }

    companion object {
        fun create(): BedHeatFragment {
            return BedHeatFragment()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        BleDataManager.getInstance().removeDataChangedListener(mDataChangedListeners)
    }

    override fun createPresenter(): Any? {
        return null
    }

    override fun init() {
        BleDataManager.getInstance().addDataChangedListener(mDataChangedListeners)
        heatView.setHeat(1)
        heatBar.seamHeatCall { actgear ->
            val mBinder = (activity as SmartBedActivity).mBinder
            mBinder?.sendMessage(BleRequest.sendHeating(actgear))
        }

    }

    private var isFirst: Boolean = true

    // isFirst lets only the first reading position the bar, after which device readings no longer
    // move it.
    private fun initUi(level: Int) {
        if (!isFirst) {
            return
        }
        heatBar.setLayer(level)
        isFirst = false
    }

    fun changeLayer(level: Int) {
        heatBar.setLayer(level)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bedheat
    }
}

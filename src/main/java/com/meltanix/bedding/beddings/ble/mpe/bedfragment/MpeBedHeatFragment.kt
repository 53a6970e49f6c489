/*
 * Heat screen for the MPE bed that subscribes to BleDataManager updates in init and unsubscribes
 * in onDestroy. Each update redraws the heat view. The bar's layer is taken only from the first
 * update, and after that changes only through changeLayer. Moving the bar sends a heating request
 * through the hosting MpeBedActivity's binder.
 */
package com.meltanix.bedding.beddings.ble.mpe.bedfragment

import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.mpe.MpeBedActivity
import com.meltanix.bedding.beddings.ble.mpe.widget.MpeHeatBarView
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.heat.BedHeatView
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.extend.getI

class MpeBedHeatFragment : BaseFragment<Any>() {

    private var isFirst = true
    override fun getLayoutId(): Int = R.layout.fragment_mpebedheat

    override fun createPresenter(): Any? = null

    companion object {
        fun create(): MpeBedHeatFragment {
            return MpeBedHeatFragment()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        BleDataManager.getInstance().removeMPEDataChangedListener(mDataChangedListeners)
    }

    /**
     * Assumes the view already exists and that the host is an MpeBedActivity. When mBinder is
     * null, the heating request is skipped.
     */
    override fun init() {
        BleDataManager.getInstance().addMPEDataChangedListener(mDataChangedListeners)
        view!!.findViewById<BedHeatView>(R.id.heatView).setHeat(0)
        view!!.findViewById<MpeHeatBarView>(R.id.heatBar).setmHeatCall {
            (activity as MpeBedActivity).mBinder?.sendMessage(BleRequest.sendMHeating(it))
        }
    }

    /**
     * Skips updates that arrive while no view exists, since both steps below look up views.
     */
    private var mDataChangedListeners: (MPEBedBeen) -> Unit = listener@{
        if (view == null) return@listener
        view!!.findViewById<BedHeatView>(R.id.heatView).setHeat(it.heatLevel.getI())
        initUi(it.heatLevel.getI())
    }

    private fun initUi(heat: Int) {
        if (!isFirst) return
        view!!.findViewById<MpeHeatBarView>(R.id.heatBar).setLayer(heat)
        isFirst = false
    }

    fun changeLayer(level: Int) {
        view!!.findViewById<MpeHeatBarView>(R.id.heatBar).setLayer(level)
    }
}

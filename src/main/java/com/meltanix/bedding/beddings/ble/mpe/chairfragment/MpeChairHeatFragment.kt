/*
 * Shows and controls a heat level. init registers a listener with the shared BLE data manager and
 * sends bar changes through the host MpeChairActivity's binder as heating requests. Each MPE data
 * update sets the heat view, but only the first update positions the heat bar. The listener is
 * removed in onDestroy, and changeLayer lets outside code move the bar.
 */
package com.meltanix.bedding.beddings.ble.mpe.chairfragment

import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.mpe.MpeChairActivity
import com.meltanix.bedding.beddings.ble.mpe.widget.MpeHeatBarView
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.heat.BedHeatView
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.extend.i

class MpeChairHeatFragment : BaseFragment<Any?>() {

    private val mDataChangedListeners: (MPEBedBeen) -> Unit = {
        if (view != null) {
            requireView().findViewById<BedHeatView>(R.id.heatView).setHeat(it.heatLevel.i)
            initUi(it.heatLevel.i)
        }
    }
    private var isFirst = true

    override fun onDestroy() {
        super.onDestroy()
        BleDataManager.getInstance().removeMPEDataChangedListener(mDataChangedListeners)
    }

    companion object {
        fun create(): MpeChairHeatFragment {
            return MpeChairHeatFragment()
        }
    }

    override fun init() {
        BleDataManager.getInstance().addMPEDataChangedListener(mDataChangedListeners)
        // The heat view shows 0 until the first device update arrives.
        requireView().findViewById<BedHeatView>(R.id.heatView).setHeat(0)
        // The cast needs the host to be MpeChairActivity; if mBinder is null, the request is
        // silently skipped.
        requireView().findViewById<MpeHeatBarView>(R.id.heatBar).setmHeatCall {
            (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendMHeating(it))
        }
    }

    // Only the first received heat level is applied to the bar
    private fun initUi(level: Int) {
        // Later updates only refresh the heat view, so the device never moves the bar again after
        // the first reading.
        if (!isFirst) return;
        requireView().findViewById<MpeHeatBarView>(R.id.heatBar).setLayer(level)
        isFirst = false
    }
    fun changeLayer(level:Int){
        // Uses requireView, so this must be called while the view exists.
        requireView().findViewById<MpeHeatBarView>(R.id.heatBar).setLayer(level)
    }

    override fun createPresenter(): Any? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mpechairheat
    }

}

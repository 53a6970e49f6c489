package com.meltanix.bedding.beddings.ble.mpe.ctobfragment

import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.mpe.MPECTBActivity
import com.meltanix.bedding.beddings.ble.mpe.widget.MpeHeatBarView
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.heat.BedHeatView
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.socket.SwDataManager

class MPECTBHeatFragment : BaseFragment<Any>() {

    /**
     * The same lambda instance is registered with both data managers, so removal in onDestroyView
     * matches by this reference; replacing it with a new lambda would leave the old one
     * registered.
     */
    private var mDataChangedListeners: (MPEBedBeen) -> Unit = {
        requireView().findViewById<BedHeatView>(R.id.heatView).setHeat(it.heatLevel.getI())
        initUi(it.heatLevel.getI())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Listeners are removed with the view, since requireView() would throw without one;
        // init() registers them again when the view is recreated.
        BleDataManager.instance.removeMPEDataChangedListener(mDataChangedListeners)
        SwDataManager.instance.removeBedDataChangedListener(mDataChangedListeners)

    }

    override fun init() {
        BleDataManager.instance.addMPEDataChangedListener(mDataChangedListeners)
        SwDataManager.instance.addBedDataChangedListener(mDataChangedListeners)
        // Shows heat 0 until the first bed data update arrives.
        requireView().findViewById<BedHeatView>(R.id.heatView).setHeat(0)
        // Each level chosen on the bar is sent over the activity's binder; if mBinder is null the
        // request is silently dropped.
        requireView().findViewById<MpeHeatBarView>(R.id.heatBar).setmHeatCall {
            (activity as MPECTBActivity).mBinder?.sendMessage(
                BleRequest.sendMHeating(it)
            )
        }
    }

    private fun initUi(heat: Int) {
        requireView().findViewById<MpeHeatBarView>(R.id.heatBar).setLayer(heat)
    }

    companion object {
        fun create(): MPECTBHeatFragment {
            return MPECTBHeatFragment()
        }
    }

    fun changeLayer(layer: Int) {
        requireView().findViewById<MpeHeatBarView>(R.id.heatBar).setLayer(layer)
    }

    override fun createPresenter(): Any? = null

    override fun getLayoutId(): Int = R.layout.fragment_mpectbheat

}

/*
 * Shows the left and right pressure of an MPE bed and sends inflation requests when the user drags
 * either seek bar. One listener lambda is registered with both the BLE and socket data managers in
 * init. On each update it writes the pressure text, picks an animation level and moves the bars
 * through initUi. Drags go out through the hosting MPECTBActivity's binder. changeProgress lets
 * outside code move the bars without sending anything.
 */
package com.meltanix.bedding.beddings.ble.mpe.ctobfragment

import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.mpe.MPECTBActivity
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.sandh.AdminImageView
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.sandh.SandHSeekBarView
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.getS
import com.meltanix.pbase.socket.SwDataManager

class MPECTBSandHFragment : BaseFragment<Any>() {
    companion object {
        fun create() = MPECTBSandHFragment()
    }
    /**
     * Last known progress per side, starting at 5; it is overwritten by drags, by changeProgress
     * and by every data update.
     */
    private var leftpro:Int = 5
    private var rightpro:Int = 5
    override fun getLayoutId(): Int = R.layout.fragment_mpectbsandh
    override fun createPresenter(): Any? =null
    /**
     * Shared by both the BLE and socket sources, so the same lambda instance must be passed to
     * remove in onDestroyView.
     */
    private val mDataChangedListeners ={ it:MPEBedBeen->
        view!!.findViewById<TextView>(R.id.leftTV).text=it.lPresureCurVal.getI().getS()
        view!!.findViewById<AdminImageView>(R.id.leftAnim).setAdminType(it.lPresureCurVal.getI())

        view!!.findViewById<TextView>(R.id.rightTV).text=it.rPresureCurVal.getI().getS()
        view!!.findViewById<AdminImageView>(R.id.righAnim).setAdminType(it.rPresureCurVal.getI())
     initUi(it)
    }

    /**
     * The listener dereferences view!!, so it is unregistered here, before the view is gone, to
     * keep a late update from throwing.
     */
    override fun onDestroyView() {
        BleDataManager.instance.removeMPEDataChangedListener(mDataChangedListeners)
        SwDataManager.instance.removeBedDataChangedListener(mDataChangedListeners)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        BleDataManager.instance.removeMPEDataChangedListener(mDataChangedListeners)
        SwDataManager.instance.removeBedDataChangedListener(mDataChangedListeners)
    }
    override fun init() {
        BleDataManager.instance.addMPEDataChangedListener(mDataChangedListeners)
        SwDataManager.instance.addBedDataChangedListener(mDataChangedListeners)
        // A drag sends only this side's value and 0 for the other side; if mBinder is null nothing
        // is sent, but leftpro still changes.
        view!!.findViewById<SandHSeekBarView>(R.id.leftBar).setmProgressCall {
            (activity!! as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendMInflation(it,0))
            leftpro=it
        }

        view!!.findViewById<SandHSeekBarView>(R.id.rightBar).setmProgressCall {
            (activity!! as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendMInflation(0,it))
            rightpro=it

        }
    }
    /**
     * A null argument leaves that side untouched; the bar step is value / 5 with integer division,
     * so 35 and 37 both become step 7.
     */
    fun changeProgress(left:Int?, right: Int?){

        // the seek bars move in steps of 5
        left?.let {
            leftpro=it
            view!!.findViewById<SandHSeekBarView>(R.id.leftBar).setBarToProgressDS(left / 5)
        }
        right?.let {
            rightpro=it
            view!!.findViewById<SandHSeekBarView>(R.id.rightBar).setBarToProgressDS(right/ 5)
        }

    }
    /**
     * Maps pressure to animation levels 1 to 5, for example 25 gives level 2 and 90 gives level 5;
     * 0, non-multiples of 5 or values above 100 start no animation.
     */
    private fun AdminImageView.setAdminType(it:Int){
        when(it){
            5,
            10,
            15-> this.startAnim(1)
            20,
            25,
            30,
            35-> this.startAnim(2)
            40,
            45,
            50,
            55-> this.startAnim(3)
            60,
            65,
            70,
            75-> this.startAnim(4)
            80,
            85,
            90,
            95,
            100-> this.startAnim(5)

        }
    }
    /**
     * Bars follow the device's current pressure, e.g. 40 puts the bar at step 8.
     */
    private fun initUi(it:MPEBedBeen){
        leftpro=it.lPresureCurVal.getI()
        rightpro=it.rPresureCurVal.getI()
        view!!.findViewById<SandHSeekBarView>(R.id.leftBar).setBarToProgressDS(leftpro / 5)
        view!!.findViewById<SandHSeekBarView>(R.id.rightBar).setBarToProgressDS(rightpro/ 5)

    }
}

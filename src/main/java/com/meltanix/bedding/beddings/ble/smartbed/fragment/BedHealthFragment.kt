/*
 * Shows live heart-rate and breathing values for the bed's left and right sides, along with the
 * last recorded sleep session for each side. Live readings come from a listener that init
 * registers with BleDataManager and onDestroy removes. Pull-to-refresh asks BedHealthPresenter for
 * sleep info, which comes back through getInfoSuccess. That callback stores the session in
 * bedbeen, and only once bedbeen is set does tapping a side open HealthShareDialog with that
 * side's data.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment

import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.smartbed.fragment.dialog.HealthShareDialog
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.been.SleepInfoBeen
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.been.SmartBedBeen
import com.meltanix.pbase.extend.date2FtString
import com.meltanix.pbase.extend.getI
import kotlinx.android.synthetic.main.fragment_bedhealth.*

class BedHealthFragment : BaseFragment<BedHealthPresenter>(), BedHealthImpl {

    private lateinit var mDialog: HealthShareDialog
    private var bedbeen: SleepInfoBeen? = null
    // Kept as one val so the same lambda instance goes to both addDataChangedListener and
    // removeDataChangedListener; a new lambda passed at removal would not match the registered
    // one.
    private val mDataChangedListeners: (SmartBedBeen) -> Unit = {
        leftHealdata.setData(it.lHeartBeat.getI())
        leftHealdata.setRate(it.lHeartBeat.getI(), it.lBreathFreq.getI())
        rightHealdata.setData(it.rHeartBeat.getI())
        rightHealdata.setRate(it.rHeartBeat.getI(), it.rBreathFreq.getI())
    }

    private fun dataChange(smartBedBeen: SmartBedBeen) {
        leftHealdata.setData(smartBedBeen.lHeartBeat.getI())
        leftHealdata.setRate(smartBedBeen.lHeartBeat.getI(), smartBedBeen.lBreathFreq.getI())
        rightHealdata.setData(smartBedBeen.rHeartBeat.getI())
        rightHealdata.setRate(smartBedBeen.rHeartBeat.getI(), smartBedBeen.rBreathFreq.getI())
    }

    companion object {
        fun create(): BedHealthFragment {
            return BedHealthFragment()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        BleDataManager.getInstance().removeDataChangedListener(mDataChangedListeners)
    }


    override fun createPresenter(): BedHealthPresenter? {
        return BedHealthPresenter(this)
    }

    override fun init() {
        BleDataManager.getInstance().addDataChangedListener(mDataChangedListeners)
        leftHealdata.setTitle("左")
        rightHealdata.setTitle("右")
        refreshlayout.setEnableAutoLoadmore(false)
        refreshlayout.setOnRefreshListener {
            presenter?.getInfo()
            // The refresh indicator is finished on a fixed 3000 delay, not from the request's
            // outcome.
            refreshlayout.finishRefresh(3000)
        }
        refreshlayout.autoRefresh()
        mDialog = HealthShareDialog(context!!)
        leftHealdata.setClickCallback {
            // bedbeen stays null until the first successful response, so taps before then only
            // show a toast.
            if (bedbeen == null) {
                toastshort("请查看网络!")
                return@setClickCallback
            }
            // The guard stops repeated taps from calling show again while the dialog is already
            // open.
            if (!mDialog.isShowing) {
                mDialog.show(bedbeen?.left)
            }
        }
        rightHealdata.setClickCallback {
            if (bedbeen == null) {
                toastshort("请查看网络!")
                return@setClickCallback
            }
            if (!mDialog.isShowing) {
                mDialog.show(bedbeen?.right)
            }
        }

    }

    override fun onPause() {
        super.onPause()
        leftHealdata.onPause()
        rightHealdata.onPause()
    }

    override fun onResume() {
        super.onResume()
        leftHealdata.onResume()
        rightHealdata.onResume()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bedhealth
    }

    override fun getInfoSuccess(info: SleepInfoBeen) {
        // This and the live listener both call setData on the same views, so whichever runs last
        // decides what is shown.
        bedbeen = info
        recordTime.text = "记录时间：${info.startTime.date2FtString()}~${info.endTime.date2FtString()}"
        L.d("bedBeenInfo", info.toString())
        leftHealdata.setData(info.left)
        rightHealdata.setData(info.right)

    }
}

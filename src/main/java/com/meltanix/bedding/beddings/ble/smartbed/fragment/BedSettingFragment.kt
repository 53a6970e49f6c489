package com.meltanix.bedding.beddings.ble.smartbed.fragment

import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.smartbed.SmartBedActivity
import com.meltanix.bedding.beddings.ble.smartbed.fragment.dialog.WifiSettingDialog
import com.meltanix.bedding.goAutoAirSupply
import com.meltanix.bedding.goAwake
import com.meltanix.bedding.goCheck
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.SmartBedBeen
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.weekList
import com.meltanix.pbase.extend.utils.HexUtils
import kotlinx.android.synthetic.main.fragment_bedsetting.*

/**
 * Settings tab of the smart bed (SmartBedActivity): the bed's Wi-Fi, the timed air supply, the
 * wake-up alarm and the firmness self-check. The schedules handed to their screens and shown here
 * are the ones in the bed's status (SmartBedBeen); they stay 0, shown as off, until it reports them.
 */
class BedSettingFragment : BaseFragment<Any>() {

    companion object {
        fun create(): BedSettingFragment {
            return BedSettingFragment()
        }

        /** Time between two Wi-Fi frames: a BLE write is refused while the previous one is pending. */
        const val WIFI_FRAME_GAP = 300L
    }

    private lateinit var mDialog: WifiSettingDialog

    private var airMin: Byte = 0
    private var airHour: Byte = 0
    private var airWeek: Byte = 0

    private var awakeMin: Byte = 0
    private var awakeHour: Byte = 0
    private var awakeWeek: Byte = 0

    override fun onDestroy() {
        super.onDestroy()
        // Removed in onDestroy, so the listener can still fire after the view is gone; the view
        // check in the listener covers that gap.
        BleDataManager.getInstance().removeDataChangedListener(mDataChangedListeners)
    }

    override fun init() {
        // Paired with the removal in onDestroy.
        BleDataManager.getInstance().addDataChangedListener(mDataChangedListeners)

        mDialog = WifiSettingDialog(requireContext())
        mDialog.setClickCallback { name, pwd ->
            if (name.isEmpty() || pwd.isEmpty()) {
                toastshort("输入不能为空")
                return@setClickCallback
            }
            sendWifi(name, pwd)
        }
        wifill.clickView {
            if (mDialog.isShowing.not()) {
                mDialog.show()
            }
        }
        airsupply.clickView {
            goAutoAirSupply(airMin, airHour, airWeek)
        }
        awakell.clickView {
            goAwake(awakeMin, awakeHour, awakeWeek)
        }
        checkll.clickView {
            goCheck()
        }
    }

    /**
     * The smart bed takes its Wi-Fi as four frames: the SSID in two (0xC1) and the password in two
     * (0xC2), in that order, one after the other.
     */
    private fun sendWifi(name: String, pwd: String) {
        // The SSID frames come first and the password frames after them, the order the bed
        // expects.
        val frames = BleRequest.sendSSIDAndPwd(name, BleRequest.wifiList1, BleRequest.wifiList2) +
                BleRequest.sendSSIDAndPwd(pwd, BleRequest.wifipwdList1, BleRequest.wifipwdList2)
        // Frame i goes out after i × WIFI_FRAME_GAP: 0, 300, 600 and 900 ms for four frames.
        frames.forEachIndexed { i, frame ->
            runOnUiThreadDelayed(i * WIFI_FRAME_GAP) {
                (activity as? SmartBedActivity)?.mBinder?.sendMessage(frame)
            }
        }
        // Shown as soon as the frames are scheduled; nothing here waits for the bed to answer.
        toastshort("发送成功,请耐心等待硬件配置...")
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bedsetting
    }

    override fun createPresenter(): Any? {
        return null
    }

    private fun scheduleText(week: Byte, hour: Byte, min: Byte): String {
        // A weeks byte of 0 means the schedule is off, whatever the hour and minute.
        if (week.getI() == 0) {
            return "关闭"
        }
        return HexUtils.byteToString(week, weekList) + "(" + hour.getI() + " : " + min.getI() + ")"
    }

    private val mDataChangedListeners: (SmartBedBeen) -> Unit = {
        if (view != null) {
            wifill.setRithtText(if (it.isWiFiConnSign.getI() == 1) "硬件已连接上wifi" else "硬件未连接上wifi")
            airMin = it.tire_minute
            airHour = it.tire_hour
            airWeek = it.weeks
            airsupply.setRithtText(scheduleText(airWeek, airHour, airMin))
            awakeMin = it.awake_minute
            awakeHour = it.awake_hour
            awakeWeek = it.awake_weeks
            awakell.setRithtText(scheduleText(awakeWeek, awakeHour, awakeMin))
        }
    }
}

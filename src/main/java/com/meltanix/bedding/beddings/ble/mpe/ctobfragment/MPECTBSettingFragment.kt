package com.meltanix.bedding.beddings.ble.mpe.ctobfragment

import android.text.Spannable
import android.text.SpannableString
import android.text.method.ScrollingMovementMethod
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.mpe.MPECTBActivity
import com.meltanix.bedding.beddings.ble.mpe.MpeSnoreDetectorSettingActivity
import com.meltanix.bedding.beddings.ble.smartbed.fragment.dialog.ChildPwdDialog
import com.meltanix.bedding.beddings.ble.smartbed.fragment.dialog.WifiSettingDialog
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.setting.CenterAlignImageSpan
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.setting.SettingLineLayout
import com.meltanix.bedding.mpeAirSupply
import com.meltanix.bedding.mpeAwake
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.been.ChildBeen
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.extend.weekList
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper

/**
 * Settings tab of the MPE CTB bed (types 0, 5 and 6): child lock, the bed's Wi-Fi, timed air
 * supply, wake-up alarm and the snore detector. Like the MPE bed and chair settings pages, the
 * shown values come from the BLE notifications delivered to mDataChangedListeners.
 */
class MPECTBSettingFragment : BaseFragment<Any>() {
    private var pwd = ""
    private var resetPwd = ""
    private lateinit var mDialog: WifiSettingDialog
    private lateinit var mPwdDialog: ChildPwdDialog

    companion object {
        fun create(): MPECTBSettingFragment {
            return MPECTBSettingFragment()
        }
    }

    /**
     * These stay 0 until the first notification arrives, so the schedule screens opened before
     * then get all-zero values.
     */
    private var airMin: Byte = 0
    private var airHour: Byte = 0
    private var airWeek: Byte = 0

    private var awakeMin: Byte = 0
    private var awakeHour: Byte = 0
    private var awakeWeek: Byte = 0

    private var wifiname = ""
    private var wifipwd = ""
    private var isSendWifiIng = false

    override fun getLayoutId(): Int = R.layout.fragment_mpectbsetting

    override fun createPresenter(): Any? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Removed when the view goes, not later, because the listener calls requireView(), which
        // throws once the view is gone.
        BleDataManager.getInstance().removeMPEDataChangedListener(mDataChangedListeners)
    }

    override fun init() {
        // Paired with the removal in onDestroyView, so each created view has exactly one listener
        // registered.
        BleDataManager.getInstance().addMPEDataChangedListener(mDataChangedListeners)
        // Lets the message text scroll when it is taller than its view.
        requireView().findViewById<TextView>(R.id.message).movementMethod = ScrollingMovementMethod.getInstance()

        // The wake-up row is offered only on the alarm entry (a negative type), as on the V1
        // control page's alarm button.
        requireView().findViewById<SettingLineLayout>(R.id.awakell).visibility =
            if ((activity as MPECTBActivity).isAlarm) View.VISIBLE else View.GONE

        mPwdDialog = ChildPwdDialog(requireContext())
        // Dialog modes: 0 first entry, 1 confirmation, 2 toggles child mode with the saved
        // password, 3 clears the saved password.
        mPwdDialog.setClickCallback { pwdstr, mode ->
            when (mode) {
                0 -> {
                    // pwd keeps the first entry until the confirmation in mode 1 is compared
                    // against it.
                    pwd = pwdstr
                    runOnUiThreadDelayed(500) {
                        mPwdDialog.show(1)
                    }
                }
                1 -> {
                    if (pwdstr == pwd) {
                        // Only a matching second entry turns child mode on and saves the password
                        // with it.
                        requireView().findViewById<Switch>(R.id.chideModeSw).isChecked = true
                        SharepreferenceHelper.rememberChildMode(ChildBeen(pwd, true))
                        toastshort("设置成功")
                    } else {
                        toastshort("两次输入的密码不一致")
                        // On a mismatch the first entry is dropped, so the user must start again
                        // from the row.
                        pwd = ""
                        resetPwd = ""
                    }
                }
                2 -> {
                    // The saved password is compared; with no saved record the right side is null
                    // and never matches.
                    if (pwdstr == SharepreferenceHelper.getRememberChildMode()?.pwd) {
                        toastshort("输入成功")
                        val sw = requireView().findViewById<Switch>(R.id.chideModeSw)
                        // A correct password flips the switch, and the new state is saved under
                        // the same password.
                        sw.isChecked = !sw.isChecked
                        SharepreferenceHelper.rememberChildMode(ChildBeen(pwdstr, sw.isChecked))
                    } else {
                        toastshort("输入失败")
                    }
                }
                3 -> {
                    // An empty entry reopens the clear dialog after 500 ms, unless another one is
                    // showing by then.
                    if (pwdstr.isEmpty()) {
                        runOnUiThreadDelayed(500) {
                            if (!mPwdDialog.isShowing) {
                                mPwdDialog.show(3)
                            }
                        }
                    } else if (pwdstr == SharepreferenceHelper.getRememberChildMode()?.pwd) {
                        toastshort("修改成功")
                        SharepreferenceHelper.rememberChildMode(null)
                        pwd = ""
                        resetPwd = ""
                    } else {
                        toastshort("修改失败")
                    }
                }
            }
        }
        // The switch changes only through the password flow started from its row.
        requireView().findViewById<Switch>(R.id.chideModeSw).isClickable = false
        // Shows the saved state; with no saved record the switch is off.
        requireView().findViewById<Switch>(R.id.chideModeSw).isChecked =
            SharepreferenceHelper.getRememberChildMode()?.isCheck ?: false
        requireView().findViewById<LinearLayout>(R.id.chideMode).clickView {
            // A saved record means a password exists, so the row asks for it (mode 2) instead of
            // starting a first entry.
            if (SharepreferenceHelper.getRememberChildMode() != null) {
                if (!mPwdDialog.isShowing) {
                    mPwdDialog.show(2)
                }
            } else {
                // 首次设置密码
                if (!mPwdDialog.isShowing) {
                    mPwdDialog.show(0)
                }
                // Clearing both entries means a leftover first entry is never compared with the
                // new confirmation.
                pwd = ""
                resetPwd = ""
            }
        }

        mDialog = WifiSettingDialog(requireContext())
        // Inside this lambda pwd is the Wi-Fi password, which shadows the child-lock field.
        mDialog.setClickCallback { name, pwd ->
            if (name.isEmpty() || pwd.isEmpty()) {
                toastshort("输入不能为空")
                return@setClickCallback
            }
            // Kept in fields because handleWIFI rebuilds the frames from them at every later step.
            wifiname = name
            wifipwd = pwd
            // SSID frame [0] goes out now; handleWIFI sends each following frame once the bed
            // acknowledges the previous one.
            isSendWifiIng = true
            (activity as MPECTBActivity).mBinder?.sendMessage(
                BleRequest.sendMSSIDAndPwd(wifiname, BleRequest.mWifiList1, BleRequest.mWifiList2)[0]
            )
        }
        requireView().findViewById<SettingLineLayout>(R.id.wifill).clickView {
            if (!mDialog.isShowing) {
                mDialog.show()
            }
        }
        requireView().findViewById<SettingLineLayout>(R.id.airsupply).clickView {
            mpeAirSupply(airMin, airHour, airWeek)
        }
        requireView().findViewById<SettingLineLayout>(R.id.awakell).clickView {
            mpeAwake(awakeMin, awakeHour, awakeWeek)
        }
        // The snore detector starts from its own settings screen, where frequency and decibel
        // are chosen and the report comes back.
        requireView().findViewById<SettingLineLayout>(R.id.snorell).clickView {
            startActivity(MpeSnoreDetectorSettingActivity.createIntent(requireContext()))
        }
    }

    /**
     * Wi-Fi steps, acted on only while this page has started a send: order 1 acknowledges the
     * SSID frames and order 3 the password frames, SSID[0] → SSID[1] → pwd[0] → pwd[1]. A failed
     * acknowledgement, or the last one, ends the chain.
     */
    private fun handleWIFI(orderID: Int, pack: Int, result: Int) {
        if (!isSendWifiIng) return
        val binder = (activity as MPECTBActivity).mBinder
        if (orderID == 1) {
            if (result != 1) {
                toastshort("发送失败，请重试")
                isSendWifiIng = false
            } else if (pack == 1) {
                binder?.sendMessage(BleRequest.sendMSSIDAndPwd(wifiname, BleRequest.mWifiList1, BleRequest.mWifiList2)[1])
            } else if (pack == 2) {
                binder?.sendMessage(BleRequest.sendMSSIDAndPwd(wifipwd, BleRequest.mWifipwdList1, BleRequest.mWifipwdList2)[0])
            }
        } else if (orderID == 3) {
            if (pack == 1) {
                if (result == 1) {
                    binder?.sendMessage(BleRequest.sendMSSIDAndPwd(wifipwd, BleRequest.mWifipwdList1, BleRequest.mWifipwdList2)[1])
                } else {
                    toastshort("发送失败，请检测密码是否正确")
                    isSendWifiIng = false
                }
            }
            if (pack == 2) {
                // The chain ends here whether the last acknowledgement succeeded or not.
                if (result == 1) toastshort("发送成功,请耐心等待硬件配置...") else toastshort("发送失败，请重试")
                isSendWifiIng = false
            }
        }
    }

    /**
     * Starts at -1, which matches no status, so the first notification draws the label; after
     * that it is redrawn only when the status changes.
     */
    private var wifistatue = -1

    private fun handleWifiUi(statue: Int) {
        if (wifistatue == statue) return
        val connected = statue == 1
        val spanStr = SpannableString(if (connected) "硬件已连接上wifi  [icon]" else "硬件未连接上wifi  [icon]")
        val img = ResourcesCompat.getDrawable(
            resources, if (connected) R.drawable.ic_wifi_connect else R.drawable.ic_wifi_disconnect, null
        )
        // A drawable's bounds start at zero size, so without these the icon would not show; it is
        // drawn at 15 × 10 dp.
        img?.setBounds(0, 0, dp2px(15), dp2px(10))
        val color = if (connected) R.color.wifi_connect_color else R.color.wifi_diconnect_color
        // The last 6 characters are the "[icon]" placeholder that the image replaces.
        spanStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), color)), 0, spanStr.length - 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spanStr.setSpan(CenterAlignImageSpan(img, DynamicDrawableSpan.ALIGN_BASELINE), spanStr.length - 6, spanStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        requireView().findViewById<SettingLineLayout>(R.id.wifill).setRithtText(spanStr)
        // The status is recorded only after the label is set, so it is the label that status now
        // shows.
        wifistatue = statue
    }

    /**
     * A week mask of 0 shows "关闭"; otherwise the days followed by "(hour : minute)".
     */
    private fun scheduleText(week: Byte, hour: Byte, min: Byte): String =
        if (week.getI() == 0) "关闭"
        else HexUtils.byteToString(week, weekList) + "(" + hour.getI() + " : " + min.getI() + ")"

    /**
     * wifistatue is the result of the current Wi-Fi step's acknowledgement; isWiFiConnSign says
     * whether the bed is on Wi-Fi, 1 meaning connected.
     */
    private val mDataChangedListeners: (MPEBedBeen) -> Unit = {
        handleWIFI(it.wifiorderID.getI(), it.wifipack.getI(), it.wifistatue.getI())
        handleWifiUi(it.isWiFiConnSign.getI())
        airMin = it.air_minute
        airHour = it.air_hour
        airWeek = it.air_weeks
        requireView().findViewById<SettingLineLayout>(R.id.airsupply).setRithtText(scheduleText(airWeek, airHour, airMin))
        awakeMin = it.awake_minute
        awakeHour = it.awake_hour
        awakeWeek = it.awake_weeks
        requireView().findViewById<SettingLineLayout>(R.id.awakell).setRithtText(scheduleText(awakeWeek, awakeHour, awakeMin))
    }
}

/*
 * Shows and edits the settings of an MPE chair that is reached over BLE. init registers
 * mDataChangedListeners with BleDataManager, and onDestroyView removes the same reference. Each
 * device update refreshes the Wi-Fi state, the air-supply and awake schedules and the volume.
 * Child mode is a password flow in ChildPwdDialog with modes 0 to 3, and its result is saved
 * through SharepreferenceHelper. Wi-Fi credentials go out one packet at a time: the first packet
 * is sent from the dialog callback, and handleWIFI sends each later one only when the device
 * acknowledges the one before.
 */
package com.meltanix.bedding.beddings.ble.mpe.chairfragment

import android.text.Spannable
import android.text.SpannableString
import android.text.method.ScrollingMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.mpe.MpeChairActivity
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
import com.meltanix.pbase.extend.toZeroString
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.extend.weekList
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper

/**
 * @description: 床铺设置
 **/
class MpeChairSettingFragment: BaseFragment<Any>() {
    /**
     * Read only once, in init, so it must be set before init runs for the sound row to be hidden.
     */
    var isCompatible: Boolean = false
    private var wifiname: String = ""
    private var wifipwd: String = ""
    /**
     * The raw schedule bytes are copied from each device update and passed unchanged to
     * mpeAirSupply or mpeAwake when the matching row is tapped.
     */
    private var airMin = 0x00.toByte()
    private var airHour = 0x00.toByte()
    private var awakeMin = 0x00.toByte()
    private var awakeHour = 0x00.toByte()
    private var airWeek = 0x00.toByte()
    private var awakeWeek = 0x00.toByte()

    //是否正在发送wifi内容
    private var isSendWifiing = false

    //设置wifi名称
    private lateinit var mDialog: WifiSettingDialog

    //音量设置
    private var sound = -1

    //宝宝模式
    private lateinit var mPwdDialog: ChildPwdDialog
    /**
     * Holds the first password entry between mode 0 and the mode 1 confirmation.
     */
    private var pwd = ""
    private var resetPwd = ""

    //wifi连接状态
    private var wifistatue = -1

    /**
     * Kept in a field so the same lambda reference is passed to both addMPEDataChangedListener and
     * removeMPEDataChangedListener. It uses requireView, so it relies on being removed before the
     * view is gone.
     */
    private val mDataChangedListeners: (data: MPEBedBeen) -> Unit = {
        //wifi设置
        handleWIFI(it.wifiorderID.getI(), it.wifipack.getI(), it.wifistatue.getI())

        //wifi连接状态
        handleWifiUi(it.isWiFiConnSign.getI())

        //空气净化
        airMin = it.air_minute
        airHour = it.air_hour
        airWeek = it.air_weeks
        if (airWeek.getI() == 0) {
            requireView().findViewById<SettingLineLayout>(R.id.airsupply).setRithtText("关闭")
        } else {
            val day = HexUtils.byteToString(airWeek, weekList)
            requireView().findViewById<SettingLineLayout>(R.id.airsupply).setRithtText("$day(${airHour.getI().toString().toZeroString()} : ${airMin.getI().toString().toZeroString()})")
        }


        //唤醒设置
        if ((activity as MpeChairActivity).bedType < 0) {
            requireView().findViewById<SettingLineLayout>(R.id.awakell).visibility = View.VISIBLE
        } else {
            requireView().findViewById<SettingLineLayout>(R.id.awakell).visibility = View.GONE
        }
        awakeMin = it.awake_minute
        awakeHour = it.awake_hour
        awakeWeek = it.awake_weeks
        if (awakeWeek.getI() == 0) {
            requireView().findViewById<SettingLineLayout>(R.id.awakell).setRithtText("关闭")
        } else {
            val day = HexUtils.byteToString(awakeWeek, weekList)
            requireView().findViewById<SettingLineLayout>(R.id.awakell).setRithtText("$day(${awakeHour.getI().toString().toZeroString()} : ${awakeMin.getI().toString().toZeroString()})")
        }



        //床铺的音量初始化，只初始化一次
        if (sound == -1 && it.bed_control_sound.getI() != -1) {
            sound = it.bed_control_sound.getI()
            requireView().findViewById<TextView>(R.id.tv_sound).text = sound.toString()
        }

    }



    companion object {
        fun create(): MpeChairSettingFragment {
            return MpeChairSettingFragment()
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_mpechairsetting
    }

    override fun createPresenter(): Any? {
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the listener stops later updates from calling requireView on a destroyed view.
        BleDataManager.getInstance().removeMPEDataChangedListener(mDataChangedListeners)
    }

    override fun init() {
        BleDataManager.getInstance().addMPEDataChangedListener(mDataChangedListeners)
        requireView().findViewById<TextView>(R.id.message).movementMethod = ScrollingMovementMethod.getInstance()


        //兼容模式
        if (isCompatible) {
            requireView().findViewById<LinearLayout>(R.id.ll_sound).visibility = View.GONE
        }

        //设置密码
        mPwdDialog = ChildPwdDialog(requireContext())
        // Modes: 0 is the first entry of a new password, 1 confirms it, 2 toggles child mode using
        // the stored password, and 3 clears the stored record.
        mPwdDialog.setClickCallback { pwdstr, mode ->
            when (mode) {
                0 -> {
                    pwd = pwdstr
                    // The 500 ms delay reopens the same dialog in confirm mode after the first
                    // entry.
                    runOnUiThreadDelayed(500) {
                        mPwdDialog.show(1)
                    }
                }
                1 -> {
                    // On a match, the switch is checked and ChildBeen(pwd, true) is saved. On a
                    // mismatch, both pending values are cleared, so the next tap starts again at
                    // mode 0.
                    if (pwdstr == pwd) {
                        requireView().findViewById<Switch>(R.id.chideModeSw).isChecked = true
                        SharepreferenceHelper.rememberChildMode(ChildBeen(pwd, true))
                        toastshort("设置成功")
                    } else {
                        pwd = ""
                        resetPwd = ""
                        toastshort("两次输入的密码不一致")
                    }
                }
                2 -> {
                    // The input is compared with the saved password. On success the switch flips,
                    // and the new state is saved with the same password.
                    if (pwdstr == SharepreferenceHelper.getRememberChildMode()?.pwd) {
                        requireView().findViewById<Switch>(R.id.chideModeSw).isChecked = !requireView().findViewById<Switch>(R.id.chideModeSw).isChecked
                        SharepreferenceHelper.rememberChildMode(ChildBeen(pwdstr, requireView().findViewById<Switch>(R.id.chideModeSw).isChecked))
                        toastshort("输入成功")
                    } else {
                        toastshort("输入失败")
                    }
                }
                3 -> {
                    // Empty input reopens the mode 3 dialog after 500 ms, unless it is already
                    // showing.
                    if (pwdstr.isEmpty()) {
                        runOnUiThreadDelayed(500) {
                            if (!mPwdDialog.isShowing) {
                                mPwdDialog.show(3)
                            }

                        }
                    } else {
                        if (pwdstr == SharepreferenceHelper.getRememberChildMode()?.pwd) {
                            toastshort("修改成功")
                            // Saving null removes the child-mode record, so the next tap on the
                            // row takes the set-up path.
                            SharepreferenceHelper.rememberChildMode(null)
                            pwd = ""
                            resetPwd = ""
                        } else {
                            toastshort("修改失败")
                        }
                    }

                }
            }
        }

        // The switch cannot be toggled directly. Its state changes only through the password
        // callbacks above.
        requireView().findViewById<Switch>(R.id.chideModeSw).isClickable = false
        if (SharepreferenceHelper.getRememberChildMode() != null) {
            // Restores the switch from the saved record. isCheck is force-unwrapped with !!, so a
            // record with a null isCheck would throw here.
            requireView().findViewById<Switch>(R.id.chideModeSw).isChecked = SharepreferenceHelper.getRememberChildMode()?.isCheck!!
        } else {
            requireView().findViewById<Switch>(R.id.chideModeSw).isChecked = false
        }

        requireView().findViewById<LinearLayout>(R.id.chideMode).clickView {
            // A saved record means child mode was already set up, so the dialog opens in
            // verification mode 2.
            if (SharepreferenceHelper.getRememberChildMode() != null) {
                if (!mPwdDialog.isShowing) {
                    mPwdDialog.show(2)
                }
            } else {
                // With no saved record, getRememberChildMode()?.pwd is null, so this condition
                // holds. The dialog opens in mode 0 and the pending pair is reset.
                if (SharepreferenceHelper.getRememberChildMode()?.pwd == null || SharepreferenceHelper.getRememberChildMode()?.pwd?.isEmpty() == true
                    || pwd.isEmpty()
                ) {
                    if (!mPwdDialog.isShowing) {
                        mPwdDialog.show(0)
                    }
                    pwd = ""
                    resetPwd = ""
                } else if (resetPwd.isEmpty()) {
                    if (!mPwdDialog.isShowing) {
                        mPwdDialog.show(1)
                    }
                }
            }
        }


        //wifi设置
        mDialog = WifiSettingDialog(requireContext())
        // The lambda parameter pwd shadows the field pwd; only wifiname and wifipwd are set here.
        // The callback sends packet 0 of the SSID and sets isSendWifiing, and handleWIFI sends the
        // remaining packets.
        mDialog.setClickCallback { name, pwd ->
            if (name.isEmpty() || pwd.isEmpty()) {
                toastshort("输入不能为空")
                return@setClickCallback
            }
            wifiname = name
            wifipwd = pwd
            isSendWifiing = true
            (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendMSSIDAndPwd(wifiname, BleRequest.mWifiList1, BleRequest.mWifiList2)[0])
        }

        //设置wifi名称
        requireView().findViewById<SettingLineLayout>(R.id.wifill).clickView {
            if (!mDialog.isShowing) {
                mDialog.show()
            }
        }
        //空气净化
        requireView().findViewById<SettingLineLayout>(R.id.airsupply).clickView {
            // Passes the schedule bytes from the latest update, together with this fragment, to
            // mpeAirSupply.
            mpeAirSupply(this, airMin, airHour, airWeek)
        }
        //唤醒设置
        requireView().findViewById<SettingLineLayout>(R.id.awakell).clickView {
            mpeAwake(this, awakeMin, awakeHour, awakeWeek)
        }

        //A线功能
        requireView().findViewById<SettingLineLayout>(R.id.aline).clickView {
            (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendMALineList())
        }

        //控制器音量 -

        requireView().findViewById<RelativeLayout>(R.id.rl_bed_sound_reduce).clickView {
            // Argument 2 lowers the volume, and the local counter follows. While sound is still -1
            // this check blocks a decrease, but the + button's check passes and would move it to
            // 0.
            if (sound > 0) {
                (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendRemoteSoundList(2))
                sound -= 1
                requireView().findViewById<TextView>(R.id.tv_sound).text = sound.toString()
            }
        }
        //控制器音量 +
        requireView().findViewById<RelativeLayout>(R.id.rl_bed_sound_add).clickView {
            // Argument 1 raises the volume. The counter stops at 10.
            if (sound < 10) {
                (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendRemoteSoundList(1))
                sound += 1
                requireView().findViewById<TextView>(R.id.tv_sound).text = sound.toString()
            }
        }
    }

    /**
     * WIFI交互逻辑
     */
    private fun handleWIFI(orderID: Int, wifipack: Int, wifistatue: Int) {
        // Trace: SSID packet 0 is sent. orderID 1, pack 1, status 1 sends SSID packet 1. orderID
        // 1, pack 2, status 1 sends password packet 0. orderID 3, pack 1, status 1 sends password
        // packet 1. orderID 3, pack 2 ends the exchange. Any status other than 1 stops sending,
        // except at the last step, which only reports the outcome.
        if (!isSendWifiing) return
        when (orderID) {
            0x01 -> {
                if (wifipack == 0x01) {
                    if (wifistatue == 1) {
                        (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendMSSIDAndPwd(wifiname, BleRequest.mWifiList1, BleRequest.mWifiList2)[1])
                    } else {
                        toastshort("发送失败，请重试")
                        isSendWifiing = false
                    }
                }
                if (wifipack == 0x02) {
                    if (wifistatue == 1) {
                        (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendMSSIDAndPwd(wifipwd, BleRequest.mWifipwdList1, BleRequest.mWifipwdList2)[0])
                    } else {
                        toastshort("发送失败，请重试")
                        isSendWifiing = false
                    }
                }
            }
            0x03 -> {
                if (wifipack == 0x01) {
                    if (wifistatue == 1) {
                        (activity as MpeChairActivity).mBinder?.sendMessage(BleRequest.sendMSSIDAndPwd(wifipwd, BleRequest.mWifipwdList1, BleRequest.mWifipwdList2)[1])
                    } else {
                        toastshort("发送失败，请检测密码是否正确")
                        isSendWifiing = false
                    }

                }
                // The final acknowledgement ends sending whether or not the device reports
                // success.
                if (wifipack == 0x02) {
                    if (wifistatue == 1) {
                        toastshort("发送成功,请耐心等待硬件配置...")
                    } else {
                        toastshort("发送失败，请重试")
                    }
                    isSendWifiing = false

                }
            }
        }
    }

    private fun handleWifiUi(isWiFiConnSign: Int) {
        // Skips rebuilding the span when the flag matches the one last drawn.
        if (wifistatue == isWiFiConnSign) return    //防止重复刷新
        if (isWiFiConnSign == 1) {
            // The trailing "[icon]" is 6 characters, so length-6 marks where the image span
            // starts. The colour span covers only the text before it.
            val spanStr = SpannableString("硬件已连接上wifi  [icon]")
            val img = ResourcesCompat.getDrawable(resources, R.drawable.ic_wifi_connect, null)
            // The icon is sized to 15 by 10 dp so it fits inside the text line.
            img?.setBounds(0, 0, dp2px(this@MpeChairSettingFragment, 15), dp2px(this@MpeChairSettingFragment, 10))
            val span = CenterAlignImageSpan(img, ImageSpan.ALIGN_BASELINE)
            spanStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.wifi_connect_color)), 0, spanStr.length - 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spanStr.setSpan(span, spanStr.length - 6, spanStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            requireView().findViewById<SettingLineLayout>(R.id.wifill).setRithtText(spanStr)
        } else {
            val spanStr = SpannableString("硬件未连接上wifi  [icon]")
            val img = ResourcesCompat.getDrawable(resources, R.drawable.ic_wifi_disconnect, null)
            img?.setBounds(0, 0, dp2px(this@MpeChairSettingFragment, 15), dp2px(this@MpeChairSettingFragment, 10))
            val span = CenterAlignImageSpan(img, ImageSpan.ALIGN_BASELINE)
            spanStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.wifi_diconnect_color)), 0, spanStr.length - 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spanStr.setSpan(span, spanStr.length - 6, spanStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            requireView().findViewById<SettingLineLayout>(R.id.wifill).setRithtText(spanStr)
        }
        // Recorded only after drawing, so the next update with the same flag is skipped.
        wifistatue = isWiFiConnSign
    }
}

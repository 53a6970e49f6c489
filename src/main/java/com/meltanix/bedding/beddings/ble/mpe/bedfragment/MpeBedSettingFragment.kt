/*
 * Runs the MPE bed settings screen: a child-mode password lock, Wi-Fi provisioning, air-supply and
 * wake-up schedule rows, and an "aline" request button. `init` wires the click handlers and
 * subscribes `mDataChangedListeners` to `BleDataManager`, and `onDestroyView` unsubscribes it.
 * Each incoming `MPEBedBeen` report does three things: it moves the Wi-Fi send sequence along in
 * `handleWIFI`, redraws the connection label in `handleWifiUi`, and caches the schedule bytes that
 * the air and wake rows later pass on. Outgoing BLE requests go through the hosting
 * `MpeBedActivity`'s `mBinder`, so the fragment must be attached to that activity.
 */
package com.meltanix.bedding.beddings.ble.mpe.bedfragment

import android.text.Spannable
import android.text.SpannableString
import android.text.method.ScrollingMovementMethod
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.meltanix.bedding.R
import com.meltanix.bedding.mpeAirSupply
import com.meltanix.bedding.mpeAwake
import com.meltanix.bedding.beddings.ble.mpe.MpeBedActivity
import com.meltanix.bedding.beddings.ble.smartbed.fragment.dialog.ChildPwdDialog
import com.meltanix.bedding.beddings.ble.smartbed.fragment.dialog.WifiSettingDialog
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.setting.CenterAlignImageSpan
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.setting.SettingLineLayout
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.been.ChildBeen
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.weekList
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper

class MpeBedSettingFragment : BaseFragment<Any>() {
    /**
     * Holds the password from the first child-mode entry (dialog mode 0) until the confirmation
     * entry (mode 1) is compared against it.
     */
    var pwd = ""
    var resetPwd = ""
    private lateinit var mDialog: WifiSettingDialog
    lateinit var mPwdDialog: ChildPwdDialog
    companion object {
        /**
         * Each call builds a new fragment, because the `lazy` delegate is local to the call and is
         * initialised on its single read.
         */
        fun create(): MpeBedSettingFragment {
            val instance: MpeBedSettingFragment by lazy {
                MpeBedSettingFragment()
            }
            return instance
        }
    }
    /**
     * These air-supply schedule bytes stay at 0 until the first device report fills them in, and
     * they are passed unchanged to `mpeAirSupply`.
     */
    private var airMin: Byte = 0
    private var airHour: Byte = 0
    private var airWeek: Byte = 0

    private var awakeMin: Byte = 0
    private var awakeHour: Byte = 0
    private var awakeWeek: Byte = 0

    /**
     * The listener calls `requireView()`, so it must be removed here; a report arriving after the
     * view is gone would otherwise throw.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        BleDataManager.getInstance().removeMPEDataChangedListener(mDataChangedListeners)
    }

    override fun init() {
        BleDataManager.getInstance().addMPEDataChangedListener(mDataChangedListeners)

        val message = requireView().findViewById<TextView>(R.id.message)
        // Lets the `message` text view scroll when its content is longer than the view.
        message.movementMethod = ScrollingMovementMethod.getInstance()

        mPwdDialog = ChildPwdDialog(requireContext())
        // The dialog's mode, given to `show(mode)`, comes back as `i`, so each branch handles the
        // dialog's reply for that mode.
        mPwdDialog.setClickCallback { pwdstr, i ->
            when (i) {
                // Mode 0 is the first entry: the password is stored and the dialog reopens in mode
                // 1 after 500 ms so the user can confirm it.
                0 -> {
                    pwd = pwdstr
                    runOnUiThreadDelayed(500) {
                        mPwdDialog.show(1)
                    }
                }

                // On a match, child mode is saved as enabled with this password. On a mismatch,
                // both pending passwords are cleared so the next attempt starts again from mode 0.
                1 -> {
                    if (pwdstr == pwd) {
                        requireView().findViewById<Switch>(R.id.chideModeSw).isChecked = true
                        SharepreferenceHelper.rememberChildMode(
                            ChildBeen(
                                pwd,
                                true
                            )
                        )
                        toastshort("设置成功")

                    } else {
                        toastshort("两次输入的密码不一致")
                        pwd = ""
                        resetPwd = ""
                    }

                }

                // Mode 2 unlocks an existing lock: a correct password flips the switch and saves
                // the new on/off state with the same password.
                2 -> {
                    if (pwdstr == SharepreferenceHelper.getRememberChildMode()?.pwd) {
                        toastshort("输入成功")
                        requireView().findViewById<Switch>(R.id.chideModeSw).isChecked =
                            !requireView().findViewById<Switch>(R.id.chideModeSw).isChecked
                        SharepreferenceHelper.rememberChildMode(
                            ChildBeen(
                                pwdstr,
                                requireView().findViewById<Switch>(R.id.chideModeSw).isChecked
                            )
                        )
                    } else {
                        toastshort("输入失败")
                    }
                }

                // In mode 3, an empty reply reopens mode 3 after 500 ms. A reply matching the
                // saved password deletes the saved child-mode record, so the next row click starts
                // with first-time setup.
                3 -> {
                    if (pwdstr.isEmpty()) {
                        runOnUiThreadDelayed(500) {
                            if (mPwdDialog.isShowing.not()) {
                                mPwdDialog.show(3)
                            }
                        }
                    } else {
                        if (pwdstr == SharepreferenceHelper.getRememberChildMode()?.pwd) {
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


        }
        // The switch only shows the state, and it changes only through the password dialog flow.
        requireView().findViewById<Switch>(R.id.chideModeSw).isClickable = false
        if (SharepreferenceHelper.getRememberChildMode() != null) {
            // Restores the saved switch state; if nothing is saved, the switch shows off.
            requireView().findViewById<Switch>(R.id.chideModeSw).isChecked =
                SharepreferenceHelper.getRememberChildMode()?.isCheck!!
        } else {
            requireView().findViewById<Switch>(R.id.chideModeSw).isChecked = false
        }
        requireView().findViewById<LinearLayout>(R.id.chideMode).clickView {
            // If a child-mode record is saved, the user must enter its password in mode 2; if not,
            // first-time setup opens in mode 0.
            if (SharepreferenceHelper.getRememberChildMode() != null) {
                // 输入密码
                if (mPwdDialog.isShowing.not()) {
                    mPwdDialog.show(2)
                }
            } else if (SharepreferenceHelper.getRememberChildMode()?.pwd.isNullOrEmpty().not() && pwd != "") {
                // 修改密码
                if (resetPwd == "" && mPwdDialog.isShowing.not()) {
                    mPwdDialog.show(1)
                }
            } else {
                // 首次设置密码
                if (mPwdDialog.isShowing.not()) {
                    mPwdDialog.show(0)
                }
                // Clearing these after `show` is harmless, because the dialog fills `pwd` only
                // later, in its callback.
                pwd = ""
                resetPwd = ""
            }
        }
        mDialog = WifiSettingDialog(requireContext())
        // The lambda's `pwd` parameter hides the fragment's `pwd` field, so the Wi-Fi password is
        // what gets stored in `wifipwd`.
        mDialog.setClickCallback { name, pwd ->
            if (name.isEmpty() || pwd.isEmpty()) {
                toastshort("输入不能为空")
                return@setClickCallback
            }
            wifiname = name
            wifipwd = pwd
            // The flag must be set before the first packet goes out, or `handleWIFI` would ignore
            // the device's replies.
            isSendWifiIng = true
            (activity as MpeBedActivity).mBinder?.run {
                // Sends only the first SSID packet; `handleWIFI` sends the rest as the device
                // acknowledges each one.
                sendMessage(BleRequest.sendMSSIDAndPwd(
                    wifiname,
                    BleRequest.mWifiList1,
                    BleRequest.mWifiList2
                )[0])
            }

        }

        requireView().findViewById<SettingLineLayout>(R.id.wifill).clickView {
            if (mDialog.isShowing.not()) {
                mDialog.show()
            }
        }
        requireView().findViewById<SettingLineLayout>(R.id.airsupply).clickView {
            // Opens the air-supply editor with the last reported schedule, or with zeros if no
            // report has arrived yet.
            mpeAirSupply(this, airMin, airHour, airWeek)
        }
        requireView().findViewById<SettingLineLayout>(R.id.awakell).clickView {
            mpeAwake(this, awakeMin, awakeHour, awakeWeek)
        }
        requireView().findViewById<SettingLineLayout>(R.id.aline).clickView {
            (activity as MpeBedActivity).mBinder?.run {
                // Sends the line-list request; the fragment itself does not handle any reply to
                // it.
                sendMessage(BleRequest.sendMALineList())
            }
        }
    }

    private var wifiname = ""
    private var wifipwd = ""
    private var isSendWifiIng = false

    /**
     * wifi step
     */
    private fun handleWIFI(i: Int, pack: Int, result: Int) {
        // The sequence is: SSID packet 0 (sent from the dialog), then reply (1,1) sends SSID
        // packet 1, reply (1,2) sends password packet 0, reply (3,1) sends password packet 1, and
        // reply (3,2) ends the exchange. When `result` is not 1, the send is abandoned with a
        // toast. While no send is in progress, every reply is ignored.
        if (isSendWifiIng.not()) {
            return
        }
        if (i == 1) {
            if (pack == 1) {
                if (result == 1) {
                    (activity as MpeBedActivity).mBinder?.run {
                        sendMessage(BleRequest.sendMSSIDAndPwd(
                            wifiname,
                            BleRequest.mWifiList1,
                            BleRequest.mWifiList2
                        )[1])
                    }
                } else {
                    toastshort("发送失败，请重试")
                    isSendWifiIng = false
                }
            }
            if (pack == 2) {
                if (result == 1) {
                    (activity as MpeBedActivity).mBinder?.run {
                        sendMessage(BleRequest.sendMSSIDAndPwd(
                            wifipwd,
                            BleRequest.mWifipwdList1,
                            BleRequest.mWifipwdList2
                        )[0])
                    }
                } else {
                    toastshort("发送失败，请重试")
                    isSendWifiIng = false
                }
            }
        } else if (i == 3) {
            if (pack == 1) {
                if (result == 1) {
                    (activity as MpeBedActivity).mBinder?.run {
                        sendMessage(BleRequest.sendMSSIDAndPwd(
                            wifipwd,
                            BleRequest.mWifipwdList1,
                            BleRequest.mWifipwdList2
                        )[1])
                    }
                } else {
                    toastshort("发送失败，请检测密码是否正确")
                    isSendWifiIng = false
                }
            }
            if (pack == 2) {
                if (result == 1) {

                    toastshort("发送成功,请耐心等待硬件配置...")

                } else {
                    toastshort("发送失败，请重试")
                }
                // The final packet ends the exchange whether it succeeded or failed.
                isSendWifiIng = false
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mpebedsetting
    }

    override fun createPresenter(): Any? {
        return null
    }

    /**
     * Starting at -1 guarantees that the first report draws the label; after that, the label is
     * redrawn only when the status changes.
     */
    private var wifistatue = -1
    private fun handleWifiUi(statue: Int) {
        if (wifistatue == statue) return
        // Only status 1 counts as connected; every other value shows the disconnected label.
        if (statue == 1) {
            val s1 = "硬件已连接上wifi  [icon]"
            val spannableString = SpannableString(s1)
            // 设置img路径
            val dra = ResourcesCompat.getDrawable(resources, R.drawable.ic_wifi_connect, null)
            dra?.setBounds(0, 0, dp2px(15), dp2px(10))
            // 创建ImageSpan
            val imageSpan = CenterAlignImageSpan(dra, DynamicDrawableSpan.ALIGN_BASELINE)
            // 用ImageSpan替换文字
            spannableString.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.wifi_connect_color
                    )
                ), 0, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // The string has 6 Chinese characters, 4 for "wifi" and 2 spaces, so the colour covers
            // characters 0 to 12, and the icon replaces the six characters of "[icon]" from 12 to
            // 18.
            spannableString.setSpan(imageSpan, 12, 18, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            requireView().findViewById<SettingLineLayout>(R.id.wifill)
                .setRithtText(spannableString)

        } else {
            // The disconnected label has the same character counts, so the same 0–12 and 12–18
            // span indices apply.
            val s1 = "硬件未连接上wifi  [icon]"
            val spannableString = SpannableString(s1)
            // 设置img路径
            val dra = ResourcesCompat.getDrawable(resources, R.drawable.ic_wifi_disconnect, null)
            dra?.setBounds(0, 0, dp2px(15), dp2px(10))
            // 创建ImageSpan
            val imageSpan = CenterAlignImageSpan(dra, DynamicDrawableSpan.ALIGN_BASELINE)
            // 用ImageSpan替换文字
            spannableString.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.wifi_diconnect_color
                    )
                ), 0, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(imageSpan, 12, 18, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            requireView().findViewById<SettingLineLayout>(R.id.wifill)
                .setRithtText(spannableString)
        }
        this.wifistatue = statue
    }

    /**
     * Runs on every MPE report. It must stay a stable reference, because removing it in
     * `onDestroyView` requires the same lambda instance that was added.
     */
    private var mDataChangedListeners: (MPEBedBeen) -> Unit = {
        handleWIFI(
            it.wifiorderID.getI(),
            it.wifipack.getI(),
            it.wifistatue.getI()
        )
        handleWifiUi(it.isWiFiConnSign.getI())
        airMin = it.air_minute
        airHour = it.air_hour
        airWeek = it.air_weeks
        if (airWeek.getI() == 0) {
            // A week mask of 0 means no days are scheduled, so the row shows the off label.
            requireView().findViewById<SettingLineLayout>(R.id.airsupply).setRithtText("关闭")
        } else {
            // The label is formatted as days, then hour and minute with no zero padding; for
            // example, hour 7 and minute 5 give "(7 : 5)".
            val s = HexUtils.byteToString(airWeek, weekList)
            val s1 = (airHour.getI()).toString()
            val s2 = (airMin.getI()).toString()
            requireView().findViewById<SettingLineLayout>(R.id.airsupply)
                .setRithtText(s + "(" + s1 + " : " + s2 + ")")
        }

        awakeMin = it.awake_minute
        awakeHour = it.awake_hour
        awakeWeek = it.awake_weeks
        if (awakeWeek.getI() == 0) {
            // The wake-up row follows the same rule: a week mask of 0 shows off; otherwise it
            // shows the days plus the unpadded hour and minute.
            requireView().findViewById<SettingLineLayout>(R.id.awakell).setRithtText("关闭")
        } else {
            val s = HexUtils.byteToString(awakeWeek, weekList)
            val s1 = (awakeHour.getI()).toString()
            val s2 = (awakeMin.getI()).toString()
            requireView().findViewById<SettingLineLayout>(R.id.awakell)
                .setRithtText(s + "(" + s1 + " : " + s2 + ")")
        }
    }
}

/*
 * Sends a Wi-Fi name and password to a Bluetooth bedding device through a bound MainBleService,
 * then binds the device's MAC to the account once the device reports it is online. init binds the
 * service and registers two BleDataManager listeners. Once the service connects, the MAC list is
 * requested and the MAC listener stores uuid. Pressing sure sends the first SSID packet, and each
 * acknowledgement that arrives through the MPE data listener makes handleWIFI send the next
 * packet. After the last acknowledgement, handleWifiUi waits for the device's connected flag and
 * calls the presenter's bindMac, which answers through bandSuccess or bandFail. isSendWifiing,
 * isFirst, uuid and dialog are the shared state, and onDestroy undoes everything init registered.
 */
package com.meltanix.bedding.beddings.connect.connect

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.meltanix.bedding.R
import com.meltanix.bedding.update.LoadingDialog
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.been.RememberInfo
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.bleservice.been.APOnlineType
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper
import kotlinx.android.synthetic.main.activity_ble_set_ssid.*

class BleConnectActivity : BaseActivity<BleConnectPresenter>(), BleConnectImpl {
    // Root layout handed to BaseActivity.
    override fun getRootView(): RelativeLayout {
        return findViewById(R.id.root)
    }

    // True from a valid sure press until a packet fails or the last password packet is
    // acknowledged; while false, handleWIFI ignores acknowledgements, so stray MPE updates cannot
    // advance the packet sequence.
    private var isSendWifiing = false
    private val TAG = javaClass.simpleName

    override fun createPresenter(): BleConnectPresenter {
        return BleConnectPresenter(this)
    }

    // Called back by the presenter after bindMac; it also closes the "configuring" dialog still
    // shown since the last packet.
    override fun bandFail() {
        showProgressBar(false)
        toastShort("绑定失败！")
    }

    override fun bandSuccess() {
        showProgressBar(false)
        toastShort("绑定成功！")
        // The 2 s delay keeps the success toast visible before the screen closes.
        runOnUiThreadDelayed(2000) {
            finish()
        }
    }

    // Null until onServiceConnected; every send uses ?., so a tap before the service connects
    // sends nothing while the progress dialog still opens.
    var mBinder: MainBleService.BleBinder? = null
    private var mWifiManager: WifiManager? = null

    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, BleConnectActivity::class.java)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the system Wi-Fi picker opened by ssidll
        // refreshes the shown network name.
        getSSID()
    }

    private var dialog: LoadingDialog? = null
    // Mirrors init: closes BLE, removes both listeners registered there, drops any open dialog and
    // unbinds mConnection, which init must have bound.
    override fun onDestroy() {
        super.onDestroy()
        mBinder?.closeBle()
        BleDataManager.getInstance().removeMPEDataChangedListener(mDataChangedListeners)
        BleDataManager.getInstance().removeMacChangedListeners(mMacChangedListeners)
        if (dialog != null) {
            dialog!!.close()
            dialog = null
        }
        unbindService(mConnection)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ble_set_ssid
    }

    // Waits 500 ms after the service connects before asking for the MAC list; the reply arrives
    // through mMacChangedListeners, which fills uuid.
    fun bleInit(mBinder: MainBleService.BleBinder?) {
        if (mBinder != null) {
            runOnUiThreadDelayed(500) { mBinder.sendMessage(BleRequest.sendMacGetList()) }
        }
    }

    override fun init() {
        // BIND_AUTO_CREATE starts the service if needed; mConnection then hands the binder to
        // bleInit.
        bindService(MainBleService.createIntent(this), mConnection, Context.BIND_AUTO_CREATE)
        mWifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as (WifiManager)
        BleDataManager.getInstance().addMPEDataChangedListener(mDataChangedListeners)
        BleDataManager.getInstance().addMacChangedListeners(mMacChangedListeners)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitleColor(ContextCompat.getColor(this, R.color.white))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setBackgroundColor(ContextCompat.getColor(this, R.color.btn_pp_normal))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitle("连接设备")
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setStatusBarHeight(transparentStatusBar(this))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.icon_w_back)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        setRemenber()

        clickView(ssidll) {
            val intent = Intent()
            // Opens the system Wi-Fi selection screen by its action string.
            intent.action = "android.net.wifi.PICK_WIFI_NETWORK"
            startActivity(intent)
        }
        setType()

        clickView(sure) {
            val ssid = wifiTv.text.toString()
            val pwd = pwdEdt.text.toString()
            if (ssid.isNotEmpty() && pwd.isNotEmpty()) {
                // The 28-byte limit is checked on the encoded bytes, not characters: a
                // 10-character Chinese name is 30 bytes in UTF-8 and is rejected.
                if (ssid.toByteArray().size <= 28 && pwd.toByteArray().size <= 28) {
                    this.wifiname = ssid
                    this.wifipwd = pwd
                    isSendWifiing = true
                    showProgressBar(true, "连接WIFI中...")
                    if (remember.isSelected)
                        // Only the password is kept; the remember toggle's selected state decides
                        // whether it is stored or cleared.
                        SharepreferenceHelper.rememberWIFI(RememberInfo("", wifipwd))
                    else
                        SharepreferenceHelper.clearRememberWIFI()
                    // Only packet 0 of the SSID goes out here; handleWIFI sends each later packet
                    // when the previous one is acknowledged.
                    mBinder?.sendMessage(BleRequest.sendMSSIDAndPwd(wifiname, BleRequest.mWifiList1, BleRequest.mWifiList2)[0])
                } else {
                    toastShort("账号或者密码太长，建议简短一下！")
                }
            } else {
                toastShort("账号或密码为空")
            }
        }
    }

    // message must be non-null when show is true. Reassigning dialog drops the old one without
    // closing it, so a caller changing the message closes first, as handleWIFI does.
    private fun showProgressBar(show: Boolean, message: String? = null) {
        if (show) {
            dialog = LoadingDialog(this, message!!)
            dialog?.show(60000)
        } else {
            dialog?.close()
            dialog = null
        }
    }
    private var series = ""
    private var deviceName = ""
    // Read from the "type" extra, default 0; a value matching no branch leaves series empty, and
    // series is what bindMac receives.
    var type = 0
    private fun setType() {
        type = intent.getIntExtra("type", 0)
        if (type == BleType.MpeV2C5.status) {
            findViewById<ImageView>(R.id.img).setImageResource(R.drawable.ic_device_chair)
            series = APOnlineType.MpeV2C5.status
            deviceName = "太空椅2.0.5"
        } else if (type == BleType.MPECHAIR.status) {
            findViewById<ImageView>(R.id.img).setImageResource(R.drawable.ic_device_chair)
            series = APOnlineType.MPE_CHAIR.status
            deviceName = "太空椅"
        } else if (type == BleType.MPECTB.status) {
            findViewById<ImageView>(R.id.img).setImageResource(R.drawable.ic_device_bed)
            series = APOnlineType.MPE_CTOB.status
            deviceName = "智能床3.0"
        } else if (type == BleType.MpeV3B5.status) {
            findViewById<ImageView>(R.id.img).setImageResource(R.drawable.ic_device_bed)
            series = APOnlineType.MpeV3B5.status
            deviceName = "智能床3.0.5"
        } else if (type == BleType.MpeV3B6.status) {
            findViewById<ImageView>(R.id.img).setImageResource(R.drawable.ic_device_bed)
            series = APOnlineType.MpeV3B6.status
            deviceName = "智能床3.0.6"
        } else if (type == BleType.MpeV2B1.status) {
            findViewById<ImageView>(R.id.img).setImageResource(R.drawable.ic_device_bed)
            series = APOnlineType.MpeV2B1.status
            deviceName = "智能床2.0.1"
        }
    }

    // Prefills the password from saved info and marks the toggle selected; each click flips the
    // selected state, which sure reads.
    private fun setRemenber() {
        val rememberInfo = SharepreferenceHelper.getRememberWIFIInfo()
        val rem = findViewById<View>(R.id.remember)
        if (rememberInfo == null) {
            rem.isSelected = false
        } else {
            findViewById<AppCompatEditText>(R.id.pwdEdt).setText(rememberInfo.pwd)
            rem.isSelected = true
        }
        clickView(findViewById<View>(R.id.remember)) {
            findViewById<View>(R.id.remember).isSelected = !findViewById<View>(R.id.remember).isSelected
        }
    }

    var mConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mBinder = service as MainBleService.BleBinder?
            bleInit(mBinder)
        }

        // Leaves mBinder as it was, so later sends still go to the old binder reference.
        override fun onServiceDisconnected(p0: ComponentName?) {
        }
    }
    // Each device data update runs handleWIFI before handleWifiUi, so the update carrying the
    // final acknowledgement can also trigger binding if it already reports connected.
    private var mDataChangedListeners = { it: MPEBedBeen ->
        handleWIFI(it.wifiorderID.getI(), it.wifipack.getI(), it.wifistatue.getI())
        handleWifiUi(it.isWiFiConnSign.getI())
    }

    private var wifiname = ""
    private var wifipwd = ""
    // Packet sequence, where result 1 means accepted: sure sends SSID[0]; ack (1,1,1) sends
    // SSID[1]; ack (1,2,1) sends password[0]; ack (3,1,1) sends password[1]; ack (3,2,1) finishes.
    // Any other result shows a toast, closes the dialog and clears isSendWifiing.
    private fun handleWIFI(order: Int, pack: Int, result: Int) {
        if (!isSendWifiing) return
        if (order == 1) {
            if (pack == 1) {
                if (result != 1) {
                    toastShort("发送失败，请重试")
                    showProgressBar(false)
                    isSendWifiing = false
                } else {
                    mBinder?.sendMessage(BleRequest.sendMSSIDAndPwd(wifiname, BleRequest.mWifiList1, BleRequest.mWifiList2)[1])
                }
            }

            if (pack == 2) {
                if (result != 1) {
                    toastShort("发送失败，请重试")
                    showProgressBar(false)
                    isSendWifiing = false
                } else {
                    mBinder?.sendMessage(BleRequest.sendMSSIDAndPwd(wifipwd, BleRequest.mWifipwdList1, BleRequest.mWifipwdList2)[0])
                }
            }
        } else if (order == 3) {
            if (pack == 1) {
                if (result != 1) {
                    toastShort("发送失败，请检测密码是否正确")
                    showProgressBar(false)
                    isSendWifiing = false
                } else {
                    mBinder?.sendMessage(BleRequest.sendMSSIDAndPwd(wifipwd, BleRequest.mWifipwdList1, BleRequest.mWifipwdList2)[1])
                }
            }
            if (pack == 2) {
                if (result != 1) {
                    toastShort("发送失败，请重试")
                    showProgressBar(false)
                    isSendWifiing = false
                } else {
                    toastShort("发送成功,请耐心等待硬件配置...")
                    // Closes the sending dialog before opening the "configuring network" one, so
                    // the old dialog is not lost.
                    showProgressBar(false)
                    showProgressBar(true, "配网中")
                    isSendWifiing = false
                    // Arms handleWifiUi to wait for the device's connected flag.
                    isFirst = false
                }
            }
        }
    }

    // True means not waiting for a connection; handleWifiUi sets it back after the first connected
    // report, so bindMac runs once per configuration though later updates keep reporting 1.
    private var isFirst = true
    private fun handleWifiUi(statue: Int) {
        if (statue == 1 && !isFirst) {
            toastShort("硬件已连接上wifi")
            isFirst = true
            // Uses whatever uuid the MAC listener last stored, which stays empty if no MAC has
            // arrived.
            mPresenter?.bindMac(uuid, series)

        }
    }

    private var uuid = ""
    // An empty MAC is only logged, so the previous uuid is kept.
    private var mMacChangedListeners = { mac: String ->
        if (mac.isNotEmpty()) {
            L.d(TAG, "uuid: $mac")
            uuid = mac
        } else {
            L.d(TAG, "mac为空")
        }
    }

    private fun getSSID() {
        var ssid = ""
        if (mWifiManager != null) {
            val wifiInfo = mWifiManager?.connectionInfo
            if (wifiInfo != null) {
                ssid = wifiInfo.ssid
                if (!TextUtils.isEmpty(ssid)) {
                    // Strips the surrounding quotes Android adds to SSIDs, e.g. "Home" in quotes
                    // becomes Home; the length check skips a value that is only two quotes.
                    if (ssid.length > 2 && ssid[0] == '"' && ssid[ssid.length - 1] == '"') {
                        ssid = ssid.substring(1, ssid.length - 1)
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val mConnectivityManager =
                        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val mNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    if (mNetworkInfo != null) {
                        ssid = mNetworkInfo.extraInfo
                        if (!TextUtils.isEmpty(ssid)) {
                            if (ssid[0] == '"' && ssid[ssid.length - 1] == '"') {
                                ssid = ssid.substring(1, ssid.length - 1)
                            }
                        }
                    }
                }
            }
        }
        // Android reports "<unknown ssid>" when the name is unavailable; the field is then cleared
        // so the user picks a network.
        if (ssid.contains("unknown ssid"))
            wifiTv.text = ""
        else
            wifiTv.text = ssid
    }
}

/*
 * Sends a Wi-Fi network and password to a device over BLE through WiFiConfigHelper, together with
 * a server host and port, then looks up the device's bind status. The SSID is not typed in:
 * getSSID reads the phone's current Wi-Fi connection on every onResume, so picking a network in
 * the system screen and coming back refreshes ssidRaw and wifiTv. The sure button validates,
 * stores or clears the remembered password, shows the loading dialog and starts bleWiFiConfig. The
 * callback closes the dialog and asks the presenter for the bind status, which comes back through
 * getData.
 */
package com.meltanix.bedding.beddings.connect.connect

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.meltanix.bedding.R
import com.meltanix.bedding.goSelectLR
import com.meltanix.bedding.update.LoadingDialog
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.been.RememberInfo
import com.meltanix.pbase.bleservice.been.BindStatueBeen
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper
import com.pelrerex.sdk.interfs.IResultCallback
import com.pelrerex.sdk.manager.CallbackData
import com.pelrerex.sdk.manager.DeviceType
import com.pelrerex.sdk.wificonfig.DeviceInfo
import com.pelrerex.sdk.wificonfig.WiFiConfigHelper
import kotlinx.android.synthetic.main.activity_bandv1_connect.*
import java.lang.reflect.Method
import com.meltanix.pbase.Config

class BandV1ConnectActivity : BaseActivity<BandV1ConnectTipPresenter>(), BandV1ConnectTipImpl {

    override fun getRootView(): RelativeLayout {
        return root
    }

    override fun createPresenter(): BandV1ConnectTipPresenter {
        return BandV1ConnectTipPresenter(this)
    }

    /**
     * Taken from applicationContext in init; getSSID reads it on every resume, and a null value
     * leaves the SSID blank.
     */
    private var mWifiManager: WifiManager? = null

    private var wifiConfigHelper: WiFiConfigHelper? = null
    /**
     * Raw SSID bytes from the current connection; this, not the text shown in wifiTv, is what
     * bleWiFiConfig receives, and sure refuses to start while it is null or empty.
     */
    private var ssidRaw: ByteArray? = null
    private var wifipwd = ""

    /**
     * Server endpoint handed to the device with the Wi-Fi credentials in bleWiFiConfig.
     */
    private val ip = Config.host("203.0.113.10")
    private val port = Config.port("band", 29014)

    override fun init() {
        mWifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitleColor(ContextCompat.getColor(this, R.color.black))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitle("连接设备")
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setStatusBarHeight(transparentStatusBar())
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.ic_back)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftClickListener {
            finish()
        }
        wifiConfigHelper = WiFiConfigHelper.getInstance(this)

        intent.getStringExtra("type")
        addressStr = intent.getStringExtra("address").toString()
        setRemenber()
        // Opens the system Wi-Fi picker; the chosen network only shows up here after onResume
        // calls getSSID again.
        clickView(ssidll) {
            val intent = Intent()
            // 系统自带的WIFI设置
            intent.action = "android.net.wifi.PICK_WIFI_NETWORK"
            startActivity(intent)
        }
        clickView(sure) {
            val passwordss = pwdEdt.text.toString()
            // SSID is checked before the password, and either failure returns before the
            // preferences or the device are touched.
            if (ssidRaw == null || ssidRaw?.size == 0) {
                toastShort("请先选择wifi")
                return@clickView
            }
            if (passwordss.isEmpty()) {
                toastShort("密码输入不能为空")
                return@clickView
            }
            wifipwd = passwordss
            // Only the password is remembered; the first RememberInfo field is always stored
            // empty.
            if (remember.isSelected) {
                SharepreferenceHelper.rememberWIFI(RememberInfo("", wifipwd))
            } else {
                SharepreferenceHelper.clearRememberWIFI()
            }
            // The dialog has to be open before the config call, because the callback closes it on
            // every result.
            showProgressBar(true, "连接WIFI中...")
            wifiConfigHelper?.bleWiFiConfig(
                    DeviceType.DEVICE_TYPE_M800.type,
                    addressStr,
                    ip,
                    port,
                    ssidRaw,
                    passwordss,
                    callback
            )
        }


    }

    /**
     * The result is handed to the UI thread because it closes the dialog; on success the bind
     * status of the returned deviceId follows, and getData moves on to side selection.
     */
    private val callback: IResultCallback<DeviceInfo> = object : IResultCallback<DeviceInfo> {
        override fun onResultCallback(data: CallbackData<DeviceInfo>) {
            L.d("dafadsfasfa", data.toString())
            runOnUiThread {
                showProgressBar(false)
                if (data.isSuccess) presenter?.getInfo(data.result.deviceId)
            }
        }
    }

    /**
     * Re-reading the SSID here covers both first launch and returning from the Wi-Fi picker.
     */
    override fun onResume() {
        super.onResume()
        getSSID()
    }

    /**
     * Restores a remembered password and marks the toggle selected; the click listener only flips
     * the toggle, and the choice is saved on sure.
     */
    private fun setRemenber() {
        val rememberWIFIInfo = SharepreferenceHelper.getRememberWIFIInfo()
        if (null != rememberWIFIInfo) {
            pwdEdt.setText(rememberWIFIInfo.pwd)
            remember.isSelected = true
        } else {
            remember.isSelected = false
        }
        clickView(remember) {
            remember.isSelected = !remember.isSelected
        }
    }


    /**
     * Strips the quotes Android puts around readable SSIDs, e.g. "\"HomeNet\"" becomes HomeNet; a
     * string of length 2 or less is left as is. When connectionInfo is null, ssidRaw keeps its old
     * value and the label is cleared.
     */
    private fun getSSID() {
        var ssid = ""
        mWifiManager?.connectionInfo?.let {
            ssidRaw = getWifiSSIDRawData(it)
            ssid = it.ssid
            if (!TextUtils.isEmpty(ssid)) {
                if (ssid.length > 2 && ssid.get(0) == '"' && ssid.get(ssid.length - 1) == '"') {
                    ssid = ssid.substring(1, ssid.length - 1)
                }
            } else if (Build.VERSION.SDK_INT >= 26) {
                var cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo: NetworkInfo? = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                if (networkInfo != null) {
                    ssid = networkInfo.getExtraInfo()
                    if (!TextUtils.isEmpty(ssid) && ssid.get(0) == '"' && ssid.get(ssid.length - 1) == '"') {
                        ssid = ssid.substring(1, ssid.length - 1)
                    }
                }
            }
        }
        wifiTv.text = ssid
    }


    /**
     * Uses reflection to call getWifiSsid and then getOctets. Any exception is printed and null is
     * returned, which then blocks the sure button.
     */
    private fun getWifiSSIDRawData(wifiInfo: WifiInfo): ByteArray? {
        var ssids: ByteArray? = null
        try {
            val getWifiSsidMethod: Method = wifiInfo.javaClass.getMethod("getWifiSsid")
            getWifiSsidMethod.isAccessible = true
            val mWifiSsid: Any = getWifiSsidMethod.invoke(wifiInfo)
            val octets: Method = mWifiSsid.javaClass.getMethod("getOctets")
            octets.isAccessible = true
            ssids = octets.invoke(mWifiSsid) as ByteArray
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ssids
    }

    var dialog: LoadingDialog? = null
    /**
     * Showing needs a non-null message because of the !! on message; the dialog is shown with a
     * 60000 argument. Hiding closes it and drops the reference.
     */
    private fun showProgressBar(show: Boolean, message: String? = null) {
        if (show) {
            dialog = LoadingDialog(this@BandV1ConnectActivity, message!!)
            dialog?.show(60000)
        } else {
            dialog?.close()
            dialog = null
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bandv1_connect
    }

    companion object {
        /**
         * Builds a plain explicit intent that carries no extras.
         */
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, BandV1ConnectActivity::class.java)
        }
    }

    /**
     * Set in init for the BLE Wi-Fi config.
     */
    internal var addressStr = ""
    /**
     * Called by the presenter once a bind status arrives; it passes the ciphertext id, left, right
     * and true to goSelectLR.
     */
    override fun getData(data: BindStatueBeen) {
        goSelectLR(data.deviceCiphertextId, data.left, data.right, true)
    }
}

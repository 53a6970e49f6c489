/*
 * Runs a Wi-Fi provisioning screen: it reads the phone's current Wi-Fi connection, takes a
 * password, and sends both to a nearby device through an EsptouchTask, then passes the answering
 * device's BSSID to goSelectLR. Wi-Fi state flows from checkState through checkLocation and
 * checkWifi into the mSsid, mSsidBytes and mBssid fields, which the sure button later hands to
 * executeEsptouch. mTask holds the current EsptouchAsyncTask; starting a new run or losing Wi-Fi
 * cancels it, and the task clears mTask itself when it finishes. On Android M and later, the Wi-Fi
 * name is first filled in only after the location permission is granted.
 */
package com.meltanix.bedding.beddings.connect.connect

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

import com.dorlavex.yaokansdk.esptouch.EsptouchTask
import com.dorlavex.yaokansdk.esptouch.IEsptouchListener
import com.dorlavex.yaokansdk.esptouch.IEsptouchResult
import com.dorlavex.yaokansdk.esptouch.IEsptouchTask
import com.dorlavex.yaokansdk.esptouch.util.ByteUtil
import com.espressif.iot.esptouch2.provision.TouchNetUtil
import com.meltanix.bedding.R
import com.meltanix.bedding.goSelectLR
import com.meltanix.bedding.update.LoadingDialog
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.been.RememberInfo
import com.meltanix.pbase.been.StateResult
import com.meltanix.pbase.bleservice.been.BindStatueBeen
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper

import java.lang.ref.WeakReference

class BrandSurenConnectActivity : BaseActivity<BandV1ConnectTipPresenter>(), BandV1ConnectTipImpl {

    override fun getRootView(): RelativeLayout =
        findViewById(R.id.root)

    private val TAG = this::class.java.simpleName

    override fun createPresenter(): BandV1ConnectTipPresenter? { return BandV1ConnectTipPresenter(this) }

    override fun init() {
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setTitleColor(ContextCompat.getColor(this, R.color.white))
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setBackgroundColor(ContextCompat.getColor(this, R.color.btn_pp_normal))
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setTitle("连接设备")
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setStatusBarHeight(transparentStatusBar())
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.icon_w_back)
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setLeftClickListener { finish() }
        // The SSID is read back from the label that onWifiChanged fills, so it stays empty until a
        // Wi-Fi check succeeds, and the toast stops the run.
        clickView(findViewById<TextView>(R.id.sure)) {
            val wifi = findViewById<TextView>(R.id.wifiTv).text.toString()
            val pwd = findViewById<EditText>(R.id.pwdEdt).text.toString()
            if (wifi.isEmpty()) {
                toastShort("请先连接wifi,且点击切换为当前wifi")
                return@clickView
            }
            // The remember switch is saved before every run, so an unselected switch erases any
            // stored SSID and password even if provisioning later fails.
            if (findViewById<View>(R.id.remember).isSelected) SharepreferenceHelper.rememberWIFI(
                RememberInfo(
                    wifi,
                    pwd
                )
            ) else SharepreferenceHelper.clearRememberWIFI()
            // execute
            executeEsptouch()
        }
        mWifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The permission result, not init, triggers the first Wi-Fi check here; below M, the name
        // only appears after the user taps locationWifi.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION
                ),
                REQUEST_PERMISSION
            )
        }
        // Runs after mWifiManager is set because its click handler calls onWifiChanged, which
        // reads that field.
        setRemenber()
    }

    /**
     * Restores only the password from the stored info; the SSID always comes from the live
     * connection.
     */
    private fun setRemenber() {
        val rememberWIFIInfo = SharepreferenceHelper.getRememberWIFIInfo()
        if (rememberWIFIInfo != null) {
            findViewById<EditText>(R.id.pwdEdt).setText(rememberWIFIInfo.pwd)
            findViewById<View>(R.id.remember).setSelected(true)
        } else findViewById<View>(R.id.remember).setSelected(false)
        clickView(findViewById<View>(R.id.remember)) {
            findViewById<View>(R.id.remember).setSelected(!findViewById<View>(R.id.remember).isSelected)
        }
        clickView(findViewById<TextView>(R.id.locationWifi)) {
            onWifiChanged()
        }
    }

    private val REQUEST_PERMISSION = 1

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        if (requestCode == REQUEST_PERMISSION) {
            // Only one permission is requested, so only the first result is read. A denial shows a
            // dialog that cannot be dismissed and finishes the activity. An empty result array
            // means the request was interrupted and is ignored.
            if (grantResults.isEmpty()) return
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onWifiChanged()
            } else {
                AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("如果您禁止授权位置权限，APP将无法获取 Wi-Fi 信息。").setCancelable(false)
                    .setPositiveButton("确认") { _: DialogInterface?, _: Int -> finish() }
                    .show()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Copies the StateResult into the fields executeEsptouch reads, so tapping sure without a
     * fresh check reuses the last network seen.
     */
    private fun onWifiChanged() {
        val result = checkState()
        mSsid = result.ssid
        mSsidBytes = result.ssidBytes
        mBssid = result.bssid
        var message = result.message
        if (result.wifiConnected) {
            if (result.is5G) {
                message = "当前连接的是 5G Wi-Fi, 请确定您的设备是否支持。"
            }
        } else {
            // A run that has lost Wi-Fi cannot reach the device, so it is cancelled, which also
            // closes the loading dialog.
            if (mTask != null) {
                mTask!!.cancelEsptouch()
                mTask = null
            }
        }
        setTip(message.toString())
        findViewById<TextView>(R.id.wifiTv).text = mSsid
    }

    private var loadDialog: LoadingDialog?= null

    /**
     * A message is required when show is true, because it is force-unwrapped for the
     * LoadingDialog.
     */
    private fun showProgressBar(show: Boolean, message: String?=null) {
        if (show) {
            loadDialog = LoadingDialog(this, message!!)
            loadDialog?.show(80000L)
        } else {
            loadDialog?.close()
            loadDialog = null
        }
    }

    fun setTip(message: String?) {
        findViewById<TextView>(R.id.tip).text = message
    }

    /**
     * Called from EsptouchAsyncTask.onPostExecute with the BSSID reported by the provisioned
     * device.
     */
    fun getDeviceLR(device: String) {
        goSelectLR(device, 0,0,true,series = "SUKE_SLEEP")
    }

    override fun getLayoutId(): Int { return R.layout.activity_brand_suren_connect }

    override fun getData(data: BindStatueBeen) { Log.d("BrandSurenConnect", "data:$data") }

    /**
     * Filled by onWifiChanged and read by executeEsptouch; the BSSID targets the access point the
     * phone is on.
     */
    private var mBssid: String? = null
    private var mSsid: String? = null
    private var mSsidBytes: ByteArray? = null
    private var mWifiManager: WifiManager? = null
    private var mTask: EsptouchAsyncTask?=null

    /**
     * check wifi connection state
     */
    protected fun checkState(): StateResult {
        // If location is off, checkWifi is skipped and ssid, ssidBytes and bssid keep
        // StateResult's starting values, which onWifiChanged then copies into the fields and the
        // label.
        val result = StateResult()
        checkLocation(result)
        if (!result.enable) {
            return result
        }
        checkWifi(result)
        return result
    }

    private fun checkLocation(result: StateResult): StateResult {
        // this check is used for Android P or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On releases before P, result.enable is never touched here and keeps the value
            // StateResult starts with.
            val locationManager = getSystemService(LocationManager::class.java)
            if (locationManager == null || !LocationManagerCompat.isLocationEnabled(
                    locationManager
                )
            ) {
                result.message = "请打开 GPS 以获取 Wi-Fi 信息。"
                result.enable = false
            }
        }
        return result
    }

    /**
     * wifiConnected is reset first so every early return reports a disconnected state.
     */
    private fun checkWifi(result: StateResult): StateResult {
        result.wifiConnected = false

        val wifiInfo = mWifiManager!!.connectionInfo
        if (!TouchNetUtil.isWifiConnected(mWifiManager)) {
            result.message = "请先连上 Wi-Fi"
            return result
        }

        val ssid = TouchNetUtil.getSsidString(wifiInfo)
        // An IP of 0 means WifiInfo gave no address, so interface addresses are tried, IPv4 before
        // IPv6.
        if (wifiInfo.ipAddress != 0) {
            result.address = TouchNetUtil.getAddress(wifiInfo.ipAddress)
        } else {
            result.address = TouchNetUtil.getIPv4Address()
            if (result.address == null) {
                result.address = TouchNetUtil.getIPv6Address()
            }
        }
        result.wifiConnected = true
        result.message = ""
        result.is5G = TouchNetUtil.is5G(wifiInfo.frequency)
        if (result.is5G) {
            result.message = "当前连接的是 5G Wi-Fi, 请确定您的设备是否支持。"
        }
        result.ssid = ssid
        // Raw SSID bytes are preferred; when unavailable, the decoded name is encoded with
        // Kotlin's default UTF-8.
        result.ssidBytes = TouchNetUtil.getRawSsidBytesOrElse(wifiInfo, ssid.toByteArray())
        result.bssid = wifiInfo.bssid
        // Reaching this line means Wi-Fi is connected, so enable ends up true.
        result.enable = result.wifiConnected
        return result
    }

    /**
     * The five byte arrays must be passed in the order doInBackground reads them: SSID, BSSID,
     * password, device count, broadcast flag.
     */
    private fun executeEsptouch() {
        val ssid = mSsidBytes ?: ByteUtil.getBytesByString(mSsid)
        val password = ByteUtil.getBytesByString(findViewById<EditText>(R.id.pwdEdt).text?.toString())
        val bssid = com.dorlavex.yaokansdk.esptouch.util.TouchNetUtil.parseBssid2bytes(mBssid)
        // Sent as text and parsed back with toInt, so "1" becomes a device count of 1.
        val deviceCount = "1".toByteArray()
        // doInBackground compares this first byte with 1, so 0 turns package broadcast off.
        val broadcast = byteArrayOf(0)
        // Cancelling the old run first interrupts its EsptouchTask and closes its loading dialog
        // before the new run opens another.
        if (mTask != null) {
            mTask!!.cancelEsptouch()
        }
        mTask = EsptouchAsyncTask(this)
        mTask!!.execute(ssid, bssid, password, deviceCount, broadcast)
    }

    /**
     * Performs one provisioning run off the main thread and reports back to the activity through
     * mActivity.
     */
    class EsptouchAsyncTask(var activity:BrandSurenConnectActivity) : AsyncTask<ByteArray?, IEsptouchResult?, List<IEsptouchResult?>>() {

        var mActivity: WeakReference<BrandSurenConnectActivity>? = WeakReference<BrandSurenConnectActivity> (activity)

        /**
         * Guards the creation and setup of mEsptouchTask in doInBackground.
         */
        private val mLock = Any()
        private var mEsptouchTask: IEsptouchTask? = null
        /**
         * cancel(true) interrupts the background thread, and interrupt() ends the EsptouchTask's
         * wait for results.
         */
        fun cancelEsptouch() {
            cancel(true)
            mActivity!!.get()?.showProgressBar(false)
            if (mEsptouchTask != null) {
                mEsptouchTask!!.interrupt()
            }
        }

        override fun onPreExecute() {
            mActivity!!.get()?.showProgressBar(true, "连接WIFI中...")
        }

        override fun onProgressUpdate(vararg values: IEsptouchResult?) {
            // This func will be called when new device connected.
            val result = values[0]
            Log.d("BrandSurenConnect", "$result")
        }

        /**
         * Setup runs under mLock, but executeForResults runs after it is released, because that
         * call blocks until the device answers or the run is interrupted.
         */
        override fun doInBackground(vararg params: ByteArray?): List<IEsptouchResult?> {
            var deviceCount = -1
            synchronized(mLock) {
                val apSsid = params[0]!!
                val bssid = params[1]!!
                val bytePassword = params[2]!!
                val deviceCountData = params[3]!!
                val broadcastData = params[4]!!
                // An empty count array leaves deviceCount at -1 and passes that value to
                // executeForResults.
                if (!deviceCountData.isEmpty()) {
                    deviceCount = String(deviceCountData).toInt()
                }
                // Only the first byte is read; 1 enables package broadcast and any other value
                // disables it.
                val broadcast = broadcastData[0].toInt()
                mEsptouchTask = EsptouchTask(
                    apSsid, bssid, bytePassword, mActivity!!.get()!!.applicationContext
                )
                mEsptouchTask!!.setPackageBroadcast(broadcast == 1)
                mEsptouchTask!!.setEsptouchListener(object : IEsptouchListener {
                    override fun onEsptouchResultAdded(result: IEsptouchResult?) {
                        publishProgress(result)
                    }
                })
            }
            // Each result the listener receives is passed to publishProgress, so onProgressUpdate
            // logs it on the main thread before this list is returned.
            return mEsptouchTask!!.executeForResults(deviceCount)
        }

        /**
         * AsyncTask skips this callback after cancel(true), so it runs only for runs that finished
         * or whose EsptouchTask was interrupted directly.
         */
        override fun onPostExecute(result: List<IEsptouchResult?>?)
        {
            val activityGet = mActivity!!.get()
            activityGet?.mTask = null
            activityGet?.showProgressBar(false)
            // A missing list or missing first entry is reported as a setup failure; only the first
            // entry is checked after this.
            if (result == null || result[0] == null) {
                activityGet?.setTip("建立连接任务失败, 端口可能被其他程序占用")
                return
            }

            // A cancelled first result returns with no tip, since the run was stopped on purpose.
            val firstResult = result[0]
            // check whether the task is cancelled and no results received
            if (firstResult!!.isCancelled) {
                return
            }
            // the task received some results including cancelled while
            // executing before receiving enough results
            if (firstResult.isSuc()) {
                // The device's BSSID comes from its reply and identifies it for the next screen.
                val bssid: String? = firstResult.getBssid()
                Log.d("BrandSurenConnect", "bssid:$bssid")
                activityGet?.getDeviceLR(bssid!!)
            } else {
                activityGet?.setTip("配网失败，请重新连接")
            }
        }
    }

    companion object {
        /**
         * Builds the explicit intent that starts this screen; it carries no extras.
         */
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, BrandSurenConnectActivity::class.java)
        }
    }
}

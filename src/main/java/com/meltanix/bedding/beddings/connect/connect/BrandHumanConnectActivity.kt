/*
 * Provisions a device onto the phone's current Wi-Fi with EspTouch smart-config, then asks the
 * presenter to bind the device it reports. On startup the activity requests location permission. A
 * grant runs onWifiChanged, which calls checkState (location first, then Wi-Fi) and stores the
 * SSID, the raw SSID bytes and the BSSID in fields. The confirm button saves or clears the
 * remembered credentials and calls executeEsptouch, which packs those fields and the typed
 * password into an EsptouchAsyncTask. That task shows a loading dialog, provisions in the
 * background and passes a successful result's BSSID to getDeviceLR. mTask is shared state: it is
 * replaced on each run, cancelled when Wi-Fi is lost and cleared when the task finishes.
 */
package com.meltanix.bedding.beddings.connect.connect

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.WifiInfo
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
import com.dorlavex.yaokansdk.esptouch.IEsptouchResult
import com.dorlavex.yaokansdk.esptouch.IEsptouchTask
import com.dorlavex.yaokansdk.esptouch.util.ByteUtil
import com.espressif.iot.esptouch2.provision.TouchNetUtil
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.connect.BandHumanBodySensorImpl
import com.meltanix.bedding.beddings.connect.BandHumanBodySensorPresenter
import com.meltanix.bedding.update.LoadingDialog
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.been.RememberInfo
import com.meltanix.pbase.been.StateResult
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper

import java.lang.ref.WeakReference

class BrandHumanConnectActivity : BaseActivity<BandHumanBodySensorPresenter>(),BandHumanBodySensorImpl {
    /**
     * Set only by checkWifi from the WifiManager's current connection info, and read only there.
     */
    private var mWifiInfo: WifiInfo? = null
    private val TAG = javaClass.simpleName
    /**
     * Kept so showProgressBar(false) can close the dialog it opened; null while no dialog is
     * shown.
     */
    private var loadDialog: LoadingDialog? = null
    override fun getRootView(): RelativeLayout {
        return findViewById(R.id.root)
    }

    override fun createPresenter(): BandHumanBodySensorPresenter {
        return BandHumanBodySensorPresenter(this)
    }

    /**
     * The SSID and BSSID fields are written only by onWifiChanged, so they stay null until it has
     * run, either after the permission grant or a tap on locationWifi.
     */
    private var mSsidBytes: ByteArray? = null
    private var mSsid: String? = null
    private var mBssid: String? = null
    private var mWifiManager: WifiManager? = null
    override fun init() {
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar)
            .setTitleColor(ContextCompat.getColor(this, R.color.white))
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.btn_pp_normal))
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setTitle("连接设备")
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setStatusBarHeight(transparentStatusBar(this))
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.icon_w_back)
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setLeftClickListener{finish()}
        clickView(findViewById<TextView>(R.id.sure)) {
            // wifiTv is filled only by onWifiChanged, so empty text means no SSID has been read
            // yet.
            val wifi: String = findViewById<TextView>(R.id.wifiTv).text.toString()
            val pwd: String = findViewById<EditText>(R.id.pwdEdt).text.toString()
            if (wifi.isEmpty()){
                toastShort("请先连接wifi,且点击切换为当前wifi")
                return@clickView
            }

            // The remember toggle lives in the view's selected state: when selected, the shown
            // SSID and the password are saved, otherwise any saved pair is cleared.
            if (findViewById<View>(R.id.remember).isSelected){
                SharepreferenceHelper.rememberWIFI(RememberInfo(wifi,pwd))
            }else{
                SharepreferenceHelper.clearRememberWIFI()
            }

            executeEsptouch()
        }
        // checkWifi dereferences this with !!, so it must be set before onWifiChanged can run; it
        // is assigned here before setRemenber registers the locationWifi click.
        mWifiManager = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
        // Below API 23 no request is made, so onRequestPermissionsResult never fires and Wi-Fi is
        // read only when locationWifi is tapped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_PERMISSION)
        }
        setRemenber()
    }
    /**
     * Restores only the password and the toggle state; the SSID always comes from the live
     * connection.
     */
    private fun setRemenber(){
        val remember = SharepreferenceHelper.getRememberWIFIInfo()
        if (remember != null){
            findViewById<EditText>(R.id.pwdEdt).setText(remember.pwd)
            findViewById<View>(R.id.remember).isSelected = true
        }else{
            findViewById<View>(R.id.remember).isSelected = false
        }
        clickView(findViewById<View>(R.id.remember)) {
            findViewById<View>(R.id.remember).isSelected = !findViewById<View>(R.id.remember).isSelected
        }
        clickView(findViewById<TextView>(R.id.locationWifi)) {
            onWifiChanged()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_PERMISSION -> {
                // Only the first result is read because a single permission is requested; an empty
                // result array means the request was interrupted and is ignored.
                if (grantResults.isEmpty()) return
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onWifiChanged()
                } else {
                    // On denial a non-cancelable dialog appears whose only button closes the
                    // activity.
                    AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("如果您禁止授权位置权限，APP将无法获取 Wi-Fi 信息。")
                        .setCancelable(false)
                        .setPositiveButton("确认") { dialog: DialogInterface?, which: Int -> finish() }
                        .show()
                }
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * Overwrites all three connection fields on every call and shows checkState's message as the
     * tip.
     */
    private fun onWifiChanged() {
        val stateResult = checkState()
        mSsid = stateResult.ssid
        mSsidBytes = stateResult.ssidBytes
        mBssid = stateResult.bssid
        var msg = stateResult.message.toString()
        if (stateResult.wifiConnected) {
            if (stateResult.is5G) {
                msg = "当前连接的是 5G Wi-Fi, 请确定您的设备是否支持。"
            }
        } else {
            // When no Wi-Fi is connected, a running provisioning task is cancelled; cancelEsptouch
            // also closes the loading dialog.
            if (mTask != null) {
                mTask!!.cancelEsptouch()
                mTask = null
            }
        }
        setTip(msg)
        findViewById<TextView>(R.id.wifiTv).text = mSsid
    }


    /**
     * msg is required when show is true because it is unwrapped with !!.
     */
    private fun showProgressBar(show: Boolean, msg: String? = null) {

        if (show) {
            loadDialog = LoadingDialog(this,msg!!)
            loadDialog?.show(80_000)
        } else {
            loadDialog?.close()
            loadDialog = null
        }
    }
    fun setTip(tip: String?) {
        findViewById<TextView>(R.id.tip).text = tip
    }

    private var mTask: EsptouchAsyncTask? = null
    /**
     * Sends the device string together with the fixed type "HUMAN_BODY_SENSOR".
     */
    fun getDeviceLR(device: String) {
        getPresenter()?.bindMac(device, "HUMAN_BODY_SENSOR")
    }

    /**
     * Wi-Fi is checked only when enable is still true after checkLocation. checkLocation only ever
     * sets enable to false, so otherwise the outcome depends on StateResult's initial enable
     * value.
     */
    protected fun checkState(): StateResult {
        val result = StateResult()
        checkLocation(result)
        if (!result.enable) {
            return result
        }
        checkWifi(result)

        return result
    }

    private fun checkLocation(result: StateResult): StateResult {
        // Location services are checked only on Android 9 and above; on older versions the result
        // is returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            var enable = false
            val locationManager = getSystemService(LocationManager::class.java)

            if (locationManager != null) {
                enable = LocationManagerCompat.isLocationEnabled(locationManager)
            }
            if (!enable) {
                result.message = "请打开 GPS 以获取 Wi-Fi 信息。"
                result.enable = false
            }
        }
        return result
    }

    private fun checkWifi(result: StateResult): StateResult {
        // Reset first so that the early return below reports a disconnected state.
        result.wifiConnected = false

        mWifiInfo = mWifiManager!!.connectionInfo
        if (!TouchNetUtil.isWifiConnected(mWifiManager)) {
            result.message = "请先连上 Wi-Fi"
            return result
        }
        val wifiSsidString: String = TouchNetUtil.getSsidString(mWifiInfo)

        // An ipAddress of 0 means WifiInfo has no IPv4 address, so the code falls back to an
        // interface IPv4 lookup and then to IPv6.
        if (mWifiInfo!!.ipAddress != 0) {
            result.address = TouchNetUtil.getAddress(mWifiInfo!!.ipAddress)
        } else {
            result.address = TouchNetUtil.getIPv4Address()
            if (result.address == null) {
                result.address = TouchNetUtil.getIPv6Address()
            }
        }

        result.wifiConnected = true
        result.message = ""
        result.is5G = TouchNetUtil.is5G(mWifiInfo!!.frequency)
        if (result.is5G) {
            result.message = "当前连接的是 5G Wi-Fi, 请确定您的设备是否支持。"
        }
        result.ssid = wifiSsidString
        // Prefers the raw SSID bytes and falls back to the SSID string encoded by Kotlin's default
        // UTF-8 toByteArray.
        result.ssidBytes = TouchNetUtil.getRawSsidBytesOrElse(mWifiInfo, wifiSsidString.toByteArray())
        result.bssid = mWifiInfo!!.bssid
        // wifiConnected is true at this point, so enable ends up true.
        result.enable = result.wifiConnected
        return result
    }

    /**
     * Prefers the raw SSID bytes saved by onWifiChanged, so SSIDs that are not valid text are sent
     * unchanged.
     */
    private fun executeEsptouch() {
        val ssid = if (mSsidBytes != null) mSsidBytes else ByteUtil.getBytesByString(mSsid)
        val pwd: String = findViewById<EditText>(R.id.pwdEdt).text.toString()
        val pwdBytes = ByteUtil.getBytesByString(pwd)
        val bssid: ByteArray = com.dorlavex.yaokansdk.esptouch.util.TouchNetUtil.parseBssid2bytes(mBssid)
        // The argument order passed to execute must match the indexes read in doInBackground:
        // ssid, bssid, password, device count, broadcast flag. The count "1" is parsed back to 1
        // and the byte 0 becomes a broadcast flag of false.
        val deviceCount = "1".toByteArray()
        val broadcast = byteArrayOf(0)
        // Any previous task is cancelled first, which also closes its dialog, so a new run does
        // not overlap an old one.
        if (mTask != null) mTask!!.cancelEsptouch()
        mTask = EsptouchAsyncTask(this)
        mTask!!.execute(ssid, bssid, pwdBytes, deviceCount, broadcast)
    }

    class EsptouchAsyncTask(var activity: BrandHumanConnectActivity) : AsyncTask<ByteArray?, IEsptouchResult?, List<IEsptouchResult>>() {
        var mActivity: WeakReference<BrandHumanConnectActivity>?
        private var mEsptouchTask: IEsptouchTask? = null
        /**
         * Guards the creation and setup of mEsptouchTask on the background thread.
         */
        private val mLock = Any()

        /**
         * cancel(true) stops AsyncTask from calling onPostExecute, so the dialog is closed here
         * instead. interrupt is skipped when the background step has not yet created the
         * underlying task.
         */
        fun cancelEsptouch() {
            cancel(true)
            val activity: BrandHumanConnectActivity? = mActivity!!.get()
            activity?.showProgressBar(false)
            mEsptouchTask?.interrupt()
        }

        /**
         * Runs on the UI thread before doInBackground and opens the loading dialog.
         */
        override fun onPreExecute() {
            val activity: BrandHumanConnectActivity? = mActivity!!.get()
            activity?.showProgressBar(true, "连接WIFI中...")
        }

        /**
         * Each intermediate result is only logged; the UI is not changed.
         */
        override fun onProgressUpdate(vararg values: IEsptouchResult?) {
            Log.d("BrandSurenConnect", values[0].toString())
        }

        override fun doInBackground(vararg params: ByteArray?): List<IEsptouchResult> {
            val activity: BrandHumanConnectActivity? = mActivity!!.get()
            val taskResultCount: Int
            synchronized(mLock) {
                val apSsid = params[0]!!
                val apBssid = params[1]!!
                val apPassword = params[2]!!
                val deviceCountData = params[3]!!
                val broadcastData = params[4]!!
                // An empty array gives -1, and "1" gives 1 expected result.
                taskResultCount = if (deviceCountData.isEmpty()) -1 else String(deviceCountData).toInt()
                val context = activity!!.applicationContext
                Log.d("doInBackground", "apSsid:$apSsid apBssid:$apBssid apPassword:$apPassword")
                mEsptouchTask = EsptouchTask(apSsid, apBssid, apPassword, context)
                mEsptouchTask!!.setPackageBroadcast(broadcastData[0].toInt() == 1)
                // Each result the task finds is published and reaches onProgressUpdate on the UI
                // thread.
                mEsptouchTask!!.setEsptouchListener { result -> publishProgress(result) }
            }
            // Blocks until the expected number of results arrives or the task stops.
            return mEsptouchTask!!.executeForResults(taskResultCount)
        }

        /**
         * mTask and the dialog are cleared before the result is checked, so no outcome leaves the
         * dialog open.
         */
        override fun onPostExecute(result: List<IEsptouchResult>?) {
            val activity: BrandHumanConnectActivity? = mActivity!!.get()
            if (activity != null) {
                activity.mTask = null
                activity.showProgressBar(false)
            }
            if (result == null || result[0] == null) {
                activity?.setTip("建立连接任务失败, 端口可能被其他程序占用")
                return
            }
            val firstResult = result[0]
            // the task was cancelled
            if (firstResult.isCancelled) {
                return
            }

            // On success the device's BSSID becomes the identifier sent for binding.
            if (firstResult.isSuc) {
                val bssid = firstResult.bssid
                Log.d("BrandSurenConnect", "bssid:$bssid")

                activity?.getDeviceLR(bssid)

            } else {
                activity?.setTip("配网失败，请重新连接")
            }
        }
        init {
            mActivity = WeakReference(activity)
        }
    }

    /**
     * Matched in onRequestPermissionsResult; any other request code is passed to super.
     */
    private val REQUEST_PERMISSION = 0x01

    /**
     * Shows a toast, then closes the activity after a 2000 ms delay.
     */
    override fun bandSuccess() {
        toastShort("绑定成功！")
        runOnUiThreadDelayed(2000){
            finish()
        }
    }

    /**
     * Keeps the activity open so the user can start provisioning again.
     */
    override fun bandFail() {
        toastShort("绑定失败！")
    }

    companion object {

        /**
         * 创建意图
         */
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, BrandHumanConnectActivity::class.java)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_brand_suren_connect
}

/*
 * Runs the Wi-Fi setup screen: the user picks a network from WifiDialog and types a password, and
 * the confirm click passes both to SmartMattressOrder.setMattressNetConfig while a loading dialog
 * shows. The result arrives as a broadcast on the CONNECT action, which
 * BandSmartAdaptBroadcastReceive forwards to mStatueChangedListeners. A message containing
 * "success" closes the loading dialog, saves the device MAC and network name under the stored BLE
 * address, and finishes the activity. A message containing "fail" shows the DisNetworkDialog,
 * whose button opens the system Wi-Fi picker. init must run before any click or broadcast, because
 * it creates the order object, the receiver and tipDialog that later code uses.
 */
package com.meltanix.bedding.beddings.ble.mpe

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Build
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.mpe.dialog.WifiDialog
import com.meltanix.bedding.main.dialog.DisNetworkDialog
import com.meltanix.bedding.update.LoadingDialog
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper

import kotlinx.android.synthetic.main.activity_band_smart_adapt_connect.*

import mirivia.cn.smartbedsdk.SmartMattressOrder

class BandSmartAdaptConnectActivity : BaseActivity<Any>() {

    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, BandSmartAdaptConnectActivity::class.java)
        }
    }

    private val TAG = this.javaClass.simpleName
    private lateinit var broadcastReceiver: BandSmartAdaptBroadcastReceive
    var dialog: LoadingDialog? = null
    private lateinit var intentFilter: IntentFilter
    private var wifipwd: String = ""
    /**
     * This is read once, when the activity object is built. If it is null, the success path saves
     * nothing.
     */
    private var bleAddress: String? = BleDataManager.getInstance().getAddress()
    private var gson: Gson = Gson()
    private var mac: String? = null
    private var smartMattressOrder: SmartMattressOrder? = null

    override fun init() {
        initSmartMattressOrder()
        // createIntent adds no "mac" extra, so a launch through it leaves this null.
        mac = intent.getStringExtra("mac")
        broadcastReceiver = BandSmartAdaptBroadcastReceive()
        // The listener is set before registering because onReceive calls it without a null check.
        broadcastReceiver.setStatusChangeListener(mStatueChangedListeners)
        intentFilter = IntentFilter()
        intentFilter.addAction("com.meltanix.smart.adapt.CONNECT")
        // From API 33 it is not exported, so only this app's broadcasts reach it; below that the
        // plain registerReceiver lets any app's reach it. It is unregistered in onDestroy.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED) else registerReceiver(broadcastReceiver, intentFilter)
        mWifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitleColor(ContextCompat.getColor(this, R.color.black))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitle("连接设备")
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setStatusBarHeight(transparentStatusBar())
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.ic_back)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftClickListener {
            finish()
        }
        clickView(sure) {
            val pwd = pwdEdt.text.toString()
            val mTvWifi = tv_wifi.text.toString()
            // Both checks return early with a toast, so nothing is sent when the network name or
            // the password is empty.
            if (mTvWifi.isEmpty()) {
                toastShort("请先选择wifi")
                return@clickView
            }
            if (pwd.isEmpty()) {
                toastShort("密码输入不能为空")
                return@clickView
            }
            wifipwd = pwd
            showProgressBar(true, "配网中,请勿离开此页面,配网过程将会持续2分钟左右，请稍等")
            // The !! relies on initSmartMattressOrder having run at the top of init.
            smartMattressOrder!!.setMattressNetConfig(tv_wifi.text.toString(), wifipwd)
        }
        // This dialog is built once and reused for every failure; its button opens the system
        // Wi-Fi picker and then dismisses the dialog.
        tipDialog = DisNetworkDialog(this, -1, titleText = "配网失败", contenttext = "密码有误,请重新连接到xsleep名字开头的热点进行配网")
            .also {
                it.setNickClickCallback {
                    val intent = Intent()
                    intent.action = WifiManager.ACTION_PICK_WIFI_NETWORK
                    startActivity(intent)
                    tipDialog.dismiss()
                }
            }
        clickView(tv_wifi) {
            showWifiList()
        }
    }

    fun showProgressBar(show: Boolean, message: String? = null) {
        if (show) {
            // Callers that pass show = true must also pass a message, or the !! throws.
            dialog = LoadingDialog(this, message!!)
            dialog?.show(120000)
        } else {
            dialog?.close()
            dialog = null
        }
    }

    private fun initSmartMattressOrder() {
        if (smartMattressOrder == null) {
            smartMattressOrder = SmartMattressOrder()
        }
    }

    override fun createPresenter(): Any? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_band_smart_adapt_connect
    }

    override fun getRootView(): RelativeLayout {
        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.let {
            it.close()
            dialog = null
        }
        tipDialog.dismiss()
        unregisterReceiver(broadcastReceiver)
    }

    /**
     * Matching is by substring, and "success" is tested first. For example, "connect success"
     * saves and finishes, "fail: timeout" shows tipDialog, and any other text is only logged.
     */
    private val mStatueChangedListeners: (String?) -> Unit = {
        it?.run { L.d("BandSmartAdaptConnect", it) }
        it?.run {
            if (contains("success")) {
                showProgressBar(false)
                bleAddress?.apply {
                    // The value is saved as a two-element JSON array, device MAC then network
                    // name, together with the BLE address.
                    val sendSuccessed = arrayListOf(mac, tv_wifi.text.toString())
                    val toJson = gson.toJson(sendSuccessed)
                    SharepreferenceHelper.rememberBandInformation(this, toJson)
                }
                finish()
            } else if (contains("fail")) {
                tipDialog.show()
                showProgressBar(false)
            }
        }
    }
    private var mWifiManager: WifiManager? = null
    private lateinit var wifiDialog: WifiDialog
    /**
     * Each call builds a new WifiDialog and reassigns wifiDialog, so mItemClickCallback dismisses
     * the latest one.
     */
    private fun showWifiList() {
        wifiDialog =
            WifiDialog(
                this,
                mItemClickCallback
            )
        wifiDialog.show()
    }
    private lateinit var tipDialog: DisNetworkDialog
    /**
     * This puts the picked name into tv_wifi, and the confirm click later sends it as the network
     * name.
     */
    private val mItemClickCallback: (String) -> Unit = {
        tv_wifi.setText(it)
        wifiDialog.dismiss()
    }
}

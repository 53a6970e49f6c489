/*
 * Collects a Wi-Fi name and password and passes them to the Yaokan SDK's soft-AP configuration for
 * a "YKK-1013" switch, showing progress while SDK messages arrive. init sets up the title bar,
 * fills in the current SSID, restores any remembered credentials and wires the confirm button.
 * Pressing confirm registers this activity as an SDK listener and then starts configuration.
 * onReceiveMsg updates or closes the shared loadDialog on the UI thread, and a successful result
 * finishes the activity. onDestroy removes the listener and closes the dialog, while onResume and
 * onPause forward to the SDK's config resume and pause.
 */
package com.meltanix.bedding.beddings.connect.connect

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.meltanix.bedding.R
import com.meltanix.bedding.update.LoadingDialog
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.been.RememberInfo
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper
import com.dorlavex.yaokansdk.callback.YaokanSDKListener
import com.dorlavex.yaokansdk.manager.Yaokan
import com.dorlavex.yaokansdk.model.SoftApConfigResult
import com.dorlavex.yaokansdk.model.YkMessage
import com.dorlavex.yaokansdk.model.e.MsgType
import kotlinx.android.synthetic.main.activity_ap_set_ssid.*

class APConnectActivity : BaseActivity<Any?>(), YaokanSDKListener {
    // Holds the dialog created by showProgressBar; it is null whenever no progress dialog is
    // shown.
    private var loadDialog: LoadingDialog? = null
    val TAG: String = javaClass.simpleName
    override fun getRootView(): RelativeLayout
        = findViewById(R.id.root)

    /**
     * 控制开关类型
     */
    private var deviceType = "YKK-1013"
    override fun getLayoutId(): Int
        = R.layout.activity_ap_set_ssid

    override fun createPresenter(): Any? = null
    override fun init() {
        val titleBar = toolbarLayout.findViewById<TitleBar>(R.id.titleBar)
        titleBar.setTitleColor(ContextCompat.getColor(this, R.color.white))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setBackgroundColor(ContextCompat.getColor( this, R.color.btn_pp_normal))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitle("连接设备")
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).statusBarHeight = transparentStatusBar(this)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.icon_w_back)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftClickListener(View.OnClickListener { finish() })
        // Assigned before any read of mWifiManager, and the field is declared further down. The
        // service is taken from the application context.
        mWifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiEdt: EditText = findViewById(R.id.wifiEdt)
        // The reported SSID comes wrapped in double quotes, so they are stripped: "\"HomeNet\""
        // becomes HomeNet.
        val wifiName: String? = mWifiManager?.connectionInfo?.ssid?.replace("\"", "")
        wifiEdt.setText(wifiName)

        // Runs after the prefill, so a remembered SSID replaces the currently connected one in the
        // field.
        setRemenber()

        clickView(findViewById<TextView>(R.id.sure)) {
            val wifiName: String = findViewById<EditText>(R.id.wifiEdt).text.toString()
            val pwdName: String = findViewById<EditText>(R.id.pwdEdt).text.toString()
            // Both the network name and the password must be non-empty before configuration
            // starts.
            if ((wifiName.isNotEmpty() && pwdName.isNotEmpty()))
            {
                // The listener is added on every press, and onDestroy removes it.
                Yaokan.instance().addSdkListener(this@APConnectActivity)
                Yaokan.instance().softApConfigSwitch(
                        this@APConnectActivity,
                        wifiName,
                        pwdName,
                        deviceType)
                // Opens a dialog with an 80-second limit, and later SDK messages change its text.
                showProgressBar(true, "连接WIFI中...")
                // The selected state of the remember toggle decides whether these credentials are
                // saved or any stored ones are cleared.
                if(findViewById<View>(R.id.remember).isSelected){
                    SharepreferenceHelper.rememberWIFI(RememberInfo(wifiName,pwdName))
                }else{
                    SharepreferenceHelper.clearRememberWIFI()
                }

            } else {
                toastShort("输入不能为空")
            }
        }

    }

    @SuppressLint("WifiManagerLeak")
    private var mWifiManager: WifiManager? = null

    private fun setRemenber() {
        val rememberWIFIInfo = SharepreferenceHelper.getRememberWIFIInfo()
        rememberWIFIInfo?.let {
            findViewById<EditText>(R.id.wifiEdt).setText(it.phone)
            findViewById<EditText>(R.id.pwdEdt).setText(it.pwd)
            findViewById<View>(R.id.remember).isSelected = true
        }?:run{
            findViewById<View>(R.id.remember).isSelected = false
        }
        // Flips the selection on each tap, and the confirm button reads that selection.
        clickView(findViewById<View>(R.id.remember)){
            findViewById<View>(R.id.remember).isSelected = !findViewById<View>(R.id.remember).isSelected
        }
        // Reloads the SSID of the current connection and clears the password field.
        clickView(findViewById<TextView>(R.id.locationWifi)){
            val wifiEdt: EditText = findViewById(R.id.wifiEdt)
            val wifiName: String? = mWifiManager?.connectionInfo?.ssid?.replace("\"", "")
            wifiEdt.setText(wifiName)
            findViewById<EditText>(R.id.pwdEdt).setText("")
        }
    }

    override fun onReceiveMsg(msgType: MsgType?, ykMessage: YkMessage?) {
        // Messages that arrive after the activity has started finishing are ignored.
        if (this.isFinishing) return
        when (msgType) {
            MsgType.SendToDevice -> runOnUiThread { loadDialog?.setTest("向设备发送信息成功") }
            MsgType.SwitchWifi -> runOnUiThread { loadDialog?.setTest("如果WI-FI未自动切换\n至:" + deviceType + "，请手动连接。") }
            MsgType.SoftApConfigStart -> runOnUiThread { loadDialog?.setTest(getString(R.string.smart_config)) }
            MsgType.WifiNotFind -> runOnUiThread {
                showProgressBar(false)
                toastShort("扫描不到设备热点")
            }
            // Any result closes the dialog first. Only a successful result shows a toast and
            // schedules finish(), so a failed one just closes the dialog.
            MsgType.SoftApConfigResult -> runOnUiThread {
                showProgressBar(false)
                val object1 = ykMessage?.data
                if (object1 is SoftApConfigResult) {
                    val result = object1
                    L.d(TAG, result.toString())
                    if (result.isResult) {
                        toastShort("联网成功！")
                        val devStr = Yaokan.instance().exportDeviceListStringFromDB()
                        L.d(TAG, devStr)
                        // The activity closes 2000 ms after success is reported.
                        runOnUiThreadDelayed(2000) { this.finish() }
                    }
                }
            }
            else -> {}
        }
    }


    override fun onResume() {
        super.onResume()
        //在onResume方法里回复监听
        Yaokan.instance().onConfigResume()
    }

    override fun onPause() {
        super.onPause()
        //在onPause方法里保存状态
        Yaokan.instance().onConfigPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        //注销监听
        Yaokan.instance().removeSdkListener(this)
        loadDialog?.let {
            // Closes the dialog before dropping the reference, so it does not stay on screen after
            // the activity is gone.
            it.close()
            loadDialog = null
        }
    }


    private fun showProgressBar(show: Boolean, message:String? = null) {
        if (show) {
            // Callers that pass show = true must also pass a message, or the !! throws.
            loadDialog = LoadingDialog(this, message!!)
            // 80 * 1000 = 80000 milliseconds.
            loadDialog!!.show(80 * 1000.toLong())
        } else {
            // When no dialog exists, only the reset to null takes place.
            if (loadDialog != null) {
                loadDialog!!.close()
            }
            loadDialog = null
        }
    }

    companion object {
        /**
         * Builds an explicit intent with no extras for starting this screen.
         */
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, APConnectActivity::class.java)
        }
    }
}

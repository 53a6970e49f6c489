/*
 * Shows a full-width dialog at the bottom of the screen that pre-fills the Wi-Fi name with the
 * SSID of the current connection. On confirm it passes the entered name and password to the
 * callback and dismisses. The WifiManager is fetched in init, so the pre-fill in show depends on
 * init having run first.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment.dialog

import android.content.Context
import android.net.wifi.WifiManager
import android.view.Gravity
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseDialog
import com.meltanix.pbase.extend.clickView

class WifiSettingDialog(var cxt: Context) : BaseDialog(false, cxt) {
    private var mWifiManager: WifiManager? = null
    private var mClickCallback: ((name: String, pwd: String)->Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.wifisetting_dialog
    }

    override fun init() {
        mWifiManager = cxt.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        findViewById<TextView>(R.id.sure).clickView {
            val name = findViewById<AppCompatEditText>(R.id.nameEdt).text.toString()
            val pwd = findViewById<AppCompatEditText>(R.id.pwdEdt).text.toString()
            // Both values are passed exactly as typed, with no check, so either can be an empty
            // string.
            mClickCallback?.invoke(name, pwd)
            dismiss()
        }
    }

    override fun show() {
        super.show()
        // Android reports a UTF-8 SSID wrapped in double quotes, so the quotes are stripped. A
        // null SSID leaves the field empty.
        findViewById<AppCompatEditText>(R.id.nameEdt).setText(mWifiManager?.connectionInfo?.ssid?.replace("\"", ""))
    }

    override fun isWindowWidthFullScreen(): Boolean {
        return true
    }

    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }

    fun setClickCallback(l: (name: String, pwd: String)->Unit){
        mClickCallback = l
    }
}

/*
 * Binds a band device to an account by phone number and password. init reads "deviceId" and
 * "leftOrRight" from the intent. The login button checks both fields and then calls the
 * presenter's bindByEquipmentId. The button stays unclickable while the request runs: loginSuccess
 * shows a toast and finishes the activity after 1.5 s, and loginFailed makes the button clickable
 * again. Other links open registration for the same device and side, or the agreement and privacy
 * pages.
 */
package com.meltanix.bedding.beddings.wifi.band

import android.content.Context
import android.content.Intent
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout

import com.meltanix.bedding.R
import com.meltanix.bedding.goBandRegister
import com.meltanix.bedding.goH5
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.transparentStatusBar
import kotlinx.android.synthetic.main.activity_band_login.*
import com.meltanix.pbase.Config

/**
 * 手环登录界面
 */
class BandLoginActivity : BaseActivity<BandLoginPresenter>(), BandLoginImpl {
    override fun getRootView(): LinearLayout = root

    /**
     * Stays -1 until init; after init it is 0 when the intent has no "leftOrRight" extra.
     */
    private var leftOrRight = -1

    override fun getLayoutId(): Int {
        return R.layout.activity_band_login;
    }

    override fun createPresenter(): BandLoginPresenter? {
        return BandLoginPresenter(this)
    }

    /**
     * 手环ID
     */
    lateinit var deviceId: String

    override fun init() {
        // A missing extra becomes the text "null" through toString().
        deviceId = intent.getStringExtra("deviceId").toString()
        leftOrRight = intent.getIntExtra("leftOrRight", 0)
        // Set before any click handler can run; the handlers only use it through a null-safe let.
        imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        transparentStatusBar()
        clickView(login) {
            //点击登录时，关闭键盘
            imm?.let {
                it.hideSoftInputFromWindow(pwdEdt.windowToken, 0);
            }
            val phone = phoneEdt.text.toString()
            val pwd = pwdEdt.text.toString()
            // Only emptiness is checked, so a value of spaces passes. Phone is checked first, so
            // at most one toast shows.
            if (phone.isEmpty()) {
                toastShort(getString(R.string.activity_phone_register_phone_tip))
                return@clickView
            }
            if (pwd.isEmpty()) {
                toastShort(getString(R.string.activity_phone_register_pwd_tip))
                return@clickView
            }
            // Blocks repeat taps until loginFailed makes the button clickable again; on success
            // the activity finishes instead.
            login.isClickable = false
            presenter?.bindByEquipmentId(deviceId,leftOrRight, phone, pwd)
        }
        clickView(tvRegister) {
            // Registration is opened with the same device id and side as the login.
            goBandRegister(deviceId,leftOrRight, true)
        }
        //查看协议和隐私
        clickView(agreement) {
            // Both links open in an H5 page after Config.url processes the address.
            goH5(Config.url("https://api.vendor.example/agreement/protocol.html"))
        }
        clickView(policy) {
            goH5(Config.url("https://api.vendor.example/agreement/privacy.html"))
        }
    }

    private var imm: InputMethodManager? = null

    override fun loginSuccess() {
        toastShort("绑定成功！")
        // The 1500 ms delay lets the toast show before the activity closes.
        runOnUiThreadDelayed(1500) {finish()}
    }

    override fun loginFailed() {
        login.isClickable = true
    }

    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, BandLoginActivity::class.java)
        }
    }
}

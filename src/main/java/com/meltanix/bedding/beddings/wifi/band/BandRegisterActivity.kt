/*
 * Registers a phone account and binds it to the device given by the launching intent's "deviceId"
 * and "leftOrRight" extras. init reads those extras and sets up the click handlers. The code
 * button asks the presenter for a code and starts a 60-second countdown that keeps the button
 * unclickable. The register button checks the three fields, disables itself and calls the
 * presenter's bind. The presenter answers through registerSuccess or registerFailed, which turn
 * the button back on. The timer is kept in a field so onDestroy can cancel it.
 */
package com.meltanix.bedding.beddings.wifi.band

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.meltanix.bedding.R
import com.meltanix.bedding.goBandLogin
import com.meltanix.bedding.goH5
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.lightStatusBar
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.Config

class BandRegisterActivity : BaseActivity<BandRegisterPresenter>(), BandRegisterImpl {
    /**
     * Set once in init; both handlers check for null before hiding the keyboard.
     */
    private var imm: InputMethodManager? = null
    /**
     * Assigned in init; when the extra is missing, toString on the null result gives the text
     * "null", so this never throws.
     */
    lateinit var deviceId: String
    override fun createPresenter(): BandRegisterPresenter {
        return BandRegisterPresenter(this)
    }
    /**
     * Stays -1 when the extra is absent, and is passed on unchanged to bind and goBandLogin.
     */
    private var leftRight = -1
    override fun init() {
        deviceId = intent.getStringExtra("deviceId").toString()
        leftRight = intent.getIntExtra("leftOrRight", -1)
        imm = this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        lightStatusBar(this)
        findViewById<View>(R.id.toolbarLayout).apply {
            findViewById<TitleBar>(R.id.titleBar).setTitle(getString(R.string.activity_register_title))
            findViewById<TitleBar>(R.id.titleBar).setStatusBarHeight(transparentStatusBar(this@BandRegisterActivity))
            findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.ic_back)
            findViewById<TitleBar>(R.id.titleBar).setLeftClickListener { finish() }
        }
        // Only an empty phone number is rejected here; the countdown starts as soon as the request
        // is issued, whatever the result.
        clickView(this, findViewById<TextView>(R.id.code)) {
            if (imm != null) {
                imm!!.hideSoftInputFromWindow(findViewById<AppCompatEditText>(R.id.phoneEdt).windowToken, 0)
            }
            val phone: String = findViewById<AppCompatEditText>(R.id.phoneEdt).text.toString()
            if (phone.isEmpty()) {
                toastShort(getString(R.string.activity_phone_register_phone_tip))
                return@clickView
            }
            presenter?.sendCode(phone)
            // Counts 60000 ms in 1000 ms steps; the label shows whole seconds left, e.g. 42900 ms
            // left / 1000 shows 42, because Long division truncates.
            countDownTimer = object : CountDownTimer(60000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Skips label updates once the activity is finishing, since a tick may still
                    // arrive then.
                    if (!this@BandRegisterActivity.isFinishing) {
                        findViewById<TextView>(R.id.code).text = getString(R.string.activity_phone_register_code_countdown, millisUntilFinished / 1000)
                        findViewById<TextView>(R.id.code).isClickable = false

                    }
                }

                // Puts back the send label, drops the timer reference and lets the button be
                // clicked again.
                override fun onFinish() {
                    findViewById<TextView>(R.id.code).setText(R.string.activity_register_code_send)
                    this@BandRegisterActivity.countDownTimer=null
                    findViewById<TextView>(R.id.code).isClickable = true

                }
            }.start()

        }
        clickView(this, findViewById<TextView>(R.id.register)) {
            if (imm != null) {
                imm!!.hideSoftInputFromWindow(findViewById<AppCompatEditText>(R.id.phoneEdt).windowToken, 0)
            }
            val phone: String = findViewById<AppCompatEditText>(R.id.phoneEdt).text.toString()
            val code: String = findViewById<AppCompatEditText>(R.id.codeEdt).text.toString()
            val pwd: String = findViewById<AppCompatEditText>(R.id.pwdEdt).text.toString()
            // Checked in this order, so only the first empty field's tip is shown.
            if (phone.isEmpty()) {
                toastShort(getString(R.string.activity_phone_register_phone_tip))
                return@clickView
            }
            if (code.isEmpty()) {
                toastShort(getString(R.string.activity_phone_register_code_tip))
                return@clickView
            }
            if (pwd.isEmpty()) {
                toastShort(getString(R.string.activity_phone_register_pwd_tip))
                return@clickView
            }
            // Blocks repeat submissions until registerSuccess or registerFailed turns the button
            // back on.
            findViewById<TextView>(R.id.register).isClickable = false
            // deviceId fills the presenter's mac parameter.
            presenter?.bind(deviceId, leftRight, phone, pwd, code)
        }
        clickView(this, findViewById<TextView>(R.id.agreement)) {
            goH5(Config.url("https://api.vendor.example/agreement/protocol.html"))
        }
        clickView(this, findViewById<TextView>(R.id.policy)) {
            goH5(Config.url("https://api.vendor.example/agreement/privacy.html"))

        }
        // Passes the same device and side on to the login screen.
        clickView(this, findViewById<TextView>(R.id.loginll)) {
            goBandLogin(deviceId, leftRight, true)
        }
    }

    /**
     * Nothing to do here, because the countdown already started on click.
     */
    override fun sendCodeSuccess() {
    }

    private var countDownTimer: CountDownTimer? = null

    override fun registerSuccess() {
        findViewById<TextView>(R.id.register).isClickable = true

        finish()
    }

    override fun registerFailed() {
        findViewById<TextView>(R.id.register).isClickable = true
    }

    companion object {
        /**
         * The intent carries no extras, so init would read deviceId as "null" and leftRight as -1.
         */
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, BandRegisterActivity::class.java)
        }
    }

    override fun getRootView(): LinearLayout{
        return findViewById<LinearLayout>(R.id.root)
    }

    /**
     * Cancelling stops the pending onTick and onFinish calls from touching views after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.let {
            countDownTimer!!.cancel()
            countDownTimer=null
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_band_register
    }
}

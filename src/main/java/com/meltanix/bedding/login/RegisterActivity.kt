/*
 * Registration screen that collects phone, verification code, password, gender, height, weight and
 * birth date, then passes them to RegisterPresenter, which answers through registerSuccess or
 * registerFailed. The code button asks the presenter to send a code and starts a 60-second
 * countdown that keeps that button blocked. The register button checks the fields in a fixed order
 * and disables itself until one of the presenter callbacks re-enables it. Gender lives only in the
 * selected flags of the man and woman views.
 */
package com.meltanix.bedding.login

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.meltanix.bedding.R
import com.meltanix.bedding.goH5
import com.meltanix.pbase.Config
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.been.UserInfo
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.getD
import com.meltanix.pbase.extend.lightStatusBar
import com.meltanix.pbase.extend.timeGetDate
import com.meltanix.pbase.extend.transparentStatusBar
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity<RegisterPresenter>(), RegisterImpl {

    // Builds an explicit intent for this screen; the caller starts it.
    companion object {
        fun createIntent(cxt: Context) = Intent(cxt, RegisterActivity::class.java)
    }

    // Countdown behind the code button, null whenever no countdown is running; both onFinish and
    // onDestroy reset it to null.
    var countDownTimer: CountDownTimer? = null

    // Set in init and used to hide the keyboard before the code and register clicks act.
    var imm: InputMethodManager? = null

    override fun createPresenter() = RegisterPresenter(this)

    override fun getLayoutId() = R.layout.activity_register

    override fun init() {


        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        lightStatusBar(this)

        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitle(getString(R.string.activity_register_title))

        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setStatusBarHeight(transparentStatusBar(this))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.ic_back)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftClickListener(View.OnClickListener { finish() })

        // Man starts selected, and each handler below sets one flag and clears the other, so
        // exactly one gender is selected.
        man.isSelected = true

        clickView(this, man) {
            man.isSelected = true
            woman.isSelected = false
        }

        clickView(this, woman) {
            man.isSelected = false
            woman.isSelected = true
        }

        clickView(this, code) {

            imm?.hideSoftInputFromWindow(phoneEdt.windowToken, 0)

            phoneEdt.text.toString().let {
                // Only emptiness is checked here; the number is sent as typed.
                if (it.isEmpty()) {
                    toastShort(getString(R.string.activity_phone_register_phone_tip))
                } else {
                    // The countdown below starts right after the request is issued, whatever the
                    // request's outcome.
                    presenter?.sendCode(it)
                    // one-minute countdown before the code can be requested again
                    countDownTimer = object : CountDownTimer(1000 * 60, 1000) {
                        // Ticks come every 1000 ms over 60000 ms and the label shows whole seconds
                        // left, e.g. 59500 ms left shows 59.
                        override fun onTick(millisUntilFinished: Long) {

                            // Skips view updates while the activity is closing.
                            if (!isFinishing) {
                                code.text = getString(R.string.activity_phone_register_code_countdown, millisUntilFinished / 1000)
                                code.isClickable = false
                            }
                        }

                        // Restores the send label and makes the button clickable again so a new
                        // code can be requested.
                        override fun onFinish() {
                            code.setText(R.string.activity_register_code_send)
                            countDownTimer = null
                            code.isClickable = true
                        }
                    }.start()
                }
            }


        }

        clickView(this, register) {

            imm?.hideSoftInputFromWindow(phoneEdt.windowToken, 0)

            // These local strings shadow the synthetic views of the same name, so inside this
            // block the names refer to text, not views.
            val phoneEdt = phoneEdt.text.toString()
            val codeEdt = codeEdt.text.toString()
            val pwdEdt = pwdEdt.text.toString()
            val heightEdt = heightEdt.text.toString()
            val weightEdt = weightEdt.text.toString()

            val yearEdt = yearEdt.text.toString()
            val monthEdt = monthEdt.text.toString()
            val dayEdt = dayEdt.text.toString()



            // Checks run in this order and only the first empty field gets a toast, e.g. empty
            // code and password reports only the code.
            if (phoneEdt.isEmpty()) {
                toastShort(getString(R.string.activity_phone_register_phone_tip))
            } else if (codeEdt.isEmpty()) {
                toastShort(getString(R.string.activity_phone_register_code_tip))
            } else if (pwdEdt.isEmpty()) {
                toastShort(getString(R.string.activity_phone_register_pwd_tip))
            } else if (heightEdt.isEmpty()) {
                toastShort(getString(R.string.activity_phone_register_height_tip))
            } else if (weightEdt.isEmpty()) {
                toastShort(getString(R.string.activity_phone_register_weight_tip))
            } else if (yearEdt.isEmpty() || monthEdt.isEmpty() || dayEdt.isEmpty()) {
                toastShort(getString(R.string.activity_phone_register_birth_tip))
            } else if (!commit.isChecked) {
                toastShort(getString(R.string.activity_phone_register_commit_tip))
            } else {
                // birthday in epoch millis, null when the date can't be parsed
                var birth: Long? = null
                "$yearEdt-$monthEdt-$dayEdt".timeGetDate()?.let { birth = it.time }

                // Blocks repeat submissions while the request is pending; registerSuccess and
                // registerFailed turn it back on.
                register.isClickable = false

                // Gender is sent as MALE or FEMALE from the man view's flag; height and weight go
                // through getD, and birth may be null.
                presenter?.register(phoneEdt, codeEdt, pwdEdt, if (man.isSelected) "MALE" else "FEMALE", heightEdt.getD(), weightEdt.getD(), birth)
            }
        }


        clickView(this, agreement) {
            // Opens the agreement page through goH5.
            goH5(Config.url("https://api.sleepapp.example/agreement/protocol.html"))
        }

        clickView(this, policy) {
            // Opens the privacy page through goH5.
            goH5(Config.url("https://api.sleepapp.example/agreement/privacy.html"))
        }

    }

    // Logs the returned user, re-enables the button and closes the screen.
    override fun registerSuccess(info: UserInfo) {

        L.d("medddsagd", info.toString())

        register.isClickable = true

        finish()
    }


    override fun registerFailed() {
        // Re-enables the button so the user can try again.
        register.isClickable = true
    }


    // Hands the layout's root LinearLayout to BaseActivity.
    override fun getRootView(): LinearLayout = root

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops onTick and onFinish from touching views after the activity is
        // destroyed.
        countDownTimer?.let {
            it.cancel()
            countDownTimer = null
        }
    }
}

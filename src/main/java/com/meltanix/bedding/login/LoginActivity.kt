/*
 * Shows the phone login screen: it pre-fills saved credentials, checks the inputs and the
 * agreement box, and then asks LoginPresenter to log in. It also reacts to the presenter's two
 * callbacks. The login button is made unclickable while a request runs, and loginFailed makes it
 * clickable again. loginSuccess saves or clears the remembered credentials according to the
 * remember toggle, stores the user and then opens the main screen. The remember state is kept in
 * the view's selected flag, not in a checked state.
 */
package com.meltanix.bedding.login

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.meltanix.bedding.R
import com.meltanix.bedding.goAgreement
import com.meltanix.bedding.goForgetPwd
import com.meltanix.bedding.goMain
import com.meltanix.bedding.goRegister
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.been.RememberInfo
import com.meltanix.pbase.been.UserInfo
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.getIPAddress
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.local.LocalDataManager
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper

class LoginActivity() : BaseActivity<LoginPresenter>(), com.meltanix.bedding.login.LoginImpl {
    companion object {
        /**
         * Builds a plain intent with no extras, so init takes its starting values from shared
         * preferences only.
         */
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, LoginActivity::class.java)
        }
    }
    /**
     * Fetched in init and used only to hide the keyboard when login is tapped.
     */
    private var imm: InputMethodManager? = null
    override fun createPresenter(): com.meltanix.bedding.login.LoginPresenter {
        return com.meltanix.bedding.login.LoginPresenter(this)
    }

    override fun getRootView(): LinearLayout {
        return findViewById(R.id.root)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun init() {
        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        transparentStatusBar()
        // When remembered credentials exist, both fields are filled and the remember toggle starts
        // selected; otherwise it starts unselected.
        SharepreferenceHelper.getRememberInfo()?.let {
            findViewById<AppCompatEditText>(R.id.phoneEdt).setText(it.phone)
            findViewById<AppCompatEditText>(R.id.pwdEdt).setText(it.pwd)
            findViewById<View>(R.id.remember).isSelected = true
        } ?: kotlin.run {
            findViewById<View>(R.id.remember).isSelected = false
        }
        // Each tap flips the selected flag, and loginSuccess reads this flag to decide whether to
        // save or clear the credentials.
        clickView(findViewById<View>(R.id.remember)) {
            findViewById<View>(R.id.remember).isSelected = !findViewById<View>(R.id.remember).isSelected
        }
        clickView(findViewById<TextView>(R.id.login)) {
            imm?.hideSoftInputFromWindow(findViewById<AppCompatEditText>(R.id.pwdEdt).windowToken, 0)
            val phone = findViewById<AppCompatEditText>(R.id.phoneEdt).text.toString()
            val pwd = findViewById<AppCompatEditText>(R.id.pwdEdt).text.toString()
            // Checks run in the order phone, password, agreement; the first one that fails shows
            // its toast and returns, so no request is sent.
            if (phone.isEmpty()) {
                toastShort(getString(R.string.activity_phone_register_phone_tip))
                return@clickView
            }
            if (pwd.isEmpty()) {
                toastShort(getString(R.string.activity_phone_register_pwd_tip))
                return@clickView
            }
            if (!findViewById<CheckBox>(R.id.commit).isChecked) {
                toastShort(getString(R.string.activity_phone_register_commit_tip))
                return@clickView
            }
            // Made unclickable before the request so further taps cannot start a second login;
            // only loginFailed turns it back on.
            findViewById<TextView>(R.id.login).isClickable = false
            presenter?.loginWithPhone(phone,pwd)
        }
        clickView(findViewById<TextView>(R.id.tvForget)) {
            goForgetPwd()
        }
        clickView(findViewById<TextView>(R.id.tvRegister)) {
            goRegister()
        }
        clickView(findViewById<TextView>(R.id.agreement)) {
            // Both links open the same agreement screen, told apart only by this string argument.
            goAgreement("Agreement")
        }
        clickView(findViewById<TextView>(R.id.policy)) {
            goAgreement("Privacy")
        }
        getIPAddress(this)?.let { L.d("fdsafasfdaf",it) }
    }



    override fun loginSuccess(info: UserInfo) {
        // The credentials saved are read from the fields when success arrives, not taken from the
        // values that were sent.
        if(findViewById<View>(R.id.remember).isSelected) {
            SharepreferenceHelper.rememberCount(RememberInfo(findViewById<AppCompatEditText>(R.id.phoneEdt).text.toString(),findViewById<AppCompatEditText>(R.id.pwdEdt).text.toString()))
        }else{
            SharepreferenceHelper.clearRemember()
        }
        // The user is stored before goMain(true) is called.
        LocalDataManager.setCurrentUserWithLogin(info)
        goMain(true)
    }

    override fun loginFailed() {
        // Lets the user tap login again after a rejected or failed request.
        findViewById<TextView>(R.id.login).isClickable = true
    }


}

/*
 * Password reset screen. The user enters a phone number, asks for a verification code, then
 * submits the number, the code and a new password. Both buttons hide the keyboard and check their
 * fields before calling ForgetPwdPresenter. The code button then starts a 60-second countdown that
 * keeps it disabled until the countdown ends. The presenter reports the reset outcome through
 * rePasswordSuccess or rePasswordFailed; both re-enable the submit button.
 */
package com.meltanix.bedding.login

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout

import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.lightStatusBar
import com.meltanix.pbase.extend.transparentStatusBar
import kotlinx.android.synthetic.main.activity_forgetpwd.*

class ForgetPwdActivity : BaseActivity<ForgetPwdPresenter>(),
    ForgetPwdImpl {

    // Looked up in init and used only to hide the soft keyboard before each button's checks.
    private var imm: InputMethodManager? = null

    public override fun createPresenter(): ForgetPwdPresenter =
        ForgetPwdPresenter(this)

    public override fun getLayoutId(): Int = R.layout.activity_forgetpwd

    override fun getRootView(): LinearLayout = root

    // Holds the running countdown so onDestroy can cancel it. It is null when no countdown is
    // active.
    private var countDownTimer: CountDownTimer? = null

    public override fun init() {


        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        this.lightStatusBar()

        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).let {
            it.setTitle(getString(R.string.activity_forgetpwd_phone_title))
            it.setStatusBarHeight(this.transparentStatusBar())
            it.setLeftImageResource(R.drawable.ic_back)
            it.setLeftClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })
        }


        // Sends a verification code to the entered phone. The countdown starts right after the
        // request is made, whatever the reply is.
        code.clickView {

            imm?.let { input ->

                input.hideSoftInputFromWindow(phoneEdt.windowToken, 0) //隐藏键盘
            }


            val phone = phoneEdt.text.toString()

            // Only emptiness is checked; any non-empty text is sent as the phone number.
            if (phone.isEmpty()) {
                toastShort(getString(R.string.activity_phone_register_phone_tip))
                return@clickView
            }

            presenter?.sendCode(
                phone

            )
            //总共60秒，每1秒触发一次onTick,触发onTick的时候更新Text显示。
            countDownTimer = object : CountDownTimer(60000, 1000) {
                // The label shows whole seconds left. For example, 59500 ms left gives 59500 /
                // 1000 = 59.
                override fun onTick(millisUntilFinished: Long) {
                    if (this@ForgetPwdActivity.isFinishing) {//界面关闭后倒计时仍在继续，此时不再更新控件
                        return
                    }
                    code.text =
                        this@ForgetPwdActivity.getString(
                            R.string.activity_phone_register_code_countdown,
                            millisUntilFinished / 1000
                        )

                    // 在倒计时期间让按钮无法响应点击事件
                    code.isClickable = false
                }

                //倒计时完成时被调用
                override fun onFinish() {
                    // Restores the send label and clickability, so the user can request another
                    // code.
                    code.setText(R.string.activity_register_code_send)
                    countDownTimer = null//记得给置空
                    code.isClickable = true //能够响应点击事件
                }
            }.start()
        }

        // Inside this block, the local code string shadows the code button view.
        reSet.clickView {

            imm?.let { input ->

                input.hideSoftInputFromWindow(phoneEdt.windowToken, 0) //隐藏键盘
            }

            val phone = phoneEdt.text.toString()
            val code = codeEdt.text.toString()
            val pwd = pwdEdt.text.toString()

            // Fields are checked in order: phone, then code, then password. Only the first empty
            // one is reported.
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
            // Disabled until the presenter calls back, so a second tap cannot send a duplicate
            // request.
            reSet.isClickable = false

            presenter?.rePassword(
                phone,
                code,
                pwd
            )

        }
    }

    // The boolean from the server is not read; any reply that reaches here closes the screen.
    override fun rePasswordSuccess(info: Boolean) {
        reSet.isClickable = true
        finish()
    }

    // Keeps the screen open with its fields as they are, so the user can retry.
    override fun rePasswordFailed() {
        reSet.isClickable = true

    }

    // Cancels an unfinished countdown, so its ticks stop once the screen is gone.
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.let {
            it.cancel()
            countDownTimer = null
        }
    }

    companion object {


        fun createIntent(cxt: Context): Intent = Intent(cxt, ForgetPwdActivity::class.java)

    }
}

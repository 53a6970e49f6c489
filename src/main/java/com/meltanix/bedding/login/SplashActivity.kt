/*
 * Runs the launch screen and decides where the user goes next. initView builds the
 * PermissionTipDialog and maps its callback codes to actions. initData then reads the stored
 * first-enter flag and either shows that dialog or proceeds at once. Proceeding starts the
 * application's other SDKs and, after a delay, opens the main screen if local user info exists, or
 * the login screen otherwise. initView must run before initData, because showTip does nothing
 * while mTipDialog is still null.
 */
package com.meltanix.bedding.login

import android.content.Intent
import android.widget.LinearLayout
import com.meltanix.bedding.MyApplication
import com.meltanix.bedding.R
import com.meltanix.bedding.goAgreement
import com.meltanix.bedding.goLogin
import com.meltanix.bedding.goMain
import com.meltanix.bedding.login.dialog.PermissionTipDialog
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.local.LocalDataManager
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper

class SplashActivity : BaseActivity<Any>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun getRootView(): LinearLayout {
        return findViewById(R.id.root)
    }

    override fun createPresenter(): Any? {
        return null
    }

    private var mTipDialog: PermissionTipDialog? = null

    override fun init() {
        initView()
        initData()
    }

    fun initView() {
        val intent = intent
        // A launcher MAIN intent arriving at a non-root activity means the app's task already
        // exists underneath, so this copy finishes instead of repeating the splash flow.
        if (!isTaskRoot && intent != null) {
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action != null && intent.action.equals(Intent.ACTION_MAIN)) {
                finish()
                return
            }
        }
        setTheme(R.style.AppTheme)
        transparentStatusBar()
        mTipDialog = PermissionTipDialog(this)
        // The codes mirror PermissionTipDialog: 0 and 1 come from its two link spans and leave the
        // dialog open, 2 comes from confirm and 3 from cancel.
        mTipDialog?.setClickCallback { wihch ->
            when (wihch) {
                0 -> goAgreement("Agreement")
                1 -> goAgreement("Privacy")
                2 -> {
                    // Recording acceptance before proceeding makes initData skip the tip on later
                    // launches.
                    SharepreferenceHelper.setFirstEnterApp()
                    goActivity()
                }
                3 -> finish()
            }
        }
    }

    fun initData() {
        isFirstEnterApp = SharepreferenceHelper.getFirstEnterApp()
        // A null or false stored value both show the tip; only an explicit true skips it.
        if (isFirstEnterApp != true) {
            showTip()
        } else {
            goActivity()
        }
    }

    /**
     * Assigned only in initData; the default is overwritten before it is read.
     */
    private var isFirstEnterApp: Boolean? = false

    private fun showTip() {
        if (mTipDialog != null) {
            if (!mTipDialog!!.isShowing) {
                mTipDialog?.show()
            }
        }
    }

    private fun goActivity() {
        (application as MyApplication).initOtherSdk()
        // The 1500 ms delay is posted on the root view, so the splash stays visible for that long
        // before the next screen opens.
        findViewById<LinearLayout>(R.id.root).postDelayed({
            LocalDataManager.isLocalHasUserInfo().apply {
                if (this) {
                    LocalDataManager.setCurrentUserWithLocal()
                    this@SplashActivity.goMain(true)
                } else
                    this@SplashActivity.goLogin(true)
            }
        }, 1500)
    }

}

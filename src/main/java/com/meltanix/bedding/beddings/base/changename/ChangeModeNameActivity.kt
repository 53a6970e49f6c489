/*
 * Opens a screen with no presenter and an empty init that only shows the activity_changemode
 * layout, with the view whose id is root as its root. createIntent builds the intent that starts
 * it.
 */
package com.meltanix.bedding.beddings.base.changename

import android.content.Context
import android.content.Intent
import android.widget.LinearLayout
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseActivity

class ChangeModeNameActivity : BaseActivity<Any>() {

    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, ChangeModeNameActivity::class.java)
        }
    }


    override fun createPresenter(): Any? = null

    override fun getLayoutId() = R.layout.activity_changemode

    override fun init() {

    }

    override fun getRootView(): LinearLayout = findViewById(R.id.root)

}

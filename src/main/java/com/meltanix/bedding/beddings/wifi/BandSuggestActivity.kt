/*
 * Shows a screen with a title and body text taken from the intent extras "title" and "content",
 * under a white-titled toolbar whose back icon finishes the activity. createIntent builds an
 * intent without those extras, so callers add them themselves.
 */
package com.meltanix.bedding.beddings.wifi

import android.content.Context
import android.content.Intent
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.extend.transparentStatusBar
import kotlinx.android.synthetic.main.activity_band_suggest.*

class BandSuggestActivity : BaseActivity<Any>() {
    override fun createPresenter(): Any? {
        return null
    }

    override fun getRootView(): LinearLayout = root

    override fun getLayoutId(): Int {
        return R.layout.activity_band_suggest;
    }


    override fun init() {
        // Each line looks the title bar up again inside the toolbar layout and then sets one
        // property: text colour, background, title, status bar height, back icon and back action.
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).titleColor = ContextCompat.getColor(this, R.color.white)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.btn_pp_normal
            )
        )
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).title = getString(R.string.band_report_info_sleep_sug)
        // The value returned by transparentStatusBar() is handed to the title bar as its
        // statusBarHeight.
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).statusBarHeight = transparentStatusBar()
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.icon_w_back)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftClickListener {
            finish()
        }
        // A missing extra gives null here, and setting null on a TextView leaves it empty.
        val title = intent.getStringExtra("title")
        val content = intent.getStringExtra("content")
        titleTv.text = title
        contentTv.text = content
    }

    companion object {
        /**
         * No extras are added here, so the title and content must be put on the returned intent.
         */
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, BandSuggestActivity::class.java)
        }
    }
}

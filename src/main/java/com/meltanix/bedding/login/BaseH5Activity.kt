/*
 * Shows a web page inside the app and mirrors the page's title in the top bar. init styles the
 * title bar and builds an AgentWeb view in webContainer that loads the "url" extra. It then swaps
 * in a chrome client that copies each received page title into the bar. The activity's pause,
 * resume and destroy callbacks are passed on to that same web instance, so init must run before
 * any of them.
 */
package com.meltanix.bedding.login

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.extend.transparentStatusBar
import kotlinx.android.synthetic.main.activity_baseh5.*

class BaseH5Activity : BaseActivity<Any>() {
    override fun createPresenter(): Any? = null

    override fun getLayoutId(): Int = R.layout.activity_baseh5

    override fun getRootView(): LinearLayout = root

    // Assigned once in init; every lifecycle override below reads it, so none of them may run
    // before init has finished.
    private lateinit var mAgentWeb: AgentWeb


    override fun init() {

        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).let {
            it.setTitleColor(ContextCompat.getColor(this, R.color.white))
            it.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.btn_pp_normal
                )
            )
            it.setStatusBarHeight(this.transparentStatusBar())
            it.setLeftImageResource(R.drawable.icon_w_back)
            it.setLeftClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })
        }
        // May be null when the caller sets no "url" extra; it is passed to go unchanged.
        val url: String? = intent.getStringExtra("url")

        // The -1, -1 layout params are MATCH_PARENT in both directions, so the web view fills
        // webContainer. A green progress bar 2 units high runs along the top while pages load.
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(webContainer, LinearLayout.LayoutParams(-1, -1))
            .useDefaultIndicator(Color.GREEN, 2)
            .createAgentWeb()
            .ready()
            .go(url)
        // Set after go(url) has started the first load, so this client handles callbacks from then
        // on.
        mAgentWeb.webCreator.webView.webChromeClient = object : WebChromeClient() {

            override fun onReceivedTitle(view: WebView?, title: String?) {
                // A null title leaves the current title bar text as it is.
                title?.let {
                    toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitle(title)
                }
                super.onReceivedTitle(view, title)
            }
        }
    }

    // Forwards each lifecycle step to the web view so its page pauses, resumes and is torn down
    // along with the screen.
    override fun onDestroy() {
        super.onDestroy()
        mAgentWeb.webLifeCycle.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        mAgentWeb.webLifeCycle.onPause()
    }

    override fun onResume() {
        super.onResume()
        mAgentWeb.webLifeCycle.onResume()
    }

    companion object {


        fun createIntent(cxt: Context): Intent = Intent(cxt, BaseH5Activity::class.java)

    }
}

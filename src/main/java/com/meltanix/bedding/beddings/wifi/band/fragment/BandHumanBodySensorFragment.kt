/*
 * Shows a web page for the hosting activity's user and device inside webContainer using AgentWeb,
 * with no loading indicator. init builds the page address from two ids read off the activity and
 * creates the AgentWeb. The pause, resume and destroy callbacks pass the fragment lifecycle on to
 * its web view.
 */
package com.meltanix.bedding.beddings.wifi.band.fragment

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.wifi.band.BandHumanBodySensorActivity
import com.meltanix.pbase.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_band_report.*
import com.meltanix.pbase.Config

class BandHumanBodySensorFragment : BaseFragment<Any>() {
    private var lastTime: String? = null

    companion object {
        fun create(): BandHumanBodySensorFragment {
            return BandHumanBodySensorFragment()
        }
    }

    private lateinit var mAgentWeb: AgentWeb

    override fun init() {
        // The host must be BandHumanBodySensorActivity, or this cast throws.
        val id = (activity as BandHumanBodySensorActivity).id
        val deviceCiphertextId = (activity as BandHumanBodySensorActivity).deviceCiphertextId
        // Both ids are inserted into the query string, and Config.url receives the complete
        // address.
        var strUrl = Config.url("https://api.vendor.example/heatmap/heatmap.html?uid=${id}&deviceId=$deviceCiphertextId")

        val string = StringBuilder(strUrl)

        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                webContainer,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            .closeIndicator()
            .createAgentWeb()
            .ready()
            .go(string.toString())

        mAgentWeb.urlLoader?.loadUrl(string.toString())

        mAgentWeb.webCreator.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
            }
        }
        mAgentWeb.clearWebCache()
    }

    /**
     * mAgentWeb is lateinit, so these lifecycle calls rely on init having run first.
     */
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

    override fun createPresenter(): Any? = null

    override fun getLayoutId(): Int = R.layout.fragment_band_report
}

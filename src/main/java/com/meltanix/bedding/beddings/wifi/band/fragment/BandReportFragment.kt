/*
 * Shows a daily report web page for the BandV1Activity's id inside webContainer, optionally opened
 * at a chosen date. setReportTime picks that date from the left and right sleep times of a
 * WsReportTime and stores it in lastTime. It then runs init again, which builds the address, sets
 * a locale cookie and loads the page with a progress bar. The lifecycle overrides forward pause,
 * resume and destroy to the current AgentWeb.
 */
package com.meltanix.bedding.beddings.wifi.band.fragment

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import com.just.agentweb.AgentWeb
import com.just.agentweb.AgentWebConfig
import com.just.agentweb.WebChromeClient
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.wifi.band.BandV1Activity
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.extend.compareDate
import com.meltanix.pbase.socket.WsReportTime
import kotlinx.android.synthetic.main.fragment_band_report.*
import com.meltanix.pbase.Config

class BandReportFragment : BaseFragment<Any>() {


    companion object {
        fun create(): BandReportFragment {
            return BandReportFragment()
        }
    }

    private lateinit var mAgentWeb: AgentWeb
    /**
     * Null until setReportTime picks a date; once set, every later init appends it to the address.
     */
    private var lastTime: String? = null

    override fun init() {
        val id = (activity as BandV1Activity).id
        val string = StringBuilder(Config.url("http://hybrid.vendor.example//#/report/day/${id}"))
        // With no date the address ends at the id; with one, the date is added as a further path
        // segment.
        if (lastTime != null) {
            string.append("/$lastTime")
            L.d("lastTime:", lastTime!!)
        }
        // The page of a date that arrives later takes the place of the one shown.
        webContainer.removeAllViews()
        // The cookie is set before the page is created, so the first request already carries it.
        AgentWebConfig.syncCookie(Config.url("http://hybrid.vendor.example"), "locale=cn")

        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                webContainer,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            /*使用默认进度条*/
            .useDefaultIndicator(0xFF00FF00.toInt(), 2)
            .createAgentWeb()
            .ready()
            .go(string.toString())

        mAgentWeb.webCreator.webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
            }
        }
    }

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

    //设置上次的时间
    fun setReportTime(timeData: WsReportTime) {
        val leftSleepDataTime = timeData.leftSleepDataTime
        val rightSleepDataTime = timeData.rightSleepDataTime

        // 不管
        if (leftSleepDataTime.isNullOrEmpty() && rightSleepDataTime.isNullOrEmpty()) return

        // 都有，选择最新的
        if (!leftSleepDataTime.isNullOrEmpty() && !rightSleepDataTime.isNullOrEmpty()) {
            lastTime =
                if (compareDate(leftSleepDataTime, rightSleepDataTime)) {
                    leftSleepDataTime
                } else rightSleepDataTime
            init()
            return
        }

        // 只有左边时间
        if (!leftSleepDataTime.isNullOrEmpty()) {
            lastTime = leftSleepDataTime
        }
        // 只有右边时间
        if (!rightSleepDataTime.isNullOrEmpty()) {
            lastTime = rightSleepDataTime
        }
        // init builds a new AgentWeb in place of the shown one each time a date arrives, rather
        // than just loading a new address.
        init()
    }

    override fun createPresenter(): Any? = null

    override fun getLayoutId(): Int = R.layout.fragment_band_report
}

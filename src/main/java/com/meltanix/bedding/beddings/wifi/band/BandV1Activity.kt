/*
 * Shows a band device on three tabs (report, monitoring, settings) and feeds them live data from a
 * WebSocket service. init builds the fragments and pager, stores the device id from the intent in
 * MainSocketService's shared static mac and type, binds the service and registers listeners on the
 * SwDataManager singleton, each forwarding one message type to its fragment. Once connected, it
 * sends a bind request and, 500 ms later, a version request. onDestroy undoes each step: it sends
 * unbind, clears mac and type, removes every listener and unbinds the service.
 */
package com.meltanix.bedding.beddings.wifi.band

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.IBinder
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.smartbed.fragment.adapter.SquarePagerAdapter
import com.meltanix.bedding.beddings.wifi.band.fragment.BandReportFragment
import com.meltanix.bedding.beddings.wifi.band.fragment.BandV1InfoFragment
import com.meltanix.bedding.beddings.wifi.band.fragment.BandV1SettingFragment
import com.meltanix.bedding.main.widget.ColorFlipPagerTitleView
import com.meltanix.bedding.update.LoadingDialog
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.f
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.socket.IWsBinder
import com.meltanix.pbase.socket.SwDataManager
import com.meltanix.pbase.socket.WsBanOnLine
import com.meltanix.pbase.socket.WsPool
import com.meltanix.pbase.socket.WsRealTimeInfo
import com.meltanix.pbase.socket.WsReportTime
import com.meltanix.pbase.socket.WsUpdatnfo
import com.meltanix.pbase.socket.WsVersionInfo
import com.meltanix.pbase.socket.base.MainSocketService

import kotlinx.android.synthetic.main.activity_band.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class BandV1Activity : BaseActivity<Any>() {

    /**
     * Kept so that showProgressBar(false) or onDestroy can close the same dialog that was shown.
     */
    var dialog: LoadingDialog? = null
    var mSBinder: IWsBinder? = null

    /**
     * Filled from the "id" extra through a string template, so a missing extra becomes the text
     * "null" rather than a Kotlin null.
     */
    var id = "0"

    private val mSConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The bind message reads MainSocketService.mac, which init sets before calling
            // bindService, so that assignment must stay ahead of the bind.
            mSBinder = service as IWsBinder?
            mSBinder?.sendWsMessage(WsPool.bindMac(MainSocketService.mac, "realtime"))
            // The version request goes out 500 ms after the bind message rather than together with
            // it.
            runOnUiThreadDelayed(500) {
                mSBinder?.sendWsMessage(WsPool.getVersionInfo(MainSocketService.mac))
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    /**
     * These lateinit fragments are created in init before initPage and before any listener is
     * registered, because both the pager and the listeners touch them.
     */
    private lateinit var bandInfoFragment : BandV1InfoFragment

    private lateinit var bandReportFragment : BandReportFragment

    private lateinit var bandSettingFragment : BandV1SettingFragment


    private var mDataLeftChangedListeners : (info:WsRealTimeInfo)->Unit = {
        bandInfoFragment.setLeftData(it)
    }

    private var mDataRightChangedListeners : (info:WsRealTimeInfo)->Unit = {
        bandInfoFragment.setRightData(it)
    }

    private var mVersionListeners : (info:WsVersionInfo)->Unit = {
        bandSettingFragment.setVersion(it)
    }

    /**
     * Closes the progress dialog once the reported offset equals the total length. For example,
     * length 2048 and offset 2048 close it, while offset 1024 leaves it open.
     */
    private var mUpdateListeners :(info:WsUpdatnfo)->Unit = {
        if (it.length == it.offset){
            showProgressBar(false)
        }
    }

    /**
     * A status message carries a list of devices; only entries whose deviceId matches the current
     * mac update this screen.
     */
    private var mOnlineStatueListeners:(it:WsBanOnLine) ->Unit = {
        it.data.forEach {
            if (MainSocketService.mac == it.deviceId){
                bandInfoFragment.setOnlineTye(it.status)
            }
        }
    }

    private var mReportTimeListeners : (it:WsReportTime)->Unit = {
        bandReportFragment.setReportTime(it)
    }

    override fun init() {
        val statusBarHeight = transparentStatusBar()
        flTop.setPadding(0, statusBarHeight, 0, dp2px(4))

        bandReportFragment = BandReportFragment.create()
        bandInfoFragment = BandV1InfoFragment.create()
        bandSettingFragment = BandV1SettingFragment.create()
        initPage()

        clickView(flBack) { finish() }
        // The mac and type are static on MainSocketService, so they are shared with the service
        // and are reset in onDestroy.
        MainSocketService.mac = "${intent.getStringExtra("deviceCiphertextId")}"
        MainSocketService.type = "realtime"
        id = "${intent.getStringExtra("id")}"
        bindService(MainSocketService.createIntent(this), mSConnection, Context.BIND_AUTO_CREATE)
        // Each listener is held in a property so that onDestroy can pass the same lambda instance
        // back to the matching remove call.
        SwDataManager.getInstance().addDataLeftChangedListener(mDataLeftChangedListeners)
        SwDataManager.getInstance().addDataRightChangedListener(mDataRightChangedListeners)
        SwDataManager.getInstance().addOnLineStatueListener(mOnlineStatueListeners)
        SwDataManager.getInstance().addVersionListener(mVersionListeners)
        SwDataManager.getInstance().addUpdateListener(mUpdateListeners)
        SwDataManager.getInstance().addBandReportTimeChangedListener(mReportTimeListeners)
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.close()
        dialog = null
        // The unbind message is sent before mac is cleared, because it reads mac. If the service
        // never connected, mSBinder is null and nothing is sent.
        mSBinder?.sendWsMessage(WsPool.unBindMac(MainSocketService.mac, "realtime"))
        MainSocketService.mac = ""
        MainSocketService.type = ""
        SwDataManager.getInstance().removeDataLeftChangedListener(mDataLeftChangedListeners)
        SwDataManager.getInstance().removeDataRightChangedListener(mDataRightChangedListeners)
        SwDataManager.getInstance().removeOnLineStatueListener(mOnlineStatueListeners)
        SwDataManager.getInstance().removeVersionListener(mVersionListeners)
        SwDataManager.getInstance().removeUpdateListener(mUpdateListeners)
        SwDataManager.getInstance().removeBandReportTimeChangedListener(mReportTimeListeners)
        // The service is unbound last, after the unbind message has been handed to the binder.
        unbindService(mSConnection)

    }

    private fun initPage(){
        val titles = arrayOf(
            getString(R.string.band_report_title_report),
            getString(R.string.band_report_title_monitoring),
            getString(R.string.band_report_title_setting))
        // The page order is report (0), monitoring (1) and settings (2). onPageSelected depends on
        // monitoring staying at index 1.
        viewPager.adapter = SquarePagerAdapter(supportFragmentManager, arrayOf<Fragment>(bandReportFragment,bandInfoFragment,bandSettingFragment),titles )
        // With three pages, a limit of 3 keeps every fragment alive, so a page that is not visible
        // still receives data from its listener.
        viewPager.offscreenPageLimit = 3
        val mCommonNavigator = CommonNavigator(this)
        // Sets where, across the width, the selected title settles when the tab strip scrolls.
        mCommonNavigator.scrollPivotX = 0.65f
        mCommonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount() = titles.size

            override fun getTitleView(context: Context?, index: Int): ColorFlipPagerTitleView
                = ColorFlipPagerTitleView(this@BandV1Activity).apply {
                    text = titles[index]
                    textSize = 15f
                    normalColor = ContextCompat.getColor(this@BandV1Activity, R.color.white_text_color)
                    selectedColor = ContextCompat.getColor(this@BandV1Activity, R.color.blue_text_color)
                    setOnClickListener {
                        // Tapping a title switches the pager to that title's index, and the titles
                        // array shares the pager's order.
                        viewPager.currentItem = index
                    }
                }

            override fun getIndicator(context: Context?): LinePagerIndicator = LinePagerIndicator(this@BandV1Activity).apply {
                // With MODE_EXACTLY the underline is drawn at the fixed 15 dp lineWidth rather
                // than the title's width.
                mode = LinePagerIndicator.MODE_EXACTLY
                lineHeight = dp2px(2).f
                lineWidth = dp2px(15).f
                roundRadius = dp2px(1).f
                startInterpolator = AccelerateInterpolator()
                endInterpolator = DecelerateInterpolator()
                setColors(ContextCompat.getColor(this@BandV1Activity, R.color.blue_text_color))
            }
        }
        tabLayout.navigator = mCommonNavigator
        val titleContainer = mCommonNavigator.titleContainer
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        // A ColorDrawable created with no color is transparent, so the divider only adds 25 dp of
        // empty space between titles.
        titleContainer.dividerDrawable = object : ColorDrawable() {
            override fun getIntrinsicWidth() = UIUtil.dip2px(this@BandV1Activity, 25.0)
        }
        // Links the indicator to the pager so that swipes move the underline and update the
        // selected title colors.
        ViewPagerHelper.bind(tabLayout, viewPager)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                if (position == 1){
                    // Each time the monitoring page is selected, the monitoring fragment's
                    // initBack is called.
                    bandInfoFragment.initBack()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    override fun getRootView(): RelativeLayout = root

    override fun getLayoutId(): Int
        = R.layout.activity_band

    override fun createPresenter(): Any? = null

    // Skips the default state saving, so fragments are not restored from saved state.
    override fun onSaveInstanceState(outState: Bundle) {
    }

    fun showProgressBar(show: Boolean, message: String? = null) {
        if (show) {
            // When show is true, message must be non-null, because the !! throws on null. The
            // dialog is shown with a 60000 ms duration.
            dialog = LoadingDialog(this, message!!)
            dialog?.show(60000L)
        } else {
            // Hiding when no dialog is showing does nothing because of the safe call.
            dialog?.close()
            dialog = null
        }
    }

    companion object {
        /**
         * The intent carries no extras, so the caller has to add "deviceCiphertextId" and "id",
         * which init reads.
         */
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, BandV1Activity::class.java)
        }
    }
}

/*
 * Hosts one BandHumanBodySensorFragment in a ViewPager for a device named by intent extras. init
 * reads "deviceCiphertextId" and "id", creates the fragment and only then calls initPage, which
 * needs that fragment to build the adapter. When the activity is destroyed, it closes any loading
 * dialog and clears the mac and type fields shared on MainSocketService.
 */
package com.meltanix.bedding.beddings.wifi.band

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.smartbed.fragment.adapter.SquarePagerAdapter
import com.meltanix.bedding.beddings.wifi.band.fragment.BandHumanBodySensorFragment
import com.meltanix.bedding.update.LoadingDialog
import com.meltanix.bedding.yaokanui.widget.WaterMarkView
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.socket.base.MainSocketService
import kotlinx.android.synthetic.main.activity_human_body_sensor.*

class BandHumanBodySensorActivity : BaseActivity<Any>() {

    // Assigned in init before initPage reads it; reading it earlier would throw.
    private lateinit var bandHumanBodySensorFragment: BandHumanBodySensorFragment

    // Closed and set back to null in onDestroy.
    var dialog: LoadingDialog? = null

    private var wm: WaterMarkView? = null

    // Starts as "0" but is overwritten in init.
    var id: String = "0"

    var deviceCiphertextId: String = "0"

    override fun createPresenter(): Any? {
        return null
    }

    override fun getRootView(): RelativeLayout = root

    override fun getLayoutId(): Int {
        return R.layout.activity_human_body_sensor;
    }


    override fun init() {
        // toString() on a null extra gives the text "null", not the "0" default.
        deviceCiphertextId = intent.getStringExtra("deviceCiphertextId").toString()
        id = intent.getStringExtra("id").toString()
        bandHumanBodySensorFragment = BandHumanBodySensorFragment.create()
        initPage()
    }


    // Empty and with no super call, so nothing is written to the bundle, including the fragment
    // manager's state.
    override fun onSaveInstanceState(outState: Bundle) {
    }


    override fun onDestroy() {
        super.onDestroy()
        if (dialog != null) {
            dialog?.close()
            dialog = null
        }
        // These fields live on the service's companion and outlive this screen, so they are reset
        // to empty strings here.
        MainSocketService.mac = ""
        MainSocketService.type = ""
    }

    private fun initPage() {
        // Three tab titles are built from resources, while the pager is given a single fragment.
        val tabTitle = arrayOf(
            getString(R.string.band_report_title_report),
            getString(R.string.band_report_title_monitoring),
            getString(R.string.band_report_title_setting)
        )
        viewPager.adapter = SquarePagerAdapter(
            supportFragmentManager, arrayOf<Fragment>(
                bandHumanBodySensorFragment
            ), tabTitle
        )
        viewPager.offscreenPageLimit = 3
    }

    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, BandHumanBodySensorActivity::class.java)
        }
    }
}

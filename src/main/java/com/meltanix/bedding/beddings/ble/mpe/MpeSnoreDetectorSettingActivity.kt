/*
 * Lets the user pick a snore-detection frequency and decibel threshold on two indicator seek bars,
 * starts detection with those values, and shows a report dialog for the result that comes back.
 * init wires the bars, which mirror their progress into labels, and the buttons; the start button
 * reads both bars at the moment of the tap. When a session returns through onActivityResult, the
 * elapsed time is checked first, and only sessions of a minute or more fill the result fields and
 * open the summary dialog.
 */
package com.meltanix.bedding.beddings.ble.mpe

import android.content.Context
import android.content.Intent
import android.widget.LinearLayout
import android.widget.SeekBar

import com.meltanix.bedding.R
import com.meltanix.bedding.goDetector
import com.meltanix.bedding.beddings.ble.mpe.dialog.SnoreDetailDialog
import com.meltanix.bedding.beddings.ble.mpe.dialog.SnoreTipDialog
import com.meltanix.bedding.beddings.wifi.bed.widge.IndicatorSeekBar
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.transparentStatusBar
import kotlinx.android.synthetic.main.activity_mpe_snoredetector.*

class MpeSnoreDetectorSettingActivity:BaseActivity<Any>() {

    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, MpeSnoreDetectorSettingActivity::class.java)
        }
    }

    override fun getRootView(): LinearLayout {
        return root
    }

    override fun createPresenter(): Any?  = null

    override fun getLayoutId(): Int = R.layout.activity_mpe_snoredetector

    // Built anew for each qualifying result, so every report shows only the counts from the latest
    // session.
    private lateinit var snoreDetectDialog: SnoreDetailDialog

    private var startTime:Long = 0

    private  var endTime:Long  =  0

    private var  totalSnore = 0


    private var decibel = 0


    private var  effectiveNumber = 0

    override fun init() {

        flTop.setPadding(0, transparentStatusBar(this), 0, dp2px(this,4))


        is_frequency.onSeekBarChangeListener = object : IndicatorSeekBar.OnIndicatorSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, indicatorOffset: Float) {
                tv_frequency.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        }


        is_decibel.onSeekBarChangeListener = object : IndicatorSeekBar.OnIndicatorSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, indicatorOffset: Float) {
                // The decibel bar is offset by 20, so a progress of 0 shows 20 and a progress of
                // 35 shows 55; the start button applies the same offset.
                tv_decibel.text = "${progress + 20}"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        }

        snoreTipDialog = SnoreTipDialog(this)

        clickView(question) {
            snoreTipDialog.show()
        }

        clickView(tv_start_sleep) {
            // Frequency is passed as raw progress while decibel gets the +20 offset, matching what
            // the two labels display.
            goDetector(is_frequency.progress,is_decibel.progress + 20)
        }

        clickView(flBack) { finish() }
    }



    private lateinit var snoreTipDialog:SnoreTipDialog





    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with request code 100 and result code 200 are handled; anything else goes
        // to the base class alone.
        if (requestCode == 100 && resultCode == 200) {

            startTime = data?.getLongExtra("startTime", 0)!!
            endTime = data.getLongExtra("endTime", 0)
            // Sessions shorter than 60,000 ms stop here: start 0 and end 45,000 gives 45,000, so
            // only the toast appears and the earlier counts stay as they were.
            if (endTime - startTime < 60 * 1000) {
                toastShort("监测时间少于1分钟,未生成监测报告")
                return
            }
            totalSnore = data.getIntExtra("totalSnore", 0)
            decibel = data.getIntExtra("decibel", 0)
            effectiveNumber = data.getIntExtra("effectiveNumber", 0)

            snoreDetectDialog = SnoreDetailDialog(this, totalSnore,decibel, effectiveNumber)
            snoreDetectDialog.show()
        }
    }
}

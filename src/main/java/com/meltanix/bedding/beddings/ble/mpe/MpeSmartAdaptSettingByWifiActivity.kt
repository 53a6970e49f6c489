/*
 * Builds the left and right bed-side AI settings when the save view is tapped, sends them as one
 * list through SmartMattressOrder and tracks the result in a MessageDialog. The save handler runs
 * three steps in order: rebuild aiSettingBeanList, send it, then open the progress dialog. Device
 * feedback arrives as broadcasts caught by BandSmartAdaptBroadcastReceive, which hands status
 * strings to mStatueChangedListeners. A status containing "success" updates the dialog and the bed
 * UI, then closes the dialog 2000 ms later. The receiver registered in init is unregistered in
 * onDestroy.
 */
package com.meltanix.bedding.beddings.ble.mpe

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.mpe.dialog.MessageDialog
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import mirivia.cn.smartbedsdk.AiSettingBean
import mirivia.cn.smartbedsdk.RegulateParm
import mirivia.cn.smartbedsdk.RegulationParamError
import mirivia.cn.smartbedsdk.SmartMattressOrder

/**
 * Sends the left and right bed-side AI settings through SmartMattressOrder and reports progress
 * through a dialog driven by the "com.meltanix.smart.adapt.SETTING" broadcast.
 */
class MpeSmartAdaptSettingByWifiActivity : BaseAdaptSettingActivity() {
    /**
     * Created by initSmartMattressOrder; the safe call in setSmartAdaptModel sends nothing while
     * it is null.
     */
    private var smartMattressOrder: SmartMattressOrder? = null
    private lateinit var broadcastReceiver: BandSmartAdaptBroadcastReceive
    private lateinit var intentFilter: IntentFilter

    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, MpeSmartAdaptSettingByWifiActivity::class.java)
        }
    }

    override fun init() {
        super.init()
        this.broadcastReceiver = BandSmartAdaptBroadcastReceive()
        // Status strings from the receiver reach mStatueChangedListeners.
        broadcastReceiver.setStatusChangeListener(mStatueChangedListeners)
        intentFilter = IntentFilter()
        intentFilter.addAction("com.meltanix.smart.adapt.SETTING")
        registerReceiver(broadcastReceiver, intentFilter)
       initSmartMattressOrder()
        // The list must be rebuilt before it is sent. The dialog opens after the send attempt, so
        // it appears even when sending is skipped or fails.
        clickView(this, findViewById<TextView>(R.id.tv_save)){
            initSmartAdaptModelSetting()
            setSmartAdaptModel()
            showProgressBar(true, "正在设置床垫状态，请稍后...")
        }
    }

    /**
     * Clears aiSettingBeanList and refills it with exactly two beans, left then right, so repeated
     * saves never pile up old entries. A null leftBedAiSetting or rightBedAiSetting leaves
     * setOnceOrAlway uncalled on that bean.
     */
    private fun initSmartAdaptModelSetting() {
        val aiSettingBeanLeft = AiSettingBean()
        aiSettingBeanLeft.setBedSide(RegulateParm.BEDSIDE.BEDSIDE_LEFT)
        val aiSettingBeanRight = AiSettingBean()
        aiSettingBeanRight.setBedSide(RegulateParm.BEDSIDE.BEDSIDE_RIGHT)
        aiSettingBeanList.clear()
        aiSettingBeanLeft.setAiSwitch(leftBedAiSwitch)
        if (leftBedAiSetting != null) {
            aiSettingBeanLeft.setOnceOrAlway(leftBedAiSetting)
        }
        aiSettingBeanRight.setAiSwitch(rightBedAiSwitch)
        if (rightBedAiSetting != null) {
            aiSettingBeanRight.setOnceOrAlway(rightBedAiSetting)
        }

        aiSettingBeanList.add(aiSettingBeanLeft)
        aiSettingBeanList.add(aiSettingBeanRight)
    }

    private fun setSmartAdaptModel(){
        // Nothing is sent when currentBedSleep is BEDSIDE_ALL. A RegulationParamError is only
        // printed.
        if (currentBedSleep != RegulateParm.BEDSIDE.BEDSIDE_ALL) {
            try {
                smartMattressOrder?.switchAiSetting(aiSettingBeanList)
            }catch (e: RegulationParamError) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Null statuses are neither logged nor acted on. A status without the lowercase substring
     * "success" is only logged.
     */
    private var mStatueChangedListeners: ((status: String?) -> Unit) = { status ->
        status?.let { L.d("BandSmartAdaptSetting", it) }

        if (status?.contains("success") == true) {
            messageDialog?.setTest("设置成功")
            setBedSettingUi()
            runOnUiThreadDelayed(2000) {
                showProgressBar(false, null)
            }
        }
    }

    private val aiSettingBeanList = mutableListOf<AiSettingBean>()

    private fun initSmartMattressOrder() {
        if (smartMattressOrder == null) {
            smartMattressOrder = SmartMattressOrder()
        }
    }

    /**
     * Ignores outOfTime and always shows the failure toast. It is passed to MessageDialog.show
     * together with 10000.
     */
    private var mTimeOver: ((outOfTime: Boolean) -> Unit) = { outOfTime -> toastShort("设置失败，请重新设置!") }

    fun showProgressBar(show: Boolean, message: String? = null) {
        if (show) {
            // When show is true, callers must pass a non-null message, or the !! throws.
            messageDialog = MessageDialog(this, message!!)
            messageDialog?.show(10000L, mTimeOver)
        } else {
            messageDialog?.close()
            messageDialog = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        messageDialog?.close()
        messageDialog = null
        // Matches the registerReceiver call in init.
        unregisterReceiver(broadcastReceiver)
    }

}

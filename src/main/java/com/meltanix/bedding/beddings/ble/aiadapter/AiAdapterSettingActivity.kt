/*
 * Shows and edits a bed's adapter settings over Bluetooth LE by binding to MainBleService and
 * listening to BleDataManager for MPEBedBeen updates. init registers the data listener and binds
 * the service; once the service connects, an info request is sent if a logged-in user with a phone
 * is stored. Every data update is kept in been and redrawn by handleAiUi. Clicks record the chosen
 * side and mode in sleepLR and aiWay, which sureBtn sends before closing. onDestroy undoes both
 * registrations made in init.
 */
package com.meltanix.bedding.beddings.ble.aiadapter

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import androidx.core.content.ContextCompat
import com.meltanix.bedding.R
import com.meltanix.bedding.mpeAirSupply
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.getWeekList
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.toZeroString
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.local.LocalDataManager
import kotlinx.android.synthetic.main.activity_ai_adapter_setting.*
import mirivia.cn.smartbedsdk.RegulateParm

class AiAdapterSettingActivity : BaseActivity<Any?>() {
    /**
     * Stays null until onServiceConnected runs, so every send uses ?. and a click before the
     * connection sends nothing.
     */
    var mBinder: MainBleService.BleBinder? = null
    var sleepLR = RegulateParm.BEDSIDE.BEDSIDE_LEFT
    /**
     * Mode code sent by sureBtn: 0, 1 and 2 are set by the sysAdapterLayout, alawyAdapterLayout
     * and onceAdapterLayout clicks. It starts at 0 and is not loaded from incoming data.
     */
    var aiWay=0

    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, AiAdapterSettingActivity::class.java)
        }
    }

    override fun getRootView(): LinearLayout {
        return findViewById(R.id.root)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ai_adapter_setting
    }

    override fun createPresenter(): Any? {
        return null
    }

    var mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(
            name: ComponentName,
            service: IBinder?,
        ) {
            // The delayed block below captures this local binder, so it does not depend on mBinder
            // being set first.
            val binder: MainBleService.BleBinder = service as MainBleService.BleBinder
            val currentLoginUserInfo = LocalDataManager.currentLoginUserInfo
            if (currentLoginUserInfo != null && currentLoginUserInfo.phone != null) {
                // Runs only when a user with a phone is stored; otherwise the connection is kept
                // but no request is sent.
                runOnUiThreadDelayed(500) {
                    binder.sendMessage(
                        BleRequest.sendMGetInfoList()
                    )
                }
            }
            mBinder = binder
        }

        override fun onServiceDisconnected(name: ComponentName) {}
    }

    /**
     * Does nothing until the listener has stored data in been. Values not matched by a branch
     * leave that view as it was.
     */
    private fun handleAiUi() {
        if (been != null) {
            // Copies the air schedule into fields that the airLayout click passes on to
            // mpeAirSupply.
            airMin=been!!.air_minute
            airHour=been!!.air_hour
            airWeek=been!!.air_weeks
            // A week value of zero shows fixed text. Otherwise the day list from HexUtils is
            // followed by the hour and minute in parentheses.
            if (getI(airWeek)==0){
                tips.text = "\u5173\u95ed"
            }else{
                val daysWeek = HexUtils.byteToString(airWeek,getWeekList())
                tips.text = daysWeek+"(${"${getI(airHour)}".toZeroString()} : ${"${getI(airMin)}".toZeroString()})"
            }
            // smart_adapter packs both sides into one value: 0x01 (1) marks the left side and
            // 0x10 (16) the right, so 17 means both; any other value leaves the images as they
            // were.
            when (getI(been!!.smart_adapter)){
                0->{
                    leftImg.isSelected=false
                    rightImg.isSelected=false
                }
                //左侧共享
                1->{
                    leftImg.isSelected=true
                    rightImg.isSelected=false
                }
                //右侧共享
                16->{
                    leftImg.isSelected=false
                    rightImg.isSelected=true
                }
                //双侧共享
                17->{
                    leftImg.isSelected=true
                    rightImg.isSelected=true
                }
            }
            // These codes 0, 1 and 2 are the same ones the mode clicks store in aiWay.
            when(getI(been!!.left_smart_way)){
                0->{
                    leftState.text = "\u7cfb\u7edf\u81ea\u9002\u5e94"
                }
                1->{
                    leftState.text = "\u6301\u7eed\u81ea\u9002\u5e94"
                }
                2->{
                    leftState.text = "\u4e00\u6b21\u81ea\u9002\u5e94"
                }
            }
            when(getI(been!!.right_smart_way)){
                0->{
                    rightState.text = "\u7cfb\u7edf\u81ea\u9002\u5e94"
                }
                1->{
                    rightState.text = "\u6301\u7eed\u81ea\u9002\u5e94"
                }
                2->{
                    rightState.text = "\u4e00\u6b21\u81ea\u9002\u5e94"
                }
            }
            // Only 0 and 1 change the switch. This is the only place its checked state is set from
            // the bed's data.
            when(getI(been!!.smart_strong_switch)){
                0->{
                    chideModeSw.isChecked=false
                }
                1->{
                    chideModeSw.isChecked=true
                }
            }
        }
    }

    /**
     * Hold zero until the first update arrives, so an earlier airLayout click passes zeros to
     * mpeAirSupply.
     */
    private var airMin:Byte=0
    private var airHour:Byte=0
    private var airWeek:Byte=0
    var been: MPEBedBeen? = null
    /**
     * Kept as one field so onDestroy removes the same lambda instance that init added.
     */
    private var mDataChangedListeners: (MPEBedBeen) -> Unit = { t ->
        this@AiAdapterSettingActivity.been = t
        handleAiUi()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the bindService call in init.
        unbindService(mConnection)
        BleDataManager.getInstance().removeMPEDataChangedListener(mDataChangedListeners)
    }

    override fun init() {
        // Registered before binding, so updates can refresh the screen even while mBinder is still
        // null.
        BleDataManager.getInstance().addMPEDataChangedListener(mDataChangedListeners)
        bindService(MainBleService.createIntent(this), mConnection, BIND_AUTO_CREATE)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitleColor(
            ContextCompat.getColor(
                this,
                R.color.white
            )
        )
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.btn_pp_normal
            )
        )
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar)
            .setTitle(getString(R.string.activity_bed_ai_adapter_setting))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar)
            .setStatusBarHeight(transparentStatusBar(this))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar)
            .setLeftImageResource(R.drawable.icon_w_back)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar)
            .setLeftClickListener { finish() }

        // Each side click shows only its own marker and stores the side in sleepLR; it starts as
        // left with no click needed.
        clickView(this,leftSleepLayout){
            leftSleepSelect.visibility= View.VISIBLE
            rightSleepSelect.visibility= View.GONE
            sleepLR= RegulateParm.BEDSIDE.BEDSIDE_LEFT
        }
        clickView(this,rightSleepLayout){
            leftSleepSelect.visibility= View.GONE
            rightSleepSelect.visibility= View.VISIBLE
            sleepLR= RegulateParm.BEDSIDE.BEDSIDE_RIGHT
        }
        clickView(this,alawyAdapterLayout){
            alawyAdapterSelect.visibility= View.VISIBLE
            onceAdapterSelect.visibility= View.GONE
            sysAdapterSelect.visibility= View.GONE
            aiWay=1
        }
        clickView(this,onceAdapterLayout){
            alawyAdapterSelect.visibility= View.GONE
            onceAdapterSelect.visibility= View.VISIBLE
            sysAdapterSelect.visibility= View.GONE
            aiWay=2
        }
        clickView(this,sysAdapterLayout){
            alawyAdapterSelect.visibility= View.GONE
            onceAdapterSelect.visibility= View.GONE
            sysAdapterSelect.visibility= View.VISIBLE
            aiWay=0
        }
        clickView(this,airLayout){
            mpeAirSupply(this,airMin,airHour,airWeek)
        }
        clickView(this,sureBtn,1000){
            // Maps the side to the number sent: right gives 2, and left or anything else gives 1.
            // For example, right with the once mode sends (2, 2).
            var sleepL=if (sleepLR == RegulateParm.BEDSIDE.BEDSIDE_RIGHT){
                2
            }else{
                1
            }
            mBinder?.sendMessage(  BleRequest.sendSmartSettingList(sleepL,aiWay))
            // Closes the screen right after queuing the send, whether or not mBinder was
            // connected.
            finish()
        }
        clickView(this,chideModeBtn,500){
            val switch=findViewById<Switch>(R.id.chideModeSw)
            // Sends the opposite of the switch's current state, so checked sends 0 and unchecked
            // sends 1. This handler does not change the switch; it changes only when new data
            // reaches handleAiUi.
            if (switch.isChecked){
                //关闭
                mBinder?.sendMessage(  BleRequest.sendSmartSwitchList(0))
            }else{
                //开启
                mBinder?.sendMessage(  BleRequest.sendSmartSwitchList(1))
            }
        }
    }
}

/*
 * Lets the user choose the time window in which the band starts monitoring on its own, and sends
 * it through BandClockPresenter. The intent carries a mode string, the current start and end times
 * as "HH:mm" text and a mac. init turns those times into wheel indices, fills the hour and minute
 * lists, binds four cyclic wheels and stores each selection in fields. The hour wheel covers 0..23
 * in NIGHT mode and 12..18 otherwise. On confirm the indices become 24-hour text again, and a
 * success callback shows a toast and closes the screen.
 */
package com.meltanix.bedding.beddings.wifi.band

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.setting.SettingSwitchLayout
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.getS
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.transparentStatusBar
import java.util.Locale

/**
 *@describe 手环自动开始监测时间设置
 */
class BandClockActivity : BaseActivity<BandClockPresenter>(),BandClockImpl {
    private var statue: String = ""
    private var fromTime: String? = null
    /**
     * These fields hold wheel indices, not clock values. Outside NIGHT mode an hour field holds
     * the hour minus 12, and every wheel listener below writes its selected index straight into
     * these fields.
     */
    private var fromHour: Int = 0
    private var fromMin: Int = 0
    private var tpTime: String? = null
    private var toHour: Int = 0
    private var toMin: Int = 0
    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, BandClockActivity::class.java)
        }
    }
    override fun getRootView(): LinearLayout {
        return findViewById(R.id.root)
    }

    override fun createPresenter(): BandClockPresenter {
        return BandClockPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bandclock
    }
    override fun init() {
        val titleBar = findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar)
        titleBar.setTitleColor(ContextCompat.getColor(this@BandClockActivity, R.color.white))
        titleBar.setBackgroundColor(
            ContextCompat.getColor(
                this@BandClockActivity, R.color.btn_pp_normal
            )
        )
        titleBar.setTitle("自动开始监测")
        titleBar.setStatusBarHeight(transparentStatusBar(this@BandClockActivity))
        titleBar.setLeftImageResource(R.drawable.icon_w_back)
        titleBar.setLeftClickListener { finish() }

        // A missing extra becomes the text "null", which is treated like any other non-NIGHT mode.
        statue = intent.getStringExtra("autoSleepState").toString()

        fromTime = intent.getStringExtra("fromTime")
        // Parse errors, including a missing extra failing at !!, are swallowed. Any part not
        // parsed keeps index 0, and an hour parsed before the minute fails is kept.
        try {
            // Outside NIGHT mode the hour wheel lists 12..18, so the stored 24-hour value is shifted
            // down by 12 to become a wheel index; for example "14:30" gives index 2.
            fromHour = if (statue != "NIGHT") {
                fromTime!!.substring(0, fromTime!!.indexOf(":")).toInt() - 12
            } else {
                fromTime!!.substring(0, fromTime!!.indexOf(":")).toInt()
            }
            fromMin = fromTime!!.substring(fromTime!!.indexOf(":") + 1).toInt()
        } catch (e: Exception) {
        }
        tpTime = intent.getStringExtra("toTime")
        try {
            toHour = if (statue != "NIGHT") {
                tpTime!!.substring(0, tpTime!!.indexOf(":")).toInt() - 12
            } else {
                tpTime!!.substring(0, tpTime!!.indexOf(":")).toInt()
            }
            toMin = tpTime!!.substring(tpTime!!.indexOf(":") + 1).toInt()
        } catch (e: Exception) {
        }
        val mac = intent.getStringExtra("mac").toString()
        // This must run before setDefaultView below, because the adapters are built over the same
        // hourList and minuteList objects that it fills.
        initData(statue)


        val fromHourWv = findViewById<WheelView>(R.id.fromHourWv)
        fromHourWv.setDefaultView(hourList)
        fromHourWv.setOnItemSelectedListener { index ->
            fromHour = index
        }
        val fromMinWv = findViewById<WheelView>(R.id.fromMinWv)
        fromMinWv.setDefaultView(minuteList)
        fromMinWv.setOnItemSelectedListener { index ->
            fromMin = index
        }
        val toHourWv = findViewById<WheelView>(R.id.toHourWv)
        toHourWv.setDefaultView(hourList)
        toHourWv.setOnItemSelectedListener { index ->
            toHour = index
        }
        val toMinWv = findViewById<WheelView>(R.id.toMinWv)
        toMinWv.setDefaultView(minuteList)
        toMinWv.setOnItemSelectedListener { index ->
            toMin = index
        }

        findViewById<TextView>(R.id.sure).clickView {
            val startTime : String
            val endTime : String
            //中午模式下滚轮从12点开始，需加回12小时
            if (statue != "NIGHT") {
                // For example, in noon mode hour index 2 and minute 30 become hour 14 and minute
                // 30 before formatting.
                startTime = "${(fromHour + 12).getS()}:${fromMin.getS()}"
                endTime = "${(toHour + 12).getS()}:${toMin.getS()}"
            } else {
                startTime = "${fromHour.getS()}:${fromMin.getS()}"
                endTime = "${toHour.getS()}:${toMin.getS()}"
            }

                // The presenter maps this switch to PASS or DISABLE. initData calls
                // setSwitchs(true) on it first.
                val isCheck = findViewById<SettingSwitchLayout>(R.id.airSwitch).isCheck()
                presenter?.autoStartConfig(isCheck , mac ,startTime , endTime , statue)
        }
    }
    private fun initData(statue: String) {
        if (statue == "NIGHT") {
            for (i in 0..23) {
                hourList.add(String.format(Locale.getDefault(), "%02d", i))
            }
        } else {
            for (i in 12..18) {
                hourList.add(String.format(Locale.getDefault(), "%02d", i))
            }
        }
        // Minutes always run 0..59, so a minute index equals the minute itself.
        for (i in 0..59) {
            minuteList.add(String.format(Locale.getDefault(), "%02d", i))
        }
        findViewById<SettingSwitchLayout>(R.id.airSwitch).setSwitchs(true)
        findViewById<WheelView>(R.id.fromHourWv).currentItem = fromHour
        findViewById<WheelView>(R.id.fromMinWv).currentItem = fromMin
        findViewById<WheelView>(R.id.toHourWv).currentItem = toHour
        findViewById<WheelView>(R.id.toMinWv).currentItem = toMin

    }

    override fun bindSuccess() {
        toastShort("设置成功！")
        // The screen closes half a second after the toast is shown.
        runOnUiThreadDelayed(500){
            finish()
        }
    }

    private val hourList: ArrayList<String> = ArrayList()
    private val minuteList: ArrayList<String> = ArrayList()
    /**
     * Makes the wheel cyclic, styles its divider and centre text, and shows the given list through
     * an adapter that wraps the shared list object.
     */
    private fun WheelView.setDefaultView(list: ArrayList<String>) {
        isCyclic = true
        setDividerType(WheelView.DividerType.WRAP)
        setTextColorCenter(ContextCompat.getColor(this@BandClockActivity, R.color.white_text_color))
        adapter = ArrayWheelAdapter(list)
    }
    /**
     *@describe 计算起始到结束（跨越零点）的时长是否超过12小时
     */
    fun changeMin(fHour:Int,fMin:Int,tHour:Int, tMin:Int):Boolean{
        // The minutes left until midnight are added to the end time's minutes. For example, 20:00
        // to 09:00 gives a = 240, and 540 + 240 = 780, which exceeds 720, so the result is true.
        val a = 24 * 60 - fHour * 60 - fMin
        return tHour * 60 + tMin + a > 12 * 60
    }
}

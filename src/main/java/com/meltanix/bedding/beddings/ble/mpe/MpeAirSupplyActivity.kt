/*
 * Shows a screen for setting a timed air-supply schedule (hour, minute and weekday mask) and sends
 * it to the device through the bound MainBleService binder. init reads the starting values from
 * intent extras, then initData fills the wheel labels and the weekday lists and sets the wheels
 * and switch. The wheel listeners update airHour and airMin, and the week dialog edits rWeeksList.
 * The sure button sends sendMInflationTime and closes the screen. The service is bound in init and
 * unbound in onDestroy.
 */
package com.meltanix.bedding.beddings.ble.mpe

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.smartbed.fragment.dialog.WeekSelectDialog
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.been.WeekBeen
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.b
import com.meltanix.pbase.extend.i
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.local.LocalDataManager
import kotlinx.android.synthetic.main.activity_mpe_airsupply.*

import java.util.ArrayList
import java.util.Locale

class MpeAirSupplyActivity : BaseActivity<Any>() {
    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, MpeAirSupplyActivity::class.java)
        }
    }

    /**
     * Seeded from the intent extras "hour", "min" and "week". The wheels then change airHour and
     * airMin, while airWeek is only read in initData to set the starting switch state and week
     * text.
     */
    private var airHour = 0.toByte()
    private var airMin = 0.toByte()
    private var airWeek = 0.toByte()
    /**
     * Zero-padded labels "00" to "23" and "00" to "59", so each wheel index is the same as the
     * hour or minute it shows.
     */
    private var hourList = ArrayList<String>()
    private var minuteList = ArrayList<String>()
    private val weeksList = ArrayList<WeekBeen>()
    /**
     * Working weekday selection. initData replaces it with the result of HexUtils.byteToweek, and
     * the dialog is built on it, so the dialog's choices are what the sure button encodes.
     */
    private var rWeeksList = ArrayList<WeekBeen>()
    private lateinit var dialogWeek: WeekSelectDialog


    var mBinder: MainBleService.BleBinder? = null
    var mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // mBinder stays null until this runs, so any sendMessage made earlier through ?. is
            // skipped.
            mBinder = service as MainBleService.BleBinder
            // Sends the time message only when a logged-in user with a phone exists; the id is
            // "F1" followed by HexUtils.userIdToHexString of that phone.
            LocalDataManager.getCurrentLoginUserInfo()?.let {
                it.phone?.let { mobile ->
                    val userId = "F1${HexUtils.userIdToHexString(mobile)}"
                    mBinder?.sendMessage(BleRequest.sendMTime(userId))
                }
            }
        }

        override fun onServiceDisconnected(p0: ComponentName?) {
        }

    }

    override fun init() {
        bindService(MainBleService.createIntent(this), mConnection, BIND_AUTO_CREATE)
        airMin = intent.getByteExtra("min", 0.toByte())
        airHour = intent.getByteExtra("hour", 0.toByte())
        airWeek = intent.getByteExtra("week", 0.toByte())
        // Must run before the adapters below are built from hourList and minuteList, and before
        // the dialog receives rWeeksList, because initData fills those lists and replaces
        // rWeeksList.
        initData()
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitleColor(ContextCompat.getColor(this, R.color.white))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setBackgroundColor(ContextCompat.getColor(this, R.color.btn_pp_normal))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitle(getString(R.string.activity_autoair_title))

        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setStatusBarHeight(transparentStatusBar(this))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.icon_w_back)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftClickListener {
            finish()
        }

        hourWv.setCyclic(true)
        hourWv.setTextColorCenter(ContextCompat.getColor(this, R.color.white_text_color))
        hourWv.setDividerType(WheelView.DividerType.WRAP)
        hourWv.adapter = ArrayWheelAdapter(hourList)
        // The chosen index is the value itself, e.g. index 7 shows "07" and sets the hour to 7.
        hourWv.setOnItemSelectedListener {
            airHour = it.b
        }

        minWv.setCyclic(true)
        minWv.setDividerType(WheelView.DividerType.WRAP)
        minWv.setTextColorCenter(ContextCompat.getColor(this, R.color.white_text_color))
        minWv.adapter = ArrayWheelAdapter(minuteList)
        minWv.setOnItemSelectedListener {
            airMin = it.b
        }

        // dialogWeek is assigned a few lines below; this block runs only on a click, after init
        // has finished.
        clickView(weekll) {
            if (!dialogWeek.isShowing) {
                dialogWeek.show()
            }
        }
        dialogWeek = WeekSelectDialog(this, rWeeksList)
        // Rebuilds the right-hand text from the selected entries, each followed by a space; with
        // none selected the text is empty.
        dialogWeek.setClickCallback {
            var weekstr = ""
            for (been in it) {
                if (been.select)
                    weekstr += "${been.weekstr} "
            }
            weekll?.setRithtText(weekstr)
        }

        clickView(sure) {
            // With the switch on, a zero weekday mask shows a toast and keeps the screen open;
            // otherwise hour, minute and mask are sent.
            if (airSwitch.isCheck()) {
                if (HexUtils.weekToByte(rWeeksList) == 0) {
                    toastShort("请先选择日期")
                    return@clickView
                }
                mBinder?.sendMessage(BleRequest.sendMInflationTime(airHour, airMin, HexUtils.weekToByte(rWeeksList).b))
            } else {
                // switch off: send an empty week mask
                mBinder?.sendMessage(BleRequest.sendMInflationTime(airHour, airMin, 0.toByte()))
            }
            // Reached after either send, so the screen closes even if mBinder was still null and
            // nothing was sent.
            finish()
        }
    }

    private fun initData() {
        for (i in 0 until 24) {
            val s = String.format(Locale.getDefault(), "%02d", i)
            hourList.add(s)
        }
        for (i in 0 until 60) {
            val s = String.format(Locale.getDefault(), "%02d", i)
            minuteList.add(s)
        }

        // Seven labels in order for i + 1 = 1..7; weeksList is the template HexUtils uses to turn
        // the mask into text and selections.
        for (i in 0..6) {
            val s = when (i + 1) {
                1 -> "周一"
                2 -> "周二"
                3 -> "周三"
                4 -> "周四"
                5 -> "周五"
                6 -> "周六"
                7 -> "周日"
                else -> ""
            }
            weeksList.add(WeekBeen(s, false))
        }

        hourWv.setCurrentItem(airHour.i)
        minWv.setCurrentItem(airMin.i)
        // The switch starts on for any nonzero mask and off only for 0.
        if (airWeek.i == 0) {
            airSwitch.setSwitchs(false)
        } else{
            airSwitch.setSwitchs(true)
        }
        weekll?.setRithtText(HexUtils.byteToString(airWeek, weeksList))
        rWeeksList = HexUtils.byteToweek(airWeek, weeksList)
    }

    override fun getRootView(): LinearLayout {
        return root
    }

    override fun getLayoutId(): Int = R.layout.activity_mpe_airsupply
    override fun createPresenter(): Any? = null

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the bindService call in init.
        unbindService(mConnection)
    }
}

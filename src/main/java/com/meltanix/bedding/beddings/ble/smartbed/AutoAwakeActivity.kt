/*
 * Shows and edits the bed's automatic wake-up alarm (hour, minute and weekdays), then sends it to
 * the bed over BLE. init binds to MainBleService, reads the current setting from the "min", "hour"
 * and "week" byte extras, and has initData fill the wheels, the switch and the weekday label. Once
 * the service connects, a time message built from "F1" and the logged-in user's phone number is
 * sent. Wheel listeners and the week dialog update the stored selection. The sure button encodes
 * it into an awaken-time request and closes the screen, and onDestroy releases the binding.
 */
package com.meltanix.bedding.beddings.ble.smartbed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.smartbed.fragment.dialog.WeekSelectDialog
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.been.WeekBeen
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.b
import com.meltanix.pbase.extend.i
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.local.LocalDataManager

import kotlinx.android.synthetic.main.activity_autoawake.*
import kotlinx.android.synthetic.main.activity_autoawake.view.*

import java.util.Locale

/**
 *    Desc: 自动唤醒设置界面
 */
class AutoAwakeActivity : BaseActivity<Any>() {
    /**
     * Zero-padded labels "00".."23", so a wheel index equals the hour it shows.
     */
    private var hourList = arrayListOf<String>()
    private var minuteList = arrayListOf<String>()
    private var weeksList = arrayListOf<WeekBeen>()
    /**
     * The weekday list that the dialog edits and the sure button encodes. initData replaces it, so
     * the dialog must be built after initData.
     */
    private var rWeeksList = arrayListOf<WeekBeen>()
    private lateinit var dialogWeek: WeekSelectDialog
    private var awakeMin = 0.toByte()
    private var awakeHour = 0.toByte()
    /**
     * A zero week byte means the alarm is off.
     */
    private var awakeWeek = 0.toByte()


    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, AutoAwakeActivity::class.java)
        }
    }

    var mBinder: MainBleService.BleBinder? = null

    var mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {}

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Kept so the sure button can send later. Until this runs, mBinder is null.
            mBinder = service as MainBleService.BleBinder
            //发送数据
            LocalDataManager.currentLoginUserInfo?.phone?.let {
                mBinder!!.sendMessage(BleRequest.sendTime("F1" + HexUtils.userIdToHexString(it)))

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //取消绑定
        unbindService(mConnection)
    }

    override fun init() {
        //绑定服务
        bindService(MainBleService.createIntent(this), mConnection, Context.BIND_AUTO_CREATE)
        // A missing extra defaults to zero, which shows 00:00 with the switch off.
        awakeMin = intent.getByteExtra("min", 0.toByte())
        awakeHour = intent.getByteExtra("hour", 0.toByte())
        awakeWeek = intent.getByteExtra("week", 0.toByte())
        initData()
        toolbarLayout.titleBar.setTitleColor(ContextCompat.getColor(this, R.color.white))
        toolbarLayout.titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.btn_pp_normal))
        toolbarLayout.titleBar.setTitle(getString(R.string.activity_autoawake_title))
        toolbarLayout.titleBar.setStatusBarHeight(transparentStatusBar())
        toolbarLayout.titleBar.setLeftImageResource(R.drawable.icon_w_back)
        toolbarLayout.titleBar.setLeftClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        hourWv.setCyclic(true)
        hourWv.setTextColorCenter(ContextCompat.getColor(this, R.color.white_text_color))
        hourWv.setDividerType(WheelView.DividerType.WRAP)
        hourWv.adapter = ArrayWheelAdapter(hourList)
        // The selected wheel index becomes the hour, because hourList is ordered 0 to 23.
        hourWv.setOnItemSelectedListener { p0 ->
            awakeHour = p0.b
        }


        minWv.setCyclic(true)
        minWv.setDividerType(WheelView.DividerType.WRAP)
        minWv.setTextColorCenter(ContextCompat.getColor(this, R.color.white_text_color))
        minWv.adapter = ArrayWheelAdapter(minuteList)
        minWv.setOnItemSelectedListener { p0 ->
            awakeMin = p0.b
        }

        // dialogWeek is still unassigned here, but it is set a few lines below, before any click
        // can run.
        clickView(weekll) {
            if (!dialogWeek.isShowing) {
                dialogWeek.show()
            }
        }

        dialogWeek = WeekSelectDialog(this, rWeeksList)
        // Builds the label from the selected days, each followed by a space. For example, Monday
        // and Wednesday give "周一 周三 " with a trailing space.
        dialogWeek.setClickCallback {
            var s = ""
            for (been: WeekBeen in it) {
                if (been.select) {
                    s += been.weekstr + " "
                }
            }
            weekll?.let { lineLayout ->
                lineLayout.setRithtText(s)
            }
        }
        clickView(sure) {
            if (awakeSwitch.isCheck()) {
                //获取选中星期
                if (HexUtils.weekToByte(rWeeksList) == 0) {
                    toastShort("请先选择日期")
                    return@clickView
                } else {
                    // If the service has not connected yet, nothing is sent, but the screen still
                    // finishes.
                    mBinder?.sendMessage(BleRequest.sendAwakenTime(awakeHour, awakeMin, HexUtils.weekToByte(rWeeksList).b))
                }
            } else {
                // With the switch off, the chosen time is sent with a zero week byte.
                mBinder?.sendMessage(BleRequest.sendAwakenTime(awakeHour, awakeMin, 0))
            }
            finish()

        }
    }

    private fun initData() {
        for (i in 0..23) {
            hourList.add(String.format(Locale.getDefault(), "%02d", i))
        }
        for (i in 0..59) {
            minuteList.add(String.format(Locale.getDefault(), "%02d", i))
        }
        // i + 1 maps index 0..6 to Monday..Sunday, so the list starts on Monday.
        for (i in 0..6) {
            val week = when (i + 1) {
                1 -> "周一"
                2 -> "周二"
                3 -> "周三"
                4 -> "周四"
                5 -> "周五"
                6 -> "周六"
                7 -> "周日"
                else -> ""
            }
            weeksList.add(WeekBeen(week, false))
        }

        hourWv.currentItem = awakeHour.i
        minWv.currentItem = awakeMin.i
        // Any nonzero weekday byte turns the switch on.
        if (awakeWeek.i == 0) {
            awakeSwitch.setSwitchs(false)
        } else {
            awakeSwitch.setSwitchs(true)
        }
        weekll?.let { lineLayout ->
            lineLayout.setRithtText(HexUtils.byteToString(awakeWeek, weeksList))
        }
        // Rebuilt from the week byte and weeksList. The dialog constructed later in init shares
        // this list.
        rWeeksList = HexUtils.byteToweek(awakeWeek, weeksList)
    }

    override fun getRootView(): LinearLayout {
        return root
    }

    /**
     * This screen uses no presenter.
     */
    override fun createPresenter(): Any? {

        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_autoawake
    }

}

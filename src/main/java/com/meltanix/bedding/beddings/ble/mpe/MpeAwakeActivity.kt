/*
 * Lets the user set a wake time (hour, minute and weekdays) and sends it over BLE through a bound
 * MainBleService. The starting hour, minute and week byte come from intent extras. They fill two
 * cyclic wheels and a weekday dialog, and wheel selections overwrite the byte fields. On connect
 * the binder is kept and a time-sync message with the logged-in user's phone is sent. On confirm
 * the wake message goes through that binder and the screen closes, so a confirm before connection
 * sends nothing.
 */
package com.meltanix.bedding.beddings.ble.mpe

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
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.been.WeekBeen
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.extend.b
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.i
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.local.LocalDataManager
import kotlinx.android.synthetic.main.activity_mpe_autoawake.*
import java.util.ArrayList
import java.util.Locale

class MpeAwakeActivity : BaseActivity<Any>() {

    /**
     * Current wake time parts, seeded from intent extras in init, replaced by wheel selections and
     * sent as they are on confirm.
     */
    private var awakeMin: Byte = 0
    private var awakeHour: Byte = 0
    /**
     * Week byte from the caller; 0 turns the switch off in initData, and any other value turns it
     * on.
     */
    private var awakeWeek: Byte = 0
    private lateinit var dialogWeek: WeekSelectDialog

    /**
     * Null until onServiceConnected runs; every send uses ?. so messages before connection are
     * dropped.
     */
    var mBinder: MainBleService.BleBinder? = null
    var mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast assumes the bound service hands back a BleBinder.
            mBinder = service as MainBleService.BleBinder
            // 同步时间
            LocalDataManager.getCurrentLoginUserInfo()?.phone?.let {
                // Sent once per connection: the phone string is converted by HexUtils and prefixed
                // with a fixed tag before being wrapped as a time message.
                mBinder?.sendMessage(BleRequest.sendMTime("F1"+HexUtils.userIdToHexString(it)))
            }

        }
    }


    private val hourList: ArrayList<String> = ArrayList()
    private val minuteList: ArrayList<String> = ArrayList()
    private val weeksList: ArrayList<WeekBeen> = ArrayList()
    /**
     * Replaced in initData by the list built from awakeWeek; the same object goes to the dialog
     * and is read on confirm, so reassigning it after the dialog is built would split them.
     */
    private var rWeeksList: ArrayList<WeekBeen> = ArrayList()

    override fun onDestroy() {
        super.onDestroy()
        // Releases the binding made in init.
        unbindService(mConnection)
    }

    override fun init() {
        // Binding is asynchronous, so mBinder stays null until the connection callback fires.
        bindService(MainBleService.createIntent(this), mConnection, BIND_AUTO_CREATE)
        awakeMin = intent.getByteExtra("min", 0)
        awakeHour = intent.getByteExtra("hour", 0)
        awakeWeek = intent.getByteExtra("week", 0)
        // Must run before the wheels get adapters and before the dialog is created, since it fills
        // the lists and sets rWeeksList.
        initData()
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).titleColor = ContextCompat.getColor(this, R.color.white)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setBackgroundColor(ContextCompat.getColor(this, R.color.btn_pp_normal))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).title = getString(R.string.activity_autoawake_title)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).statusBarHeight = transparentStatusBar(this)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.icon_w_back)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).leftClickListener = View.OnClickListener {
            finish()
        }


        hourWv.apply {
            isCyclic = true
            setTextColorCenter(ContextCompat.getColor(this@MpeAwakeActivity, R.color.white_text_color))
            setDividerType(WheelView.DividerType.WRAP)
            adapter = ArrayWheelAdapter(hourList)
            setOnItemSelectedListener {
                // The selected index doubles as the hour value because hourList index i holds i.
                awakeHour = it.b
            }
        }

        minWv.apply {
            isCyclic = true
            setDividerType(WheelView.DividerType.WRAP)
            setTextColorCenter(ContextCompat.getColor(this@MpeAwakeActivity, R.color.white_text_color))
            adapter = ArrayWheelAdapter(minuteList)
            setOnItemSelectedListener {
                awakeMin = it.b
            }
        }
        // The lambda reads dialogWeek only when clicked, after the assignment below has run, so
        // the lateinit is set by then.
        clickView(weekll) {
            if (!dialogWeek.isShowing) {
                dialogWeek.show()
            }
        }
        dialogWeek = WeekSelectDialog(this, rWeeksList)
        dialogWeek.setClickCallback { select ->
            var strWeek = ""
            select.forEach {
                if (it.select) {
                    strWeek += it.weekstr + " "
                }
            }
            weekll?.setRithtText(strWeek)
        }

        // 确定
        clickView(sure) {
            // With the switch on, at least one weekday must be chosen; with it off the week byte
            // is sent as 0, which initData reads back as switched off.
            if (awakeSwitch.isCheck()) {
                if (HexUtils.weekToByte(rWeeksList) == 0) {
                    toastShort("请先选择日期")
                    return@clickView
                }
               mBinder?.sendMessage(BleRequest.sendMAwakenTime(awakeHour, awakeMin, HexUtils.weekToByte(rWeeksList).b))
            } else {
                mBinder?.sendMessage(BleRequest.sendMAwakenTime(awakeHour, awakeMin,0))
            }
            finish()
        }
    }


    private fun initData() {
        // 初始化小时数据
        for (i in 0..23) {
            hourList.add(String.format(Locale.getDefault(), "%02d", i))
        }
        // 初始化分钟数据
        for (i in 0..59) {
            minuteList.add(String.format(Locale.getDefault(), "%02d", i))
        }
        for (i in 0..6) {
            var week = ""
            // Index 0 maps to Monday and index 6 to Sunday, so weeksList is in Monday-first order.
            when (i + 1) {
                1 -> {
                    week = "周一"
                }
                2 -> {
                    week = "周二"
                }
                3 -> {
                    week = "周三"
                }
                4 -> {
                    week = "周四"
                }
                5 -> {
                    week = "周五"
                }
                6 -> {
                    week = "周六"
                }
                7 -> {
                    week = "周日"
                }
            }
            weeksList.add(WeekBeen(week, false))
        }
        hourWv.currentItem = awakeHour.i
        minWv.currentItem = awakeMin.i

        if (awakeWeek.i == 0) {
            awakeSwitch.setSwitchs(false)
        } else {
            awakeSwitch.setSwitchs(true)
        }
        // 文本显示
        weekll?.setRithtText(HexUtils.byteToString(awakeWeek, weeksList))
        // Gives the dialog and the confirm handler their starting weekday selection from the
        // incoming byte.
        rWeeksList = HexUtils.byteToweek(awakeWeek, weeksList)
    }


    override fun getRootView(): LinearLayout {
        return root
    }

    /**
     * No presenter is used, so the base class gets null.
     */
    override fun createPresenter(): Any? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mpe_autoawake
    }

    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, MpeAwakeActivity::class.java)
        }

    }

}

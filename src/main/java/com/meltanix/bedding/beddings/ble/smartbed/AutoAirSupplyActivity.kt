/*
 * A screen that sets an automatic inflation schedule of hour, minute and weekdays, then sends it
 * over BLE. init binds MainBleService and reads the stored values from intent extras. initData
 * then fills the wheel and weekday lists and positions the controls, after which init wires the
 * title bar, wheels, weekday dialog and confirm button. The wheel listeners write airHour and
 * airMin, and the dialog is given rWeeksList. The confirm button reads all of these and sends
 * sendInflationTime. It uses a weekday mask of 0 when the switch is off.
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
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.been.WeekBeen
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.getB
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.local.LocalDataManager
import kotlinx.android.synthetic.main.activity_airsupply.*
import java.util.ArrayList
import java.util.Locale

class AutoAirSupplyActivity : BaseActivity<Any>() {
    /**
     * Hour value sent on confirm. It is seeded from the "hour" extra, which defaults to 0.
     */
    private  var airHour:Byte=0
    private  var airMin:Byte=0
    /**
     * Weekday mask from the "week" extra. Zero means the schedule is off.
     */
    private  var airWeek:Byte=0


    /**
     * Null until onServiceConnected runs. Any sendMessage call made through it before then is
     * skipped by the safe call.
     */
    var mBinder: MainBleService.BleBinder? =null
    override fun onDestroy() {
        super.onDestroy()
        // Releases the binding made in init.
        unbindService(mConnection)
    }

    var mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mBinder=(service as MainBleService.BleBinder).apply {
                // Sends sendTime with "F1" followed by the hex form of the user's phone. Nothing
                // is sent when there is no logged-in user or phone.
                LocalDataManager.currentLoginUserInfo?.phone?.let {
                    sendMessage(BleRequest.sendTime("F1"+ HexUtils.userIdToHexString(it)))
                }
            }
        }
        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    override fun init() {
        // Binding completes asynchronously, so mBinder is still null when init returns.
        bindService(MainBleService.createIntent(this), mConnection, Context.BIND_AUTO_CREATE)
        // The extras are read before initData because initData positions the wheels and the switch
        // from them.
        airMin=intent.getByteExtra("min",0)
        airHour=intent.getByteExtra("hour",0)
        airWeek=intent.getByteExtra("week",0)
        initData()
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitleColor(this.let { ContextCompat.getColor(it, R.color.white)})
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setBackgroundColor(this.let { ContextCompat.getColor(it, R.color.btn_pp_normal)})
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitle(getString(R.string.activity_autoair_title))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setStatusBarHeight(transparentStatusBar(this))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.icon_w_back)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftClickListener(View.OnClickListener {
            finish()
        })
        hourWv.setCyclic(true)
        hourWv.setTextColorCenter(this.let { ContextCompat.getColor(it, R.color.white_text_color) })
        hourWv.setDividerType(WheelView.DividerType.WRAP)
        // The wheel index equals the hour, because hourList holds 00 to 23 in order. Example:
        // index 7 stores airHour 7.
        hourWv.adapter=ArrayWheelAdapter(hourList)
        hourWv.setOnItemSelectedListener {
            airHour=getB(it)
        }
        minWv.setCyclic(true)
        minWv.setDividerType(WheelView.DividerType.WRAP)
        minWv.setTextColorCenter(this.let { ContextCompat.getColor(it, R.color.white_text_color) })
        minWv.adapter=ArrayWheelAdapter(minuteList)
        minWv.setOnItemSelectedListener {
            airMin=getB(it)
        }
        // dialogWeek is only read when the view is clicked, and init has assigned it by then.
        clickView(weekll) {
            if(!dialogWeek.isShowing){
                dialogWeek.show()
            }
        }
        // The dialog gets rWeeksList, the same list the confirm button turns into the weekday
        // mask.
        dialogWeek=  WeekSelectDialog(this, rWeeksList)
        // Builds the row label from the selected days, each followed by a space. Example: Monday
        // and Wednesday selected give "周一 周三 ".
        dialogWeek.setClickCallback {
            var str=""
            it.forEach { item->
                if(item.select){
                    str+=item.weekstr+" "
                }
            }
            weekll?.setRithtText(str)
        }
        // With the switch on and no weekday selected, a toast is shown and the screen stays open.
        // Otherwise the schedule is sent and the screen closes, even if mBinder is still null and
        // nothing was sent.
        clickView(sure) {
            if(airSwitch.isCheck()){
                if(HexUtils.weekToByte(rWeeksList)==0){
                    toastShort("请先选择日期")
                    return@clickView
                }else{
                    mBinder?.sendMessage(BleRequest.sendInflationTime(airHour,airMin,getB(HexUtils.weekToByte(rWeeksList))))

                }
            }else{
                // A mask of 0 marks the schedule off, and init reads it back that way.
                mBinder?.sendMessage(BleRequest.sendInflationTime(airHour,airMin,0))

            }
           finish()
        }



    }

    private val hourList = ArrayList<String>()
    private val minuteList = ArrayList<String>()
    private val weeksList = ArrayList<WeekBeen>()
    private var rWeeksList = ArrayList<WeekBeen>()

    private lateinit var dialogWeek: WeekSelectDialog

    private fun initData() {

        // Zero-padded two-digit labels. Example: 7 gives "07".
        for (i in 0..23) {
            hourList.add(String.format(Locale.getDefault(), "%02d", i))
        }
        for (i in 0..59) {
            minuteList.add(String.format(Locale.getDefault(), "%02d", i))
        }
        // Builds seven unselected entries starting with Monday. i + 1 is always 1 to 7, so the
        // else branch is never reached.
        for (i in 0..6) {
            var weekStr = when (i+1) {
                1 -> "周一"
                2 ->  "周二"
                3 ->  "周三"
                4 ->  "周四"
                5 ->  "周五"
                6 ->  "周六"
                7 ->  "周日"
                else -> ""
            }
                weeksList.add(WeekBeen(weekStr, false))

        }


        // Extras within 0 to 23 and 0 to 59 map directly to wheel indices.
        hourWv.currentItem=getI(airHour)
        minWv.currentItem=getI(airMin)
        // Any nonzero mask turns the switch on.
        if(getI(airWeek)==0){
            airSwitch.setSwitchs(false)
        }else{
            airSwitch.setSwitchs(true)
        }
        weekll?.setRithtText(HexUtils.byteToString(airWeek, weeksList))
        // Replaces rWeeksList with the list HexUtils derives from the mask, and the dialog later
        // receives that list.
        rWeeksList=HexUtils.byteToweek(airWeek, weeksList)






    }


    override fun createPresenter(): Any? =null

    override fun getLayoutId(): Int = R.layout.activity_airsupply
    override fun getRootView(): LinearLayout = root





    companion object {
        /**
         * Starts the screen without extras, so hour, minute and mask all begin at 0 and the switch
         * is off.
         */
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, AutoAirSupplyActivity::class.java)
        }
    }



}

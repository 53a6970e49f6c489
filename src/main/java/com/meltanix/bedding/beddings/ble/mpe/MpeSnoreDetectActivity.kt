/*
 * Runs a snore-detection screen that shows a clock, listens to microphone readings from AudioUtil
 * and can trigger a vibration over BLE through a bound MainBleService. Each reading goes into a
 * callback that updates counters and groups snores into cycles. A cycle opens when the snore count
 * changes and closes once 60 seconds have passed. If a cycle reaches the frequency and decibel
 * thresholds passed in the intent, a lift of 20 is sent, held for one minute, then reset to 0.
 * Pressing back returns the session times and, for sessions over a minute, the snore statistics
 * with result code 200.
 */
package com.meltanix.bedding.beddings.ble.mpe

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.IBinder
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.meltanix.bedding.R
import com.meltanix.bedding.utils.AudioUtil
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.getS
import com.meltanix.pbase.extend.transparentStatusBar

import java.util.Calendar

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MpeSnoreDetectActivity : BaseActivity<Any?>() {
    private lateinit var audioUtil: AudioUtil

    private var startTime: Long = 0
    private var endTime: Long = 0
    private lateinit var intentFilter: IntentFilter
    private lateinit var timeChangeReceiver: TimeChangeReceiver


    companion object {

        /**
         * The intent carries no "frequency" or "decibel" extras, so init reads both thresholds as
         * 0 unless the caller adds them.
         */
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, MpeSnoreDetectActivity::class.java)
        }

    }

    override fun createPresenter(): Any? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_detector

    }

    override fun getRootView(): View {
        return findViewById<LinearLayout>(R.id.root)
    }

    /**
     * The clock is drawn and the tick receiver registered before listening starts. The service
     * binding is requested last, so mBinder stays null until onServiceConnected runs.
     */
    override fun init() {
        findViewById<LinearLayout>(R.id.flTop).setPadding(0, transparentStatusBar(), 0, dp2px(4))
        setTime()
        setTimeReceiver()
        startTime = System.currentTimeMillis()
        frequency = intent.getIntExtra("frequency",0)
        decibelControl = intent.getIntExtra("decibel",0)
        L.d("SnoreTest", frequency.getS() + "   " + decibelControl.getS())
        audioUtil = AudioUtil.instance
        audioUtil.setRecordListener(audioRecordCallBack)
        audioUtil.getNoiseLevel()
        isBind = bindService(MainBleService.createIntent(this), mConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Cleanup mirrors init. unbindService is called only when bindService reported success, and
     * isBind is reset so the binding is not released twice.
     */
    override fun onDestroy() {
        super.onDestroy()
        audioUtil.clearData()
        unregisterReceiver(timeChangeReceiver)
        if(isBind){
            unbindService(mConnection)
            isBind = false
        }

    }

    private var isBind = false

    private fun setTimeReceiver() {
        intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_TIME_TICK)
        timeChangeReceiver = TimeChangeReceiver()
        // ACTION_TIME_TICK arrives once per minute and only reaches receivers registered at
        // runtime, which is why it is registered in code and unregistered in onDestroy.
        registerReceiver(timeChangeReceiver, intentFilter)
    }

    fun setTime() {
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        // Pads single digits, so 9 becomes "09".
        val hourStr = if (hour < 10) "0" + hour else hour.toString()
        val minute = calendar.get(Calendar.MINUTE)
        val minuteStr = if (minute < 10) "0" + minute else minute.toString()
        findViewById<TextView>(R.id.tv_time).text = "$hourStr:$minuteStr"
        // The hour keeps 24-hour form while the label switches. For example, hour 13 shows "13:05"
        // with PM, and 0 to 11 show AM.
        if (hourStr.getI() < 12) {
            findViewById<TextView>(R.id.tv_period).text = "AM"
        } else {
            findViewById<TextView>(R.id.tv_period).text = "PM"
        }
    }

    inner class TimeChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_TIME_TICK -> setTime()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (4 == keyCode) {
            //返回键退出
            endTime = System.currentTimeMillis()
            val intent = Intent()
            intent.putExtra("startTime", startTime)
            intent.putExtra("endTime", endTime)
            // Snore statistics are attached only when the session lasts longer than 60,000 ms. The
            // average is snoreDecibel / totalSnore, so 450 over 5 snores gives 90. With zero
            // snores it falls back to 0 instead of dividing.
            if (endTime - startTime > 60 * 1000) {
                intent.putExtra("totalSnore", totalSnore)
                if (totalSnore == 0) {
                    intent.putExtra("decibel", 0)
                } else {
                    intent.putExtra(
                        "decibel",
                        snoreDecibel / totalSnore
                    )
                }

                intent.putExtra("effectiveNumber", effectNumber)
            }
            setResult(200, intent)
            audioUtil.clearData()
            finish()
            // Returning false after finish() skips the default back handling, so the result set
            // here is the one the caller receives.
            return false
        }
        return super.onKeyDown(keyCode, event)
    }




    var mBinder: MainBleService.BleBinder? = null
    var status = false
    var decibelControl = 0
    var frequency = 0
    var effectNumber = 0
    var number = 0//声波检测次数
    var circleSnoreDecibel = 0//一轮的打鼾分贝
    var lastSnoreTotal = 0//上一个段记录的总打鼾数
    var snoreDecibel = 0//总的打鼾分贝
    var totalSnore = 0//总的打鼾次数
    var totalDecibel : Long = 0//总的声波分贝数，为了求平均值。
    var  isRecordIng = false//是否正在检测周期数据中
    val mapFrequency : MutableList<Int> = ArrayList()

    /**
     * It is -1 whenever no cycle is open.
     */
    var currentCycleTime : Long = -1//当前周期的开始时间

    /**
     * 服务连接
     */

    var mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Until this runs, mBinder is null and the sendMessage calls made through ?. do
            // nothing.
            mBinder = service as MainBleService.BleBinder?
        }
    }


    //记录每次声波传来的数值
    @SuppressLint("SetTextI18n")
    private var audioRecordCallBack: (Int, Boolean,Int)->Unit = { decibel,isSnore,snoreCount ->
        runOnUiThread {
            // Only this view update is posted to the UI thread. The counter updates below run on
            // whatever thread calls the callback. Negative decibel values are shown as 0.
            findViewById<TextView>(R.id.tv_snore_detail).text = "$snoreCount 次/ ${if(decibel<=0){0} else {decibel}} dB"
        }
        totalSnore = snoreCount
        totalDecibel += decibel
        number ++
        L.d("SnoreDecibel","声音平均分贝:"+ totalDecibel/number)
        //开始记录周期内打鼾数量
        if(lastSnoreTotal!= snoreCount && !isRecordIng){
            // snoreCount is cumulative, so a cycle opens only when it differs from the baseline
            // saved when the previous cycle closed.
            isRecordIng = true
            currentCycleTime = System.currentTimeMillis()
        }
        if(isRecordIng){
            //如果是打鼾数据
            if(isSnore) {
                //统计总的打鼾分贝数
                circleSnoreDecibel += decibel
                snoreDecibel+=decibel
                L.d("SnoreDecibel","鼾声平均分贝:"+ snoreDecibel/ snoreCount)
            }
            //单个周期内总体打鼾频率
            var currentPeriodFrequency = snoreCount -lastSnoreTotal
            //判断周期累计打鼾分贝，打鼾频率是否达到震动要求
            if (!status &&currentPeriodFrequency>= frequency){
                //动态打鼾分贝=打鼾分贝/频率
                var dynamicDecibel = circleSnoreDecibel/currentPeriodFrequency
                //如果动态分贝大于预设的分贝
                if(dynamicDecibel>= decibelControl){
                    // Example: with frequency 3 and decibel 60, snores of 70, 65 and 60 in one
                    // cycle give 195 / 3 = 65, which is at least 60, so the trigger fires. The
                    // coroutine sends 20, counts one effect, waits 60,000 ms, then sends 0. While
                    // status is true, new triggers are not started.
                    GlobalScope.launch {
                        //开启震动
                        mBinder?.sendMessage(BleRequest.sendMLift(20, null, null, null))
                        L.d("SnoreControl","控制中")
                        status = true
                        //记录一次振动
                        effectNumber ++
                        delay(1 * 60 * 1000.toLong())
                        mBinder?.sendMessage(BleRequest.sendMLift(0, null, null, null))
                        status = false
                        L.d("SnoreControl","重置状态")
                    }
                }
            }
            //一个周期内执行的事情
            if(System.currentTimeMillis() - currentCycleTime >= 60 * 1000){
                //记录频率到集合中
                mapFrequency.add(mapFrequency.size,currentPeriodFrequency)
                L.d("SnoreNumber","周期数量:"+mapFrequency.size +",打鼾频率:"+ currentPeriodFrequency)
                L.d("SnoreMapDetail",mapFrequency.toString())
                //变成初始化状态
                isRecordIng = false
                circleSnoreDecibel = 0
                lastSnoreTotal = snoreCount
                currentCycleTime = -1
            }

        }
    }

}

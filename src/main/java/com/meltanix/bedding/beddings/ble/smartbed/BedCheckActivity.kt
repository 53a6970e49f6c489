/*
 * Runs a firmness check on one side of an air mattress and reports a softness label. The user
 * picks a side and a sex and enters weight and age. calculateLevel maps these to a target pressure
 * in gaugeRes. startTime then drives a one-second Timer through five steps: each step sends an
 * inflation command through sendMessage and waits until the live pressure, written into curLP or
 * curRP by the BleDataManager listener, reaches a band. init binds the service and registers the
 * listener, and onDestroy undoes both and stops the timer.
 */
package com.meltanix.bedding.beddings.ble.smartbed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.bleservice.been.SmartBedBeen
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.i
import com.meltanix.pbase.extend.s
import com.meltanix.pbase.extend.transparentStatusBar

import kotlinx.android.synthetic.main.activity_bedcheck.*

import java.util.Timer
import java.util.TimerTask

class BedCheckActivity : BaseActivity<Any>() {

    /**
     * Target pressure set by calculateLevel, from 30 to 85 depending on the table. It stays 0
     * until a check passes validation, and STEP4 and STEP5 both send it and compare against it.
     */
    var gaugeRes = 0 //计算结果值

    /**
     * leftType and rightType select which chamber sendMessage changes; STEP1 to STEP5 are the
     * states held in cmdStep while the timer runs.
     */
    companion object {
        const val leftType = 0//左侧
        const val rightType = 1//右侧
        const val STEP1 = 1
        const val STEP2 = 2
        const val STEP3 = 3
        const val STEP4 = 4
        const val STEP5 = 5

        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, BedCheckActivity::class.java);
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bedcheck
    }

    override fun createPresenter(): Any? {
        return null
    }

    override fun getRootView(): RelativeLayout {
        return findViewById(R.id.root)
    }

    /**
     * The timer is cancelled first so no later tick reaches the views or sendMessage; the listener
     * is then removed and the service unbound to match init.
     */
    override fun onDestroy() {
        super.onDestroy()
        mTimer?.cancel()
        mTimer = null
        BleDataManager.getInstance().removeDataChangedListener(mDataChangedListeners)
        unbindService(mConnection)
    }

    /**
     * Binds the BLE service and subscribes to pressure updates before wiring the views, so curLP,
     * curRP and mBinder can fill in while the user types.
     */
    override fun init() {
        bindService(MainBleService.createIntent(this), mConnection, Context.BIND_AUTO_CREATE);
        BleDataManager.getInstance().addDataChangedListener(mDataChangedListeners)

        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitleColor(ContextCompat.getColor(this, R.color.white));
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setBackgroundColor(ContextCompat.getColor(this, R.color.btn_pp_normal));
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitle(getString(R.string.activity_check_title))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setStatusBarHeight(transparentStatusBar())
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.icon_w_back)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftClickListener(View.OnClickListener { finish() })

        // Left side and male start selected, and each pair of click handlers keeps exactly one
        // option of the pair selected.
        leftCheck.isSelected = true
        clickView(leftCheck, {
            leftCheck.isSelected = true
            rightCheck.isSelected = false
        })
        clickView(rightCheck, {
            leftCheck.isSelected = false
            rightCheck.isSelected = true
        })

        man.isSelected = true
        clickView(man, {
            man.isSelected = true
            woman.isSelected = false
        })
        clickView(woman, {
            man.isSelected = false
            woman.isSelected = true
        })
        // The button is a toggle keyed on its own text: the idle label starts a check, and any
        // other label cancels it.
        clickView(start, {
            if (start.text == "一键检测") {
                // A check starts only when calculateLevel accepted the input and set gaugeRes; on
                // rejection it has already shown a toast and the screen stays idle.
                if (calculateLevel()) {
                    start.text = "取消"
                    tips.text = "正在检测 请您闭眼静躺..."
                    vagueBg.visibility = View.VISIBLE
                    // The right side is used only when the left option is unselected; otherwise
                    // the left side is used.
                    startTime(if (!leftCheck.isSelected) rightType else leftType)
                }
            } else {
                // Cancelling only stops the timer and sends no command, so the chamber stays at
                // the last requested pressure; cmdStep keeps its value until the next startTime
                // resets it.
                vagueBg.visibility = View.GONE
                mTimer?.cancel()
                start.text = "一键检测"
                tips.text = "请开始检测，调整适合您的床垫软硬度"
            }
        })
    }

    /**
     * Returns the screen to idle after a finished or timed-out check; timeTV is not touched, so
     * the result label stays visible.
     */
    fun initData() {
        mTimer?.cancel()
        start.text = "一键检测"
        vagueBg.visibility = View.GONE
        //恢复为初始化
        tips.text = "检测成功"
    }

    /**
     * First commands full inflation (100), then polls the chosen side every second. STEP1 waits
     * for 98 or more and sends 20; STEP2 waits for 20..25 and sends 80; STEP3 waits for 80..85 and
     * sends 30; STEP4 waits for 30..35 and sends gaugeRes; STEP5 waits for the pressure to equal
     * gaugeRes and then shows the label. Each tick advances at most one step.
     */
    private fun startTime(lrType: Int) {
        //发送满气指令
        sendMessage(lrType, 100)
        // curP and timeL are captured by the TimerTask and changed only on the timer thread; timeL
        // counts ticks for the display and the timeout.
        var curP = 0 //初始需测实际压力值：小于98认为未充气
        var timeL = 0 //计数，秒
        cmdStep = BedCheckActivity.STEP1
        // Cancelling any earlier timer stops a second start from running two step sequences
        // against the same cmdStep.
        mTimer?.cancel()
        mTimer = Timer()
        mTimer?.schedule(
            //每秒更新一次
            object : TimerTask() {
                override fun run() {
                    curP = when (lrType) {
                        leftType -> curLP
                        rightType -> curRP
                        else -> curP
                    }
                    // The first tick runs at once because the delay is 0, so timeL is already 1 on
                    // that tick.
                    timeL += 1
                    runOnUiThread {
                        timeTV.text = "${timeL.s}s"
                    }

                    when (cmdStep) {
                        STEP1 -> if (curP >= 98) {
                            sendMessage(lrType, 20) //放气到20KPa
                            cmdStep = BedCheckActivity.STEP2
                        }
                        STEP2 -> if (curP in 20..25) {
                            sendMessage(lrType, 80) //充气到80KPa
                            cmdStep = BedCheckActivity.STEP3
                        }
                        STEP3 -> if (curP >= 80 && curP <= 85) {
                            sendMessage(lrType, 30)//放气到30KPa
                            cmdStep = BedCheckActivity.STEP4
                        }
                        STEP4 -> if (curP in 30..35) {
                            sendMessage(lrType, gaugeRes)//充气到计算出来固定值
                            cmdStep = BedCheckActivity.STEP5
                        }
                        // Example: gaugeRes 65 is sent in STEP4; if the reported pressure settles
                        // at 64 or 66, this equality never holds and the run ends through the
                        // timeout below.
                        STEP5 -> if (curP == gaugeRes) {
                            runOnUiThread {
                                cmdStep = BedCheckActivity.STEP1
                                // The label comes from gaugeRes, not from the measured pressure:
                                // 65 falls in 64..74 and shows 中等偏硬, and only the 75..85 band puts
                                // the value in front. cmdStep is reset here before initData
                                // cancels the timer.
                                when (gaugeRes) {
                                    in 30..41 -> {
                                        timeTV.text = "（偏软）"
                                    }
                                    in 42..52 -> {
                                        timeTV.text = "（中等偏软）"
                                    }
                                    in 53..63 -> {
                                        timeTV.text = "（中等）"
                                    }
                                    in 64..74 -> {
                                        timeTV.text = "（中等偏硬）"
                                    }
                                    in 75..85 -> {
                                        timeTV.text = "${gaugeRes.s}（偏硬）"
                                    }
                                }
                                initData()
                            }
                        }
                    }
                    // On the tick where timeL reaches 181, about 180 seconds after start, the
                    // gaugeRes label is shown as on success and initData stops the timer, whatever
                    // step was reached.
                    if (timeL > 180) {//最多180s超时
                        runOnUiThread {
                            cmdStep = BedCheckActivity.STEP1
                            when (gaugeRes) {
                                in 30..41 -> {
                                    timeTV.text = "（偏软）"
                                }
                                in 42..52 -> {
                                    timeTV.text = "（中等偏软）"
                                }
                                in 53..63 -> {
                                    timeTV.text = "（中等）"
                                }
                                in 64..74 -> {
                                    timeTV.text = "（中等偏硬）"
                                }
                                in 75..85 -> {
                                    timeTV.text = "${gaugeRes.s}（偏硬）"
                                }
                            }
                            initData()
                        }
                    }
                }
            }
            , 0, 1000)
    }

    /**
     * Sets gaugeRes and returns true when the input is accepted; otherwise shows a toast and
     * returns false, leaving gaugeRes at its previous value.
     */
    private fun calculateLevel(): Boolean {
        val height = heightEdt.text.toString() //身高
        val weight = weightEdt.text.toString() //体重
        val age = ageEdt.text.toString() //年龄
        //判断输入
        if (height.length != 0 || weight.length != 0 || age.length != 0) {
            val wei = weight.i
            val ages = age.i
            //判断输入是否在范围内(体重≥10, 年龄在5~100岁之间)
            if (man.isSelected) {
                if (wei >= 10 && ages in 5..100) {
                    //开始检测充气到实际80%，收缩到实际30%，开始充气压力到对应结果值
                    gaugeRes = when (wei) {
                        in 10..39 -> {
                            when (ages) {
                                in 5..11 -> 30
                                in 12..18 -> 40
                                in 19..50 -> 50
                                else -> 65
                            }
                        }
                        in 40..59 -> {
                            when (ages) {
                                in 5..11 -> 40
                                in 12..18 -> 50
                                in 19..50 -> 55
                                else -> 70
                            }
                        }
                        in 60..69 -> {
                            when (ages) {
                                in 5..11 -> 45
                                in 12..18 -> 60
                                in 19..50 -> 65
                                else -> 80
                            }
                        }
                        in 70..79 -> {
                            when (ages) {
                                in 5..11 -> 55
                                in 12..18 -> 70
                                in 19..50 -> 75
                                else -> 80
                            }
                        }
                        else -> {
                            when (ages) {
                                in 5..11 -> 60
                                in 12..18 -> 75
                                in 19..50 -> 80
                                else -> 80
                            }
                        }
                    }

                } else {
                    toastShort("您填写的数据不在测试范围内，请再填一次")
                    return false
                }
            } else {
                // Same range test as the male branch; only the table values differ.
                if (wei >= 10 && ages in 5..100) {
                    //开始检测充气到实际80%，收缩到实际30%，开始充气压力到对应结果值
                    gaugeRes = when (wei) {
                        in 10..39 -> {
                            when (ages) {
                                in 5..11 -> 35
                                in 12..18 -> 45
                                in 19..50 -> 55
                                else -> 70
                            }
                        }
                        in 40..59 -> {
                            when (ages) {
                                in 5..11 -> 40
                                in 12..18 -> 55
                                in 19..50 -> 60
                                else -> 75
                            }
                        }
                        in 60..69 -> {
                            when (ages) {
                                in 5..11 -> 45
                                in 12..18 -> 65
                                in 19..50 -> 70
                                else -> 85
                            }
                        }
                        in 70..79 -> {
                            when (ages) {
                                in 5..11 -> 55
                                in 12..18 -> 75
                                in 19..50 -> 80
                                else -> 85
                            }
                        }
                        else -> {
                            when (ages) {
                                in 5..11 -> 60
                                in 12..18 -> 80
                                in 19..50 -> 85
                                else -> 85
                            }
                        }
                    }
                } else {
                    toastShort("您填写的数据不在测试范围内，请再填一次")
                    return false
                }
            }
        } else {
            toastShort("请正确填写个人信息")
            return false
        }
        return true
    }

    /**
     * Recreated by each startTime and set to null only in onDestroy.
     */
    private var mTimer: Timer? = null
    /**
     * Read and written by the timer thread, and reset to STEP1 inside runOnUiThread blocks when a
     * run ends.
     */
    var cmdStep = STEP1
    /**
     * Latest left and right pressures, overwritten by the data listener and read on each tick.
     */
    var curLP: Int = 0//当前左侧压力值
    var curRP: Int = 0//当前右侧压力值

    /**
     * Held in a field so the same lambda instance can be passed to removeDataChangedListener in
     * onDestroy.
     */
    private val mDataChangedListeners = { data: SmartBedBeen ->
        curLP = data.lPresureCurVal.i
        curRP = data.rPresureCurVal.i
    }

    /**
     * Each inflation request carries both sides, so the side not being tested is sent the pressure
     * it currently reports in the latest SmartBedBeen. If no SmartBedBeen is cached or the binder
     * is not yet connected, nothing is sent.
     */
    fun sendMessage(type: Int, value: Int) {
        when (type) {
            leftType -> {
                BleDataManager.getInstance().getSmartBeen()?.let {
                    //左侧
                    val rInflationVal = it.rPresureCurVal.i
                    mBinder?.sendMessage(
                        BleRequest.sendInflation(
                            value,//左侧将要充放气到的实际值
                            rInflationVal//右侧当前实际值
                        )
                    )
                }
            }
            rightType -> {
                BleDataManager.getInstance().getSmartBeen()?.let {
                    //右侧
                    val lInflationVal = it.lPresureCurVal.i
                    mBinder?.sendMessage(
                        BleRequest.sendInflation(
                            lInflationVal,//左侧当前实际值
                            value//右侧将要充放气到的实际值
                        )
                    )
                }
            }
        }
    }


    var mBinder: MainBleService.BleBinder? = null
    /**
     * onServiceDisconnected leaves mBinder as it was.
     */
    var mConnection: ServiceConnection = object : ServiceConnection {

        override fun onServiceDisconnected(name: ComponentName?) {}

        // Sets the binder that sendMessage uses; until this runs, every command is skipped.
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mBinder = service as MainBleService.BleBinder?
        }
    };
}

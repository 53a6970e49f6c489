/*
 * A compound view inflated from bed_heath_data_view that shows a sleep summary, heart and breath
 * rates, and an ECGSurfaceView trace. setData(SleepBed) fills the score bar, the awake, light and
 * deep percentage bars with their durations, and three count labels. setData(Int) draws one point,
 * then getEcgData builds a queue of generated samples that an Rx interval feeds to the surface
 * every 100 ms on the main thread. The onPause flag, set by onPause and onResume, stops the
 * surface both in setData(Int) and on each tick. Only one subscription is held in mDisposable; it
 * is replaced on each call and disposed on detach.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.health

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.pbase.been.SleepBed
import com.meltanix.pbase.extend.getD
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.getIntToHMString
import com.meltanix.pbase.extend.getS
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.LinkedList
import java.util.Random
import java.util.concurrent.TimeUnit

class HealDataView : LinearLayout {
    /**
     * Called when the share text is tapped; it is set through setClickCallback.
     */
    private var mClickCallback : (() -> Unit)? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.bed_heath_data_view, this)
        // Each constructor does the same setup: inflate, set the surface's z-order flags, and wire
        // the share click.
        findViewById<ECGSurfaceView>(R.id.surfaceView).setZOrderOnTop(true)
        findViewById<ECGSurfaceView>(R.id.surfaceView).setZOrderMediaOverlay(true)
        findViewById<TextView>(R.id.share).setOnClickListener {
            mClickCallback?.invoke()
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.bed_heath_data_view, this)
        findViewById<ECGSurfaceView>(R.id.surfaceView).setZOrderOnTop(true)
        findViewById<ECGSurfaceView>(R.id.surfaceView).setZOrderMediaOverlay(true)
        findViewById<TextView>(R.id.share).setOnClickListener {
            mClickCallback?.invoke()
        }
    }

    constructor(context: Context, attrs: AttributeSet, def: Int) : super(context, attrs, def) {
        LayoutInflater.from(getContext()).inflate(R.layout.bed_heath_data_view, this)
        findViewById<ECGSurfaceView>(R.id.surfaceView).setZOrderOnTop(true)
        findViewById<ECGSurfaceView>(R.id.surfaceView).setZOrderMediaOverlay(true)
        findViewById<TextView>(R.id.share).setOnClickListener {
            mClickCallback?.invoke()
        }
    }

    fun setData(info: SleepBed) {
        // Scale factor that turns a stage's share of total time into a 0–100 percentage.
        val n = 100
        //睡眠评分
        val grade = info?.grade
        findViewById<BGAProgressBar>(R.id.gradePro)
            .setProgress(grade?.getI() ?: 0)
        // This throws if state is null; the total is the sum of the three stages, and each bar is
        // that stage divided by it.
        val time = info.state!!.sober + info.state!!.lightSleep + info.state!!.deepSleep
        //清醒 时长
        val awack = info?.state!!.sober!!
        // With zero total time the bar stays at 0 to avoid dividing by zero, but the duration text
        // is still set.
        if (time == 0) {
            findViewById<BGAProgressBar>(R.id.awakePro)
                .setProgress(0)
            findViewById<TextView>(R.id.awakeTv).setText(getIntToHMString(awack))
        } else {
            // Example: 30 awake out of 400 total gives 30/400*100 = 7.5, which is passed through
            // getI.
            val p = (awack!!.getD()) / time * n
            // A share above 0 and up to 1, such as 2 of 400 giving 0.5, is raised to 1 so a small
            // non-zero stage still shows on its bar.
            if (p <= 1 && p > 0) {
                findViewById<BGAProgressBar>(R.id.awakePro)
                    .setProgress(1)
            } else {
                findViewById<BGAProgressBar>(R.id.awakePro)
                    .setProgress(p?.getI() ?: 0)
            }
            findViewById<TextView>(R.id.awakeTv).setText(getIntToHMString(awack))
        }

        //浅睡时长
        val light = info?.state!!.lightSleep!!
        if (time == 0) {
            findViewById<BGAProgressBar>(R.id.lightSleepPro)
                .setProgress(0)
            findViewById<TextView>(R.id.lightSleepTv).setText(getIntToHMString(light))
        } else {
            // Same percentage and minimum-of-1 rule as the awake bar.
            val p = (light!!.getD()) / time * n
            if (p <= 1 && p > 0) {
                findViewById<BGAProgressBar>(R.id.lightSleepPro)
                    .setProgress(1)
            } else {
                findViewById<BGAProgressBar>(R.id.lightSleepPro)
                    .setProgress(p?.getI() ?: 0)
            }
            findViewById<TextView>(R.id.lightSleepTv).setText(getIntToHMString(light))
        }

        //深睡时长
        val deep = info?.state!!.deepSleep!!
        if (time == 0) {
            findViewById<BGAProgressBar>(R.id.deepSleepPro)
                .setProgress(0)
            findViewById<TextView>(R.id.deepSleepTv).setText(getIntToHMString(deep))
        } else {
            // Same percentage and minimum-of-1 rule as the awake bar.
            val p = (deep!!.getD()) / time * n
            if (p <= 1 && p > 0) {
                findViewById<BGAProgressBar>(R.id.deepSleepPro)
                    .setProgress(1)
            } else {
                findViewById<BGAProgressBar>(R.id.deepSleepPro)
                    .setProgress(p?.getI() ?: 0)
            }
            findViewById<TextView>(R.id.deepSleepTv).setText(getIntToHMString(deep))
        }
        //打鼾
        val snoreI = info?.snore
        findViewById<TextView>(R.id.snoreTv).setText("止鼾次数：${snoreI?.getS()}次")

        val outBedI = info?.state?.outBed
        findViewById<TextView>(R.id.outBedTv)
            .setText("离床次数：${outBedI?.getS()}次")

        val inBedI = info?.state?.inBed
        findViewById<TextView>(R.id.inBedTv).setText("翻身次数：${inBedI?.getS()}次")
    }


    fun setTitle(texts: String) {
        findViewById<TextView>(R.id.titles).setText(texts)
    }

    fun setData(value: Int) {
        // While paused, the surface is stopped and nothing is drawn or queued.
        if (onPause) {
            findViewById<ECGSurfaceView>(R.id.surfaceView).stop()
            return
        }
        findViewById<ECGSurfaceView>(R.id.surfaceView).start()
        if (value != 0)
            // Jitters a non-zero value into value-10 to value-1 (for example, 60 gives 50–59);
            // zero draws the baseline of 50.
            findViewById<ECGSurfaceView>(R.id.surfaceView).setData(value - 10 + Random().nextInt(10))
        else findViewById<ECGSurfaceView>(R.id.surfaceView).setData(50)

        // Replaces any queued samples with a new sequence for this value.
        getEcgData(value)
    }

    fun setRate(value1: Int, value2: Int) {
        findViewById<TextView>(R.id.heatRate)
            .text =
            getContext().getString(R.string.fragment_bedhealth_heatr, value1)
        findViewById<TextView>(R.id.bteathRate)
            .text =
            getContext().getString(R.string.fragment_bedhealth_breathr, value2)
    }


    /**
     * Set only by onPause and onResume; the interval keeps ticking while it is true but only stops
     * the surface.
     */
    private var onPause = false
    private fun getEcgData(value: Int) {
        val listData: LinkedList<Int> = LinkedList()
        if (value <= 0) {
            // No signal: a flat baseline
            for (i in 0..50) {
                listData.add(50)
            }
        } else {
            // Build a simulated waveform from random flat segments and small dips
            for (i in 0..7) {
                // Six of the nine entries are 1, so each of the eight segments is a flat run with
                // chance 6/9 and a dip with chance 3/9.
                val listAr = arrayListOf(1, 1, 1, 1, 1, 1, 0, 0, 0)
                if (listAr[Random().nextInt(listAr.size)] == 1) {
                    val level = Random().nextInt(8)
                    for (j in 0..20) {
                        // A flat run is 21 samples at a level from 46 to 53.
                        listData.add(level + 46)
                    }
                } else {
                    // A dip is two samples, dip-1 then dip, with dip from 40 to 49; at most 8×21 =
                    // 168 samples are queued, about 16.8 s of playback.
                    val dip = Random().nextInt(10) + 40
                    listData.add(dip - 1)
                    listData.add(dip)
                }
            }
        }

        // Disposing the previous interval first keeps a single stream feeding the surface, and
        // each stream drains only its own listData.
        mDisposable?.dispose()
        mDisposable = Observable.interval(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<Long> {
                    if (onPause) {
                        findViewById<ECGSurfaceView>(R.id.surfaceView).stop()
                        return@Consumer
                    }
                    findViewById<ECGSurfaceView>(R.id.surfaceView).start()
                    if (listData.size > 0) {
                        val next = listData.poll()
                        if (next != null) {
                            findViewById<ECGSurfaceView>(R.id.surfaceView).setData(next)
                        }
                    } else {
                        findViewById<ECGSurfaceView>(R.id.surfaceView).setData(50)
                    }
                })
    }

    private var mDisposable: Disposable? = null

    override fun onDetachedFromWindow() {
        // Disposed before super so no tick reaches the surface after detach.
        mDisposable?.dispose()
        mDisposable = null
        super.onDetachedFromWindow()
    }

    fun setClickCallback(l: () -> Unit) {
        mClickCallback = l
    }

    fun onPause() {
        onPause = true
    }

    fun onResume() {
        onPause = false
    }

}

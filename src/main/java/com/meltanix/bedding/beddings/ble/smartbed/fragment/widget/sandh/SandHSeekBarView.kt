/*
 * Builds a 20-step level control from a VerticalSeekBar and plus/minus buttons, keeping the step
 * in Index and showing it on the bar as Index * 5, so the bar runs from 5 to 100. Releasing a drag
 * turns the bar position into a step, and each button moves one step within 1..20. Both of these
 * paths report the new value through mProgressCall. setBarToProgressDS moves the bar from outside
 * without reporting.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.sandh

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.meltanix.bedding.R
import com.meltanix.pbase.extend.clickView

class SandHSeekBarView : LinearLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.bed_sandh_seekbar, this)
        // Index is already 1 here because property initializers run before secondary constructor
        // bodies, so the bar starts at 5.
        findViewById<VerticalSeekBar>(R.id.bar).setmInnerProgressWidth(20)
        findViewById<VerticalSeekBar>(R.id.bar).setThumbSize(40, 40)
        findViewById<VerticalSeekBar>(R.id.bar).setProgress(Index * 5)
        findViewById<VerticalSeekBar>(R.id.bar)
            .setOnSlideChangeListener(object : VerticalSeekBar.SlideChangeListener {
                override fun onStart(slideView: VerticalSeekBar, progress: Int) {
                }

                override fun onProgress(slideView: VerticalSeekBar, progress: Int) {

                }

                override fun onStop(slideView: VerticalSeekBar, progress: Int) {
                    // Rounds down to a step without moving the thumb: released at 47 gives Index 9
                    // and reports 45, and anything below 5 gives step 1 and reports 5.
                    Index = if (progress < 5) 1 else (progress / 5)
                    mProgressCall?.invoke(Index * 5)
                }
            })
        clickView(findViewById<ImageView>(R.id.addSAH)) {
            add()
        }
        clickView(findViewById<ImageView>(R.id.reduceSAH)) {
            reduce()
        }
    }

    /**
     * Same setup as the one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.bed_sandh_seekbar, this)
        findViewById<VerticalSeekBar>(R.id.bar).setmInnerProgressWidth(20)
        findViewById<VerticalSeekBar>(R.id.bar).setThumbSize(40, 40)
        findViewById<VerticalSeekBar>(R.id.bar).setProgress(Index * 5)
        findViewById<VerticalSeekBar>(R.id.bar)
            .setOnSlideChangeListener(object : VerticalSeekBar.SlideChangeListener {
                override fun onStart(slideView: VerticalSeekBar, progress: Int) {
                }

                override fun onProgress(slideView: VerticalSeekBar, progress: Int) {

                }

                override fun onStop(slideView: VerticalSeekBar, progress: Int) {
                    Index = if (progress < 5) 1 else (progress / 5)
                    mProgressCall?.invoke(Index * 5)
                }
            })
        clickView(findViewById<ImageView>(R.id.addSAH)) {
            add()
        }
        clickView(findViewById<ImageView>(R.id.reduceSAH)) {
            reduce()
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Same setup as the one-argument constructor.
        LayoutInflater.from(getContext()).inflate(R.layout.bed_sandh_seekbar, this)
        findViewById<VerticalSeekBar>(R.id.bar).setmInnerProgressWidth(20)
        findViewById<VerticalSeekBar>(R.id.bar).setThumbSize(40, 40)
        findViewById<VerticalSeekBar>(R.id.bar).setProgress(Index * 5)
        findViewById<VerticalSeekBar>(R.id.bar)
            .setOnSlideChangeListener(object : VerticalSeekBar.SlideChangeListener {
                override fun onStart(slideView: VerticalSeekBar, progress: Int) {
                }

                override fun onProgress(slideView: VerticalSeekBar, progress: Int) {

                }

                override fun onStop(slideView: VerticalSeekBar, progress: Int) {
                    Index = if (progress < 5) 1 else (progress / 5)
                    mProgressCall?.invoke(Index * 5)
                }
            })
        clickView(findViewById<ImageView>(R.id.addSAH)) {
            add()
        }
        clickView(findViewById<ImageView>(R.id.reduceSAH)) {
            reduce()
        }
    }

    internal var Index: Int = 1

    fun setBarToProgressDS(index: Int) {
        // The range check is on the stored Index, not on the argument, and mProgressCall is not
        // called, so listeners hear nothing of this change.
        if (Index in 1..20) {
            Index = index
            findViewById<VerticalSeekBar>(R.id.bar).setProgress(Index * 5)
        }
    }

    private fun setBarToProgress(index: Int) {
        if (Index in 1..20) {
            Index = index
            findViewById<VerticalSeekBar>(R.id.bar).setProgress(Index * 5)
        }
        // Reports the value read back from the bar, so listeners get what the bar holds after
        // setProgress.
        mProgressCall?.invoke(findViewById<VerticalSeekBar>(R.id.bar).progress)
    }

    fun add() {
        // Upper bound of 20 keeps the bar at most 100; from 19 a press moves to 20 and reports
        // 100.
        if (Index == 20) return
        Index += 1
        setBarToProgress(Index)
    }

    internal fun reduce() {
        // Lower bound of 1 keeps the bar at least 5.
        if (Index == 1) return
        Index -= 1
        setBarToProgress(Index)
    }

    /**
     * Receives multiples of 5 after a drag ends or a button press; null means changes go
     * unreported.
     */
    var mProgressCall: ((Int) -> Unit)? = null
    fun setmProgressCall(l: (Int) -> Unit) {
        mProgressCall = l
    }
}

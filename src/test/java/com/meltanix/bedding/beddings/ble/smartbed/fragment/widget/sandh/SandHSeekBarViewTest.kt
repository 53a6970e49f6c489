/*
 * Checks that dragging SandHSeekBarView's upright bar leaves the bar where it was let go but
 * reports the nearest lower step to the callback, and that the add button reports and moves to the
 * next step. The view is measured and laid out by hand so the bar has a real height to map touch
 * positions onto.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.sandh

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import com.meltanix.bedding.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SandHSeekBarViewTest {

    @Test
    fun aDragOnTheUprightBarIsReportedAsTheStepBelowWhereItWasLetGo() {
        val view = SandHSeekBarView(Robolectric.setupActivity(Activity::class.java))
        // Without measure and layout the bar's height is 0, and travel below would be negative.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val reports = ArrayList<Int>()
        view.setmProgressCall { reports.add(it) }
        val bar = view.findViewById<VerticalSeekBar>(R.id.bar)

        // the thumb's centre travels from 20 px below the top (max) to 20 px above the bottom (0)
        val travel = bar.height - 40f
        // Progress grows upward, so 37 % sits 63 % of the travel below the top stop. For example,
        // a bar 240 px high gives 200 px of travel and y = 20 + 126 = 146.
        val y = 20 + travel * (1 - 0.37f)
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.width / 2f, y, 0))
        }
        assertEquals(37, bar.progress)
        view.findViewById<View>(R.id.addSAH).performClick()

        // The drag lands at 37 but is reported as 35, the step of 5 below it. addSAH then goes to
        // 40, reports it, and moves the bar there.
        assertEquals(listOf(35, 40), reports)
        assertEquals(40, bar.progress)
    }
}

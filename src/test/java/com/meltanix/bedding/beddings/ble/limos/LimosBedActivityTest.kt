package com.meltanix.bedding.beddings.ble.limos

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.meltanix.bedding.MainScreen
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.pbase.bleservice.been.BleType
import devices.BleStandIn
import devices.StandInLimosBed
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Limos bed's control screen, linked to a stand-in bed as HomeBleFragment links it. */
@RunWith(RobolectricTestRunner::class)
class LimosBedActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var screen: MainScreen
    private lateinit var bed: StandInLimosBed
    private lateinit var controls: LimosBedActivity

    @Before
    fun setUp() {
        screen = MainScreen()
        bed = screen.link(BleStandIn.of("limos_01", 0) as StandInLimosBed, BleType.LIMOS)
        controls = screen.open(LimosBedActivity.createIntent(app)) as LimosBedActivity
    }

    @After
    fun tearDown() = screen.close()

    private fun tap(id: Int) {
        controls.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A finger on the button until the condition holds. */
    private fun hold(id: Int, until: () -> Boolean) {
        val button = controls.findViewById<View>(id)
        val now = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        StandInApi.until(until)
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    private fun position() = listOf(bed.head, bed.foot)

    @Test
    fun eachControlMovesTheBed() {
        // The three holds leave the foot above the head and the head below 10, a position unlike
        // either preset, so recalling it proves the memory was stored.
        hold(R.id.HAndFUp) { bed.head >= 10 }
        hold(R.id.footUp) { bed.foot > bed.head }
        hold(R.id.headDown) { bed.head < 10 }
        val held = position()
        // The long press on memoryMode stores the current head and foot.
        controls.findViewById<View>(R.id.memoryMode).performLongClick()
        tap(R.id.lieMode)
        assertEquals(listOf(0, 0), position())
        tap(R.id.memoryMode)
        assertEquals(held, position())
        tap(R.id.casualMode)
        // casualMode is a fixed preset of head 40 and foot 20.
        assertEquals(listOf(40, 20), position())
        assertEquals(0, bed.refused)
    }
}

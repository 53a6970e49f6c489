package com.meltanix.bedding.beddings.ble

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.MainScreen
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.bedding.beddings.ble.hjfbed.HjBedActivity
import com.meltanix.bedding.beddings.ble.hjsixbed.HjSixBedActivity
import com.meltanix.bedding.beddings.ble.hjsixplusbed.HjSixBedPlusActivity
import com.meltanix.pbase.bleservice.been.BleType
import devices.BleStandIn
import devices.StandInChair
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The control screens of the HJ beds and chair and of HC-43, each linked to a stand-in as HomeBleFragment links it. */
@RunWith(RobolectricTestRunner::class)
class HjScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var screen: MainScreen
    private lateinit var chair: StandInChair
    private lateinit var controls: Activity

    @Before
    fun setUp() {
        screen = MainScreen()
    }

    @After
    fun tearDown() = screen.close()

    /** The device of that name linked as that type, and its screen opened with the intent Routing makes. */
    private fun open(name: String, type: BleType, intent: Intent) {
        // Every screen here talks to a StandInChair, so the cast holds only for names that
        // BleStandIn.of maps to that class.
        chair = screen.link(BleStandIn.of(name, 0) as StandInChair, type)
        controls = screen.open(intent)
    }

    private fun tap(view: View) {
        view.performClick()
        // Idling runs the work the click posted to the main looper before the next step or assert.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tap(id: Int) = tap(controls.findViewById<View>(id))

    /** A finger on the button until the condition holds. */
    private fun hold(id: Int, until: () -> Boolean) {
        val button = controls.findViewById<View>(id)
        // Both events carry the same time stamp and point. The real length of the press comes from
        // StandInApi.until, which runs while the button still sees the finger down.
        val now = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        StandInApi.until(until)
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    /** The Nth mode of the row of modes, scrolled into view. */
    private fun mode(n: Int): View {
        val row = controls.findViewById<RecyclerView>(R.id.titleLayout)
        // An item of a RecyclerView only has a view holder once it is scrolled into view and laid
        // out. The idle lets that layout happen, and the !! below fails if the item still has
        // none.
        row.scrollToPosition(n)
        shadowOf(Looper.getMainLooper()).idle()
        return row.findViewHolderForAdapterPosition(n)!!.itemView.findViewById(R.id.container)
    }

    /**
     * Returns head, centre and foot in that order, the shape the position asserts compare against.
     */
    private fun position() = listOf(chair.head, chair.centre, chair.foot)

    @Test
    fun eachControlOfTheChairScreenMovesTheChair() {
        open("MPE_HJ012-01", BleType.HJ012, HjBedActivity.createIntent(app).putExtra("isChair", true))
        hold(R.id.HAndFUp) { chair.head >= 20 }
        // The first pass lets frames already sent land. The second pass then shows there is no
        // further movement after release.
        StandInApi.pass(300)
        val held = position()
        StandInApi.pass(300)
        assertEquals("the chair stops when released", held, position())
        hold(R.id.footDown) { chair.foot < held[2] }

        // A long press on dpsMode stores the current position, so tapping it after lieMode must
        // bring the head back to the held value.
        controls.findViewById<View>(R.id.dpsMode).performLongClick()
        tap(R.id.lieMode)
        assertEquals(listOf(0, 0, 0), position())
        tap(R.id.dpsMode)
        assertEquals(held[0], chair.head)
        tap(R.id.memoryMode)
        assertEquals(listOf(20, 0, 0), position())
        assertEquals(0, chair.refused)
    }

    @Test
    fun eachControlOfTheHc43ScreenReachesTheDevice() {
        open("HC-43-01", BleType.HC00, HjSixBedActivity.createIntent(app))
        hold(R.id.allUpHJ) { chair.head >= 20 }
        mode(2).performLongClick() // anti-snore: stores the position
        tap(mode(0))
        assertEquals(listOf(0, 0, 0), position())
        tap(mode(2))
        assertTrue(chair.head >= 20 && chair.head == chair.foot)

        // R.id.time is tapped twice, and the timer check below expects 20 after both taps.
        listOf(R.id.headShock, R.id.footShock, R.id.mode, R.id.lamp, R.id.time, R.id.time).forEach { tap(it) }
        assertEquals(listOf(1, 1, 2, 20), listOf(chair.headMassage, chair.footMassage, chair.massageMode, chair.timer))
        assertTrue(chair.lamp)
        assertEquals(0, chair.refused)
    }

    @Test
    fun eachControlOfTheHj006PlusScreenReachesTheBed() {
        open("MPE_HJ006-1-01", BleType.HJ006P, HjSixBedPlusActivity.createIntent(app))
        hold(R.id.headUpHJ) { chair.head >= 10 }
        tap(mode(1))
        assertEquals(listOf(30, 10, 40), position()) // zero gravity
        // Holding foot-down after the preset shows that manual moves still reach the device.
        hold(R.id.footDownHJ) { chair.foot < 40 }
        listOf(R.id.headShock, R.id.min30).forEach { tap(it) }
        assertEquals(listOf(1, 30), listOf(chair.headMassage, chair.timer))
        assertEquals(0, chair.refused)
    }
}

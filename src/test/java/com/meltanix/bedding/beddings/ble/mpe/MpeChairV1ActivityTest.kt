/*
 * Drives MpeChairV1Activity under Robolectric against a StandInMpe linked under the name
 * "MpeV2C-5S" with type MpeV2C5 and code -1. It checks that the leg motor, a preset, massage, the
 * lamp and the wake alarm reach the chair, and that the alarm screen reopens on what the chair
 * holds. setUp links the chair, opens the screen and waits for the chair's clock to be set, which
 * follows the status request. After each click, tap waits 100 ms so the status can come back.
 */
package com.meltanix.bedding.beddings.ble.mpe

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.contrarywind.view.WheelView
import com.meltanix.bedding.MainScreen
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.pbase.bleservice.been.BleType
import devices.BleStandIn
import devices.StandInMpe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The V1 chair's screen (MpeV3C-1, MpeV2C-5, MpeV2C-5S), linked to a stand-in MpeV2C-5S as HomeBleFragment links it. */
@RunWith(RobolectricTestRunner::class)
class MpeChairV1ActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var screen: MainScreen
    private lateinit var chair: StandInMpe
    private lateinit var controls: MpeChairV1Activity

    @Before
    fun setUp() {
        screen = MainScreen()
        // The same -1 is passed both as the link's code and as the screen's "bedType" extra.
        chair = screen.link(BleStandIn.of("MpeV2C-5S", 0) as StandInMpe, BleType.MpeV2C5, -1)
        // as mpeChairV1(10, code) opens it, the name ending in S giving code -1
        controls = screen.open(MpeChairV1Activity.createIntent(app).putExtra("chairType", 10).putExtra("bedType", -1)) as MpeChairV1Activity
        // The wait ends once the clock is no longer "-", which shows the app has talked to the
        // chair.
        StandInApi.until { chair.clock != "-" } // the status asked for, then the clock set
    }

    @After
    fun tearDown() = screen.close()

    private fun tap(v: View) {
        v.performClick()
        StandInApi.pass(100) // the chair's status comes back
    }

    private fun tap(id: Int) = tap(controls.findViewById<View>(id))

    private fun selected(id: Int) = controls.findViewById<View>(id).isSelected

    @Test
    fun theControlsMoveTheChairAndTheAlarmReachesIt() {
        // The title is checked before any control is touched.
        assertEquals("太空椅2.0.5", controls.findViewById<TextView>(R.id.tv_title).text)
        val legUp = controls.findViewById<View>(R.id.legUp)
        val now = SystemClock.uptimeMillis()
        legUp.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // On this chair the leg button drives motor 1.
        StandInApi.until { chair.motors[1] >= 10 }
        legUp.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        StandInApi.pass(600)
        val held = chair.motors[1]
        StandInApi.pass(600)
        // The 600 ms wait before reading held lets the stop settle; the second wait shows that the
        // leg no longer moves.
        assertEquals("the leg stops when released", held, chair.motors[1])

        val modes = controls.findViewById<RecyclerView>(R.id.titleLayout)
        tap(modes.getChildAt(2).findViewById<View>(R.id.container)) // 放松
        // The third preset sets each of the first three motors to 30.
        assertEquals(listOf(30, 30, 30), chair.motors.take(3))
        listOf(R.id.footShock, R.id.mode1, R.id.min10, R.id.lamp).forEach { tap(it) }
        // footShock alone gives massage 2; mode1 and min10 give 1 each.
        assertEquals(listOf(2, 1, 1, 1), listOf(chair.massage, chair.massageMode, chair.massageTime, chair.lamp))
        assertTrue(listOf(R.id.footShockImg, R.id.mode1Img, R.id.min10Img, R.id.lampImg).all { selected(it) })
        tap(R.id.lamp)
        assertEquals(0, chair.lamp)
        // A second lamp tap turns it off; headShock was never tapped, so its image stays
        // unselected.
        assertTrue(!selected(R.id.lampImg) && !selected(R.id.headShockImg))

        tap(R.id.alarmCkock) // the wake alarm, for the S chair
        // The started alarm activity is read from the shadow and opened through screen.open,
        // because Robolectric does not launch it.
        val alarm = screen.open(shadowOf(controls).nextStartedActivity)
        // Six clicks step the hour wheel from 0 to 6; the minute wheel is left at 0.
        repeat(6) { alarm.findViewById<WheelView>(R.id.hourWv).performClick() }
        alarm.findViewById<View>(R.id.switchs).performClick()
        alarm.findViewById<View>(R.id.weekll).performClick()
        StandInApi.pass(100) // the dialog is laid out
        val week = ShadowDialog.getLatestDialog()
        // Day 2 is the third row, stored as bit 0x04.
        week.findViewById<RecyclerView>(R.id.recycleView).getChildAt(2).findViewById<View>(R.id.item).performClick()
        week.findViewById<View>(R.id.sure).performClick()
        alarm.findViewById<View>(R.id.sure).performClick()
        // The alarm is stored as hour, minute and day bits: 6, 0 and 0x04.
        StandInApi.until { chair.awake.toList() == listOf(6, 0, 0x04) }
        StandInApi.pass(100)
        tap(R.id.alarmCkock) // opens on what the chair holds
        val again = screen.open(shadowOf(controls).nextStartedActivity)
        // The reopened wheel reads "06", so the hour came back from the chair.
        assertEquals("06", again.findViewById<WheelView>(R.id.hourWv).let { it.adapter.getItem(it.currentItem) })
        assertTrue(again.findViewById<View>(R.id.awakeSwitch).findViewById<Switch>(R.id.switchs).isChecked)
        assertEquals(0, chair.refused)
    }
}

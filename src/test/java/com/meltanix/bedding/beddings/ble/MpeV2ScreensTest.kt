package com.meltanix.bedding.beddings.ble

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.MainScreen
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.bedding.beddings.base.music.MusicActivity
import com.meltanix.bedding.beddings.ble.chairsv2.ChairsV2Activity
import com.meltanix.bedding.beddings.ble.mpe.MpeAwakeActivity
import com.meltanix.bedding.beddings.ble.mpev2b_1.MpeV2BOneActivity
import com.meltanix.bedding.beddings.ble.mpev2b_2.MpeV2BTwoActivity
import com.meltanix.pbase.bleservice.been.BleType
import devices.BleStandIn
import devices.StandInMpe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The MPE V2 beds' and chairs' control screens, each linked to a stand-in MPE device as HomeBleFragment links it. */
@RunWith(RobolectricTestRunner::class)
class MpeV2ScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var screen: MainScreen
    private lateinit var bed: StandInMpe
    private lateinit var controls: Activity

    @Before
    fun setUp() {
        screen = MainScreen()
    }

    @After
    fun tearDown() = screen.close()

    /** The device of that name linked as that type with its code, and its screen opened with the intent Routing makes, once the first status has come. */
    private fun open(name: String, type: BleType, code: Int, intent: Intent, reported: () -> Any?) {
        // The code goes to link with the type. The tests give the screen's bedType extra the same
        // number: -1 for MpeV2B-1S, 1 for MpeV2C-2.1 and none for MpeV2C-4 with code 0.
        bed = screen.link(BleStandIn.of(name, 0) as StandInMpe, type, code)
        controls = screen.open(intent)
        // Any non-null value ends the wait. Every test passes the screen's been, so nothing is
        // tapped before the screen holds device data.
        StandInApi.until { reported() != null }
    }

    private fun tap(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tap(id: Int) = tap(controls.findViewById<View>(id))

    /** A finger on the button until the condition holds, then the frames still on their way. */
    private fun hold(id: Int, until: () -> Boolean) {
        val button = controls.findViewById<View>(id)
        val now = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        StandInApi.until(until)
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        StandInApi.pass(300)
    }

    /**
     * Returns one flag per id in the order given, so the asserts line up element by element.
     */
    private fun selected(vararg ids: Int) = ids.map { controls.findViewById<View>(it).isSelected }

    @Test
    fun eachControlOfTheV2BOneScreenReachesTheBedAndItsAlarmOpensWithTheBedsTime() {
        val intent = MpeV2BOneActivity.createIntent(app).putExtra("isChair", false).putExtra("bedType", -1) // MpeV2B-1S
        open("MpeV2B-1S", BleType.MpeV2B1, -1, intent) { (controls as MpeV2BOneActivity).been }
        // HAndFUp moves head and foot together, so the held values of motor 0 and motor 2 must
        // match.
        hold(R.id.HAndFUp) { bed.motors[0] >= 10 }
        val held = bed.motors.toList()
        assertEquals(held[0], held[2])

        // The long press stores the held position, which tapping casualMode after lieMode must
        // restore exactly.
        controls.findViewById<View>(R.id.casualMode).performLongClick()
        tap(R.id.lieMode)
        assertEquals(listOf(0, 0, 0, 0), bed.motors.toList())
        tap(R.id.casualMode)
        assertEquals(held, bed.motors.toList())
        bed.awake.apply { set(0, 7); set(1, 30); set(2, 0x1F) } // the bed's next status carries its alarm
        tap(R.id.dpsMode)
        assertEquals("OFFICE", bed.preset)

        tap(R.id.alarmCkock)
        val alarm = shadowOf(controls).nextStartedActivity
        assertEquals(MpeAwakeActivity::class.java.name, alarm.component!!.className)
        // listOf<Byte> makes the literals Bytes, so they equal the boxed results of getByteExtra;
        // plain Int literals would never compare equal.
        assertEquals(listOf<Byte>(7, 30, 0x1F), listOf(alarm.getByteExtra("hour", 0), alarm.getByteExtra("min", 0), alarm.getByteExtra("week", 0)))
        tap(R.id.musicTool)
        assertEquals(MusicActivity::class.java.name, shadowOf(controls).nextStartedActivity.component!!.className)
        assertEquals(0, bed.refused)
    }

    @Test
    fun eachControlOfTheV2BTwoChairScreenReachesTheChairAndShowsItsMassageAndLamp() {
        val intent = MpeV2BTwoActivity.createIntent(app).putExtra("isChair", true).putExtra("bedType", 1) // MpeV2C-2.1
        open("MpeV2C-2.1", BleType.MpeV2C21, 1, intent) { (controls as MpeV2BTwoActivity).been }
        hold(R.id.allUp) { bed.motors[0] >= 10 }
        val held = bed.motors.toList()
        val modes = controls.findViewById<RecyclerView>(R.id.titleLayout)
        // This local mode does not scroll like HjScreensTest's, so it relies on positions 0 and 2
        // being laid out already.
        fun mode(n: Int) = modes.findViewHolderForAdapterPosition(n)!!.itemView.findViewById<View>(R.id.container)
        mode(2).performLongClick() // relax (the chair's list): stores the position
        tap(mode(0))
        assertEquals(listOf(0, 0, 0, 0), bed.motors.toList())
        tap(mode(2))
        assertEquals(held, bed.motors.toList())

        listOf(R.id.headShock, R.id.footShock, R.id.mode3, R.id.min20, R.id.lamp).forEach { tap(it) }
        assertEquals(listOf(3, 3, 2, 1), listOf(bed.massage, bed.massageMode, bed.massageTime, bed.lamp))
        // Each tapped option is selected, while its siblings mode1 and min10 are not.
        assertEquals(listOf(true, true, true, false, true, false, true), selected(R.id.headShockTv, R.id.footShockTv, R.id.mode3Tv,
            R.id.mode1Tv, R.id.min20Tv, R.id.min10Tv, R.id.lampTv))
        tap(R.id.lamp)
        assertEquals(listOf(0, false), listOf(bed.lamp, controls.findViewById<View>(R.id.lampImg).isSelected))
        // The chair variant of this screen hides the alarm clock button.
        assertEquals(View.GONE, controls.findViewById<View>(R.id.alarmCkock).visibility)
        assertEquals(0, bed.refused)
    }

    @Test
    fun eachControlOfTheChairsV2ScreenReachesTheChairAndItShowsTheSpeakerPlaying() {
        open("MpeV2C-4", BleType.MpeV2C4, 0, ChairsV2Activity.createIntent(app)) { (controls as ChairsV2Activity).been }
        hold(R.id.centerUp) { bed.motors[1] >= 10 }
        val held = bed.motors.toList()
        controls.findViewById<View>(R.id.tvMode).performLongClick()
        tap(R.id.lieMode)
        assertEquals(listOf(0, 0, 0, 0), bed.motors.toList())
        tap(R.id.tvMode)
        assertEquals(held, bed.motors.toList())

        tap(R.id.headShock)
        tap(R.id.footShock)
        assertEquals(3, bed.massage)
        assertEquals(listOf(true, true), selected(R.id.headShockTv, R.id.footShockTv))

        tap(R.id.musicTool)
        // MusicActivity is built from the intent the chair screen started, outside MainScreen.
        // Play is pressed only once its binder is connected.
        val music = Robolectric.buildActivity(MusicActivity::class.java, shadowOf(controls).nextStartedActivity).setup()
        StandInApi.until { music.get().mBinder != null }
        music.get().findViewById<View>(R.id.play).performClick()
        StandInApi.until { bed.playState == 1 }
        val disc = controls.findViewById<ViewGroup>(R.id.btnMusic).getChildAt(0)
        // The disc is the first child of btnMusic, and any rotation above 0 shows the screen
        // animating while the chair plays.
        StandInApi.until { disc.rotation > 0f } // the music tool turns while the chair plays
        // This screen was built here, so the test takes it down itself.
        music.pause().stop().destroy()
        assertEquals(0, bed.refused)
    }
}

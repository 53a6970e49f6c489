/*
 * Drives the MpeBedActivity screen under Robolectric against a StandInMpe bed linked through
 * MainScreen, and checks that each control reaches the bed's fields and that each bed status comes
 * back into the views. openBed must run first in every test, because it sets bed and controls,
 * which every helper reads, and it waits until the first status writes "50" into leftTV. tap idles
 * the main looper so click handlers finish before the next check. hold, schedule and pin step time
 * with StandInApi.pass or until so the bed can answer. tearDown closes the MainScreen after each
 * test.
 */
package com.meltanix.bedding.beddings.ble.mpe

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.contrarywind.view.WheelView
import com.meltanix.bedding.MainScreen
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.bedding.beddings.ble.mpe.dialog.BellDialog
import com.meltanix.pbase.bleservice.been.BleType
import devices.BleStandIn
import devices.StandInMpe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The mpe_bed screen (MpeBedActivity), linked to a stand-in MPE bed as HomeBleFragment links it. */
@RunWith(RobolectricTestRunner::class)
class MpeBedActivityTest {
    /**
     * A getter rather than a stored value, so each read returns the application of the test now
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A new one is built in setUp before each test and closed in tearDown; the bed's link and the
     * opened activities are made through it.
     */
    private lateinit var screen: MainScreen
    private lateinit var bed: StandInMpe
    private lateinit var controls: Activity

    @Before
    fun setUp() {
        screen = MainScreen()
    }

    @After
    fun tearDown() = screen.close()

    /** The bed of that name linked as mpe_bed, its screen opened once its first status shows. */
    private fun openBed(name: String) {
        // The linked bed is kept so assertions can read its motors, massage, lamp and other fields
        // directly rather than through the page.
        bed = screen.link(BleStandIn.of(name, 0) as StandInMpe, BleType.MPEBED)
        controls = screen.open(MpeBedActivity.createIntent(app))
        // "50" in leftTV means the first status has been parsed into the page; acting earlier
        // would race the bed's first answer.
        StandInApi.until { text(R.id.leftTV) == "50" }
    }

    private fun text(id: Int) = controls.findViewById<TextView>(id).text.toString()

    /**
     * Reads the rightTv nested inside a settings row, which is where the page writes what the bed
     * holds for that row.
     */
    private fun row(id: Int) = controls.findViewById<View>(id).findViewById<TextView>(R.id.rightTv).text.toString()

    private fun tap(view: View, long: Boolean = false) {
        if (long) view.performLongClick() else view.performClick()
        // Idling runs whatever the click posted to the main looper, so the command is out before
        // the caller asserts on the bed.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Searches under this view, so the same id, such as addSAH or add, can be told apart inside
     * leftBar, rightBar or heatBar.
     */
    private fun View.tap(id: Int) = tap(findViewById<View>(id))

    /**
     * Searches the whole window and finds the first view with that id.
     */
    private fun tap(id: Int) = controls.window.decorView.tap(id)

    /** A finger on the button until the condition holds. */
    private fun hold(id: Int, until: () -> Boolean) {
        val button = controls.findViewById<View>(id)
        // Both events carry the same timestamp; the press lasts as long as StandInApi.until runs,
        // not as long as the event times say.
        val now = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        StandInApi.until(until)
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // Gives the stop command time to reach the bed before the caller reads its motors.
        StandInApi.pass(100)
    }

    /** The Nth preset of bedmode.json's row, scrolled into view. */
    private fun mode(n: Int): View {
        val row = controls.findViewById<RecyclerView>(R.id.titleLayout)
        // The row recycles its items, so position n has a view holder only once it is scrolled on
        // screen; otherwise findViewHolderForAdapterPosition returns null and the !! throws.
        row.scrollToPosition(n)
        shadowOf(Looper.getMainLooper()).idle()
        return row.findViewHolderForAdapterPosition(n)!!.itemView.findViewById(R.id.container)
    }

    /**
     * Keeps the given ids in their given order, dropping those whose view is not selected, so the
     * result can be compared with an ordered list.
     */
    private fun selected(vararg ids: Int) = ids.filter { controls.findViewById<View>(it).isSelected }

    @Test
    fun theControlsTheSoftnessAndTheHeatReachTheBedAndThePageShowsItsState() {
        openBed("mpe_bed")
        assertEquals(View.INVISIBLE, controls.findViewById<View>(R.id.checkLayout).visibility) // a single bed
        hold(R.id.headUp) { bed.motors[0] >= 10 }
        // The head's position at release; after the 600 ms pass it must be unchanged and the other
        // three motors must be 0.
        val held = bed.motors[0]
        StandInApi.pass(600)
        assertEquals("the head stops when released", listOf(held, 0, 0, 0), bed.motors.toList())

        // A long press stores the current position into that preset, so the later plain tap on
        // mode(2) brings the head back to held after the flat preset zeroed it.
        tap(mode(2), long = true) // deep sleep: stores the position
        tap(mode(0)) // flat
        assertEquals(listOf(0, 0, 0, 0), bed.motors.toList())
        tap(mode(2))
        assertEquals(held, bed.motors[0])
        tap(mode(6)) // awake: the bed goes there and the bell rings
        assertEquals(listOf(50, 0, 50, 0), bed.motors.toList())
        assertTrue(ShadowDialog.getLatestDialog() is BellDialog && ShadowDialog.getLatestDialog().isShowing)
        // Confirming closes the BellDialog, so the taps that follow reach the page and not the
        // dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure).performClick()

        listOf(R.id.headShock, R.id.footShock, R.id.mode2, R.id.min30, R.id.lamp).forEach { tap(it) }
        // Tapping both headShock and footShock gives massage 3, and the mode2, min30 and lamp taps
        // give 2, 3 and 1.
        assertEquals(listOf(3, 2, 3, 1), listOf(bed.massage, bed.massageMode, bed.massageTime, bed.lamp))
        // Waits for the lamp image to show the lamp on, then checks that exactly the four chosen
        // images are selected among the eight massage images.
        StandInApi.until { controls.findViewById<View>(R.id.lampImg).isSelected }
        assertEquals(listOf(R.id.headShockImg, R.id.footShockImg, R.id.mode2Img, R.id.min30Img),
            selected(R.id.headShockImg, R.id.footShockImg, R.id.mode1Img, R.id.mode2Img, R.id.mode3Img, R.id.min10Img, R.id.min20Img, R.id.min30Img))

        controls.findViewById<View>(R.id.leftBar).tap(R.id.addSAH)
        controls.findViewById<View>(R.id.rightBar).tap(R.id.reduceSAH)
        // One step from 50 each way, so a step is 5: 50 + 5 = 55 on the left and 50 - 5 = 45 on
        // the right.
        assertEquals(listOf(55, 45), listOf(bed.left, bed.right))
        StandInApi.until { text(R.id.rightTV) == "45" }
        controls.findViewById<View>(R.id.heatBar).tap(R.id.add)
        assertEquals(2, bed.heat)
        assertEquals(0, bed.refused)
    }

    @Test
    fun theDoubleBedMovesTheSideChosen() {
        // The "-D" name links a double bed, so the side chooser at checkLayout is visible.
        openBed("mpe_bed-D")
        assertEquals(View.VISIBLE, controls.findViewById<View>(R.id.checkLayout).visibility)
        tap(R.id.rightCheck) // both sides
        tap(R.id.leftCheck) // the right side alone
        // With only the right side chosen, the head button drives motor 2, and motor 0 stays at 0.
        hold(R.id.headUp) { bed.motors[2] >= 10 }
        assertEquals(0, bed.motors[0])
        tap(mode(1)) // casual
        // The casual preset sets only the chosen side's motors, 2 and 3, to 40 and 20.
        assertEquals(listOf(0, 0, 40, 20), bed.motors.toList())
    }

    /** Sets a schedule screen opened from its settings row: the wheels stepped on, the switch on, the days picked. */
    private fun schedule(row: Int, hours: Int, minutes: Int, vararg days: Int) {
        // The row starts an activity that Robolectric does not launch; it is read from the shadow
        // and opened through screen.open.
        controls.findViewById<View>(row).performClick()
        val page = screen.open(shadowOf(controls).nextStartedActivity)
        // Each click steps a wheel by one from 0, so 7 and 5 clicks give 7:05, the time the
        // assertions expect.
        repeat(hours) { page.findViewById<WheelView>(R.id.hourWv).performClick() }
        repeat(minutes) { page.findViewById<WheelView>(R.id.minWv).performClick() }
        page.findViewById<View>(R.id.switchs).performClick()
        page.findViewById<View>(R.id.weekll).performClick()
        StandInApi.pass(100) // the dialog is laid out
        val week = ShadowDialog.getLatestDialog()
        val list = week.findViewById<RecyclerView>(R.id.recycleView)
        // Days are list positions from 0, and the bed stores them as bits: days 0 and 6 give 0x01
        // | 0x40 = 0x41, and day 1 gives 0x02.
        days.forEach { list.getChildAt(it).findViewById<View>(R.id.item).performClick() }
        week.findViewById<View>(R.id.sure).performClick()
        page.findViewById<View>(R.id.sure).performClick()
        // The schedule page finishes only after its sure button is handled.
        assertTrue(page.isFinishing)
    }

    private fun wifi(name: String, password: String) {
        tap(R.id.wifill)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.nameEdt).setText(name)
        dialog.findViewById<EditText>(R.id.pwdEdt).setText(password)
        dialog.findViewById<View>(R.id.sure).performClick()
    }

    /** The child-lock password, typed on the dialog's keypad. */
    private fun pin() {
        StandInApi.pass(600) // the dialog (again) shows
        val dialog = ShadowDialog.getLatestDialog()
        listOf(R.id.one, R.id.two, R.id.three, R.id.four, R.id.sure).forEach { dialog.findViewById<View>(it).performClick() }
    }

    @Test
    fun theSettingsReachTheBedAndItsRowsShowWhatItHolds() {
        openBed("mpe_bed")
        // A five-letter password is refused: the snackbar shows and the bed's wifi stays false.
        wifi("HomeNetwork-5G-2024", "short")
        StandInApi.until { StandInApi.snackbar(controls.window.decorView) == "发送失败，请检测密码是否正确" }
        assertFalse(bed.wifi)
        wifi("HomeNetwork-5G-2024", "secret12")
        // startsWith, because the row has more after this text.
        StandInApi.until { row(R.id.wifill).startsWith("硬件已连接上wifi") }
        assertEquals(listOf("HomeNetwork-5G-2024", "secret12"), listOf(bed.ssid, bed.password))

        schedule(R.id.awakell, 7, 5, 0, 6)
        schedule(R.id.airsupply, 22, 30, 1)
        StandInApi.until { row(R.id.airsupply) == "周二  (22 : 30)" }
        // Each schedule is held as hour, minute and day bits, as traced in schedule.
        assertEquals(listOf(listOf(7, 5, 0x41), listOf(22, 30, 0x02)), listOf(bed.awake.toList(), bed.air.toList()))
        // This row shows the hour and minute without leading zeros.
        assertEquals("周一  周日  (7 : 5)", row(R.id.awakell))
        tap(R.id.aline)
        assertTrue(bed.aLine)

        tap(R.id.chideMode)
        pin()
        pin() // again, to confirm
        // The four digits are typed twice, and after the second time the child-lock switch is on.
        assertTrue(controls.findViewById<Switch>(R.id.chideModeSw).isChecked)
        val pages = controls.findViewById<ViewPager>(R.id.viewPager)
        pages.currentItem = 3
        pages.currentItem = 0 // back on the control page: hidden under the lock
        // With the lock on, vagueBg covers the page and the bed controls are GONE.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.vagueBg, R.id.bedcontrlll).map { controls.findViewById<View>(it).visibility })
    }
}

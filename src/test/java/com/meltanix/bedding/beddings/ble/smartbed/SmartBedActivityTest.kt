package com.meltanix.bedding.beddings.ble.smartbed

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.contrarywind.view.WheelView
import com.meltanix.bedding.MainScreen
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.pbase.bleservice.been.BleType
import devices.BleStandIn
import devices.StandInSmartBed
import java.io.File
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

/** The smart bed's screens, linked to a stand-in bed as HomeBleFragment links it. */
@RunWith(RobolectricTestRunner::class)
class SmartBedActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var screen: MainScreen
    private lateinit var bed: StandInSmartBed
    /**
     * Set only by openBed, so reading it before that call throws an uninitialised-property error.
     */
    private lateinit var controls: SmartBedActivity

    @Before
    fun setUp() {
        screen = MainScreen()
        bed = screen.link(BleStandIn.of("BED_01", 0) as StandInSmartBed, BleType.SmartBed)
        StandInApi.until { bed.reports > 0 } // the link is up: the first heartbeat is answered
    }

    @After
    fun tearDown() = screen.close()

    private fun openBed() {
        controls = screen.open(SmartBedActivity.createIntent(app)) as SmartBedActivity
    }

    private fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        // Idling runs the work the click posted, so the caller's next assertion sees its effect
        // rather than a stale state.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The down and event times are both now, at point (1, 1). A DOWN alone keeps the control
     * pressed until a matching UP is sent.
     */
    private fun View.touch(action: Int) {
        val now = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1f, 1f, 0))
    }

    /**
     * Settings rows are included layouts, so the row is found first and then its rightTv.
     */
    private fun row(id: Int) = controls.findViewById<View>(id).findViewById<TextView>(R.id.rightTv).text.toString()

    @Test
    fun theControlsTheFirmnessAndTheHeatMoveTheBed() {
        openBed()
        val root = controls.window.decorView
        val headUp = controls.findViewById<View>(R.id.headUp)
        headUp.touch(MotionEvent.ACTION_DOWN)
        // The head keeps rising while pressed, so the wait ends at a height of 6 or more rather
        // than at an exact value.
        StandInApi.until { bed.heights[0] >= 6 }
        headUp.touch(MotionEvent.ACTION_UP)
        // The first 600 ms let any in-flight movement end. The second 600 ms must then change
        // nothing.
        StandInApi.pass(600)
        val held = bed.heights.toList()
        StandInApi.pass(600)
        assertEquals("the head stops when released", held, bed.heights.toList())
        // The first two heights move together and the last two stay at 0. For example, if the head
        // stopped at 7, held is [7, 7, 0, 0].
        assertEquals(listOf(held[0], held[0], 0, 0), held)

        // The long click stores the current position, which the later tap on memoryMode brings
        // back after lieMode has flattened the bed.
        controls.findViewById<View>(R.id.memoryMode).performLongClick()
        root.tap(R.id.lieMode)
        assertEquals(listOf(0, 0, 0, 0), bed.heights.toList())
        root.tap(R.id.memoryMode)
        assertEquals(held, bed.heights.toList())
        root.tap(R.id.casualMode)
        assertEquals(listOf(22, 22, 22, 22), bed.heights.toList())

        controls.findViewById<View>(R.id.leftBar).tap(R.id.addSAH)
        controls.findViewById<View>(R.id.rightBar).tap(R.id.reduceSAH)
        // One step up on the left bar and one step down on the right bar leave the bed at 55 and
        // 45.
        assertEquals(listOf(55, 45), listOf(bed.left, bed.right))
        // The right number on the screen follows the bed's report, so the test waits for 45 to
        // arrive.
        StandInApi.until { controls.findViewById<TextView>(R.id.rightTV).text == "45" }
        controls.findViewById<View>(R.id.heatBar).tap(R.id.add)
        controls.findViewById<View>(R.id.heatBar).tap(R.id.add)
        assertEquals(2, bed.heat)
        assertEquals(0, bed.refused)
    }

    @Test
    fun theLiveHealthAndTheWifiShowWhatTheBedReports() {
        openBed()
        val heart = controls.findViewById<View>(R.id.leftHealdata).findViewById<TextView>(R.id.heatRate)
        StandInApi.until { heart.text.matches(Regex("心率 6\\d次/分")) }
        assertEquals("硬件未连接上wifi", row(R.id.wifill))

        controls.findViewById<View>(R.id.wifill).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.nameEdt).setText("home")
        dialog.findViewById<EditText>(R.id.pwdEdt).setText("secret12")
        dialog.findViewById<View>(R.id.sure).performClick()
        // The dialog's sure sends the typed SSID and password. The bed's wifi flag turns on only
        // after it takes them.
        StandInApi.until { bed.wifi }
        assertEquals(listOf("home", "secret12"), listOf(bed.ssid, bed.password))
        StandInApi.until { row(R.id.wifill) == "硬件已连接上wifi" }
    }

    /** Sets a schedule screen opened from its settings row: the wheels stepped on, the switch on, the days picked. */
    private fun schedule(row: Int, hours: Int, minutes: Int, vararg days: Int) {
        // The row's click starts the schedule page, which is then opened through MainScreen so it
        // runs as a real activity.
        controls.findViewById<View>(row).performClick()
        val page = screen.open(shadowOf(controls).nextStartedActivity)
        // Each click steps the wheel by one from its first item, so 7 clicks select hour 7.
        repeat(hours) { page.findViewById<WheelView>(R.id.hourWv).performClick() }
        repeat(minutes) { page.findViewById<WheelView>(R.id.minWv).performClick() }
        page.findViewById<View>(R.id.switchs).performClick()
        page.findViewById<View>(R.id.weekll).performClick()
        StandInApi.pass(100) // the dialog is laid out
        val week = ShadowDialog.getLatestDialog()
        val list = week.findViewById<RecyclerView>(R.id.recycleView)
        // Days are indices into the week list as laid out. In the wake test, 0 and 6 become Monday
        // and Sunday on the row.
        days.forEach { list.getChildAt(it).findViewById<View>(R.id.item).performClick() }
        week.findViewById<View>(R.id.sure).performClick()
        page.findViewById<View>(R.id.sure).performClick()
        // Confirming the page must finish it. Otherwise the values were not accepted.
        assertTrue(page.isFinishing)
    }

    @Test
    fun theWakeAlarmAndTheAirSupplyReachTheBedAndTheirRowsShowThem() {
        openBed()
        schedule(R.id.awakell, 7, 5, 0, 6)
        // The days arrive as a bit mask with bit n set for day index n. Days 0 and 6 give 0x01 |
        // 0x40 = 0x41, and day 1 alone gives 0x02.
        StandInApi.until { bed.wake.toList() == listOf(7, 5, 0x41) }
        schedule(R.id.airsupply, 22, 30, 1)
        StandInApi.until { bed.air.toList() == listOf(22, 30, 0x02) }
        // The row lists the picked days and then "(hour : minute)" without zero padding, so 7:05
        // shows as "(7 : 5)".
        StandInApi.until { row(R.id.airsupply) == "周二  (22 : 30)" }
        assertEquals("周一  周日  (7 : 5)", row(R.id.awakell))

        controls.findViewById<View>(R.id.awakell).performClick() // opens on what the bed holds
        val again = screen.open(shadowOf(controls).nextStartedActivity)
        // The reopened page reads the alarm back from the bed: its hour wheel sits on "07" and the
        // switch stays on.
        assertEquals("07", again.findViewById<WheelView>(R.id.hourWv).let { it.adapter.getItem(it.currentItem) })
        assertTrue(again.findViewById<View>(R.id.awakeSwitch).findViewById<Switch>(R.id.switchs).isChecked)
    }

    @Test
    fun theSelfCheckSettlesTheChosenSideOnItsResult() {
        openBed()
        controls.findViewById<View>(R.id.checkll).performClick()
        val check = screen.open(shadowOf(controls).nextStartedActivity)
        val root = check.window.decorView
        // Picking rightCheck means only the right side is set from the check's result.
        root.tap(R.id.rightCheck)
        root.tap(R.id.woman)
        check.findViewById<EditText>(R.id.heightEdt).setText("165")
        check.findViewById<EditText>(R.id.weightEdt).setText("55")
        check.findViewById<EditText>(R.id.ageEdt).setText("30")
        root.tap(R.id.start)
        StandInApi.until { check.findViewById<TextView>(R.id.tips).text == "检测成功" }
        assertEquals("（中等）", check.findViewById<TextView>(R.id.timeTV).text)
        // After a successful check with a 中等 result, the bed's sides are at 50 on the left and 60
        // on the right.
        assertEquals(listOf(50, 60), listOf(bed.left, bed.right))
    }

    @Test
    fun theNightsReportShowsAndIsSharedToWechat() {
        StandInApi.post("sleepInfo/upload", "phone" to screen.phone, "left.grade" to "86", "left.sober" to "40",
            "left.lightSleep" to "250", "left.deepSleep" to "130", "left.heartRate" to "62", "left.snore" to "3")
        openBed()
        val left = controls.findViewById<View>(R.id.leftHealdata)
        // 250 minutes of light sleep shows as 4 hours 10 minutes, since 250 = 4 × 60 + 10.
        StandInApi.until { left.findViewById<TextView>(R.id.lightSleepTv).text == "4小时10分钟" }
        assertEquals("止鼾次数：3次", left.findViewById<TextView>(R.id.snoreTv).text)

        left.tap(R.id.share)
        val card = ShadowDialog.getLatestDialog()
        assertEquals("86", card.findViewById<TextView>(R.id.score).text)
        assertEquals("62次/分钟", card.findViewById<TextView>(R.id.heartRateTv).text)
        StandInApi.pass(3200) // the card is drawn, saved, then shared
        // The share goes through a chooser, so the real ACTION_SEND intent sits in EXTRA_INTENT.
        // Its EXTRA_TEXT holds the path of the saved card, which must not be empty.
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(File(share.getStringExtra(Intent.EXTRA_TEXT)!!).length() > 0)
    }
}

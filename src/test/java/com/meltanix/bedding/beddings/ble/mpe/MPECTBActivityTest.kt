package com.meltanix.bedding.beddings.ble.mpe

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.meltanix.bedding.MainScreen
import com.meltanix.bedding.Microphone
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.bedding.main.dialog.DisNetworkDialog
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
import java.io.File

/** The MPE beds' screen (MPECTBActivity) of each type and its snore detection, linked to a stand-in MPE bed as HomeBleFragment links it. */
@RunWith(RobolectricTestRunner::class)
class MPECTBActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var screen: MainScreen
    private lateinit var bed: StandInMpe
    private lateinit var controls: MPECTBActivity

    @Before
    fun setUp() {
        screen = MainScreen()
    }

    @After
    fun tearDown() = screen.close()

    /** The device of that name linked as that type with the code its name gives, and the screen goCTB opens for that code, once it has read the bed. */
    private fun openBed(name: String, type: BleType, code: Int) {
        bed = screen.link(BleStandIn.of(name, 0) as StandInMpe, type, code)
        controls = screen.open(MPECTBActivity.createIntent(app).putExtra("type", code)) as MPECTBActivity
        StandInApi.until { bed.clock != "-" } // the query and the clock went out
    }

    /**
     * Page titles in order. They depend on the type and code passed to openBed.
     */
    private fun titles() = controls.findViewById<ViewPager>(R.id.viewPager).adapter!!.let { a -> (0 until a.count).map { a.getPageTitle(it) } }

    /**
     * Searching from a given view matters where ids repeat. Each bar has its own addSAH and add,
     * and findViewById from the window returns only the first match.
     */
    private fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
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

    /** The Nth mode of the row of modes. */
    private fun mode(n: Int) {
        controls.findViewById<RecyclerView>(R.id.titleLayout).getChildAt(n).findViewById<View>(R.id.container).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The digits, then the confirm.
     */
    private fun keys(dialog: android.app.Dialog, vararg keys: Int) {
        keys.forEach { dialog.findViewById<View>(it).performClick() }
        dialog.findViewById<View>(R.id.sure).performClick()
    }

    @Test
    fun theAlarmBedsFourTabsDriveTheBed() {
        openBed("MpeV3B-5S", BleType.MpeV3B5, -5)
        assertEquals(listOf("控制", "软硬", "加热", "设置"), titles())
        val root = controls.window.decorView
        hold(R.id.headUp) { bed.motors[0] >= 10 }
        mode(1) // 休闲
        // Mode 1 sets both sides at once, 40 and 20 on each pair of motors.
        assertEquals(listOf(40, 20, 40, 20), bed.motors.toList())
        root.tap(R.id.headShock)
        StandInApi.until { controls.findViewById<View>(R.id.headShockImg).isSelected }
        assertEquals(1, bed.massage)

        controls.findViewById<View>(R.id.leftBar).tap(R.id.addSAH)
        // One step takes the left spring from 50 to 55 while the right stays at 50. Waiting on the
        // text makes sure the status came back before the heat tap.
        StandInApi.until { controls.findViewById<TextView>(R.id.leftTV).text == "55" }
        controls.findViewById<View>(R.id.heatBar).tap(R.id.add)
        assertEquals(listOf(55, 50, 2), listOf(bed.left, bed.right, bed.heat))

        assertEquals(View.VISIBLE, controls.findViewById<View>(R.id.awakell).visibility)
        root.tap(R.id.wifill)
        val wifi = ShadowDialog.getLatestDialog()
        wifi.findViewById<EditText>(R.id.nameEdt).setText("home")
        wifi.findViewById<EditText>(R.id.pwdEdt).setText("secret12")
        wifi.findViewById<View>(R.id.sure).performClick()
        StandInApi.until { controls.findViewById<View>(R.id.wifill).findViewById<TextView>(R.id.rightTv).text.startsWith("硬件已连接上wifi") }
        assertEquals(listOf("home", "secret12"), listOf(bed.ssid, bed.password))

        root.tap(R.id.chideMode) // the child lock: a password, then the same again
        keys(ShadowDialog.getLatestDialog(), R.id.one, R.id.two, R.id.three, R.id.four)
        // The second keypad dialog shows only after a delay.
        StandInApi.pass(600)
        keys(ShadowDialog.getLatestDialog(), R.id.one, R.id.two, R.id.three, R.id.four)
        assertTrue(controls.findViewById<Switch>(R.id.chideModeSw).isChecked)
        // Leaving for the settings page and coming back is what puts the lock's cover over the
        // control page.
        controls.findViewById<ViewPager>(R.id.viewPager).currentItem = 3
        controls.findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        assertEquals(View.VISIBLE, controls.findViewById<View>(R.id.vagueBg).visibility)
        assertEquals(0, bed.refused)
    }

    @Test
    fun theV1PageOfTheAlarmBedLiftsLiesFlatAndOpensTheAlarm() {
        // The same type with another code gives a one-page screen with its own title.
        openBed("MpeV2B-5S", BleType.MpeV3B5, -8)
        assertEquals("智能床2.0.5", controls.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(listOf("控制"), titles())
        hold(R.id.footUp) { bed.motors[2] >= 10 }
        mode(0) // 平躺, then both sides' air springs go soft
        StandInApi.until { bed.left == 5 && bed.right == 5 }
        assertEquals(listOf(0, 0, 0, 0), bed.motors.toList())

        controls.window.decorView.tap(R.id.alarmCkock)
        assertEquals(MpeAwakeActivity::class.java.name, shadowOf(controls).nextStartedActivity.component!!.className)
    }

    @Test
    fun theSmartAdaptBedOpensItsTabs() {
        openBed("MpeV3B-6", BleType.MpeV3B6, 6)
        assertEquals(listOf("控制", "加热", "智能自适应", "设置"), titles())
        controls.findViewById<ViewPager>(R.id.viewPager).currentItem = 2 // the smart adapt over Wi-Fi looks for the bed on the phone's network
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog() is DisNetworkDialog && ShadowDialog.getLatestDialog().isShowing)
        controls.findViewById<View>(R.id.heatBar).tap(R.id.add)
        assertEquals(2, bed.heat)
    }

    /** Plays the file to the phone's microphone until the snore screen shows that many snores. */
    private fun snore(detect: Activity, file: String?, count: Int) {
        Microphone.hear(file?.let { File("src/test/resources/mic/$it") })
        StandInApi.until { detect.findViewById<TextView>(R.id.tv_snore_detail).text.startsWith("$count 次") }
    }

    @Test
    fun snoringLoudEnoughRaisesTheHeadAndBackReturnsTheResult() {
        openBed("mpe_ctob", BleType.MPECTB, 0)
        assertEquals(View.GONE, controls.findViewById<View>(R.id.awakell).visibility) // no wake alarm without the S
        controls.window.decorView.tap(R.id.snorell)
        // Robolectric only records the started activity, so the test opens it itself.
        val setting = screen.open(shadowOf(controls).nextStartedActivity)
        setting.findViewById<SeekBar>(R.id.is_frequency).progress = 2 // two snores a minute
        setting.findViewById<SeekBar>(R.id.is_decibel).progress = 20 // at 40 dB on average
        setting.window.decorView.tap(R.id.tv_start_sleep)
        // The detection screen is started for a result. Its request code is checked against 100 at
        // the end.
        val asked = shadowOf(setting).nextStartedActivityForResult
        val detect = screen.open(asked.intent) as MpeSnoreDetectActivity

        snore(detect, "snore.wav", 1) // loud, but one snore is not enough
        // Silence stops new snores, so the count holds while the first minute is closed.
        Microphone.hear(null)
        // The screen's cycle clock has to have started before it can be moved back.
        StandInApi.until { detect.currentCycleTime > 0 }
        detect.currentCycleTime -= 60_000 // that minute is over (the screen's clock is the wall clock, which the test doesn't move)
        // The first minute is recorded with one snore, below the two a minute set above, so the
        // head stays down.
        StandInApi.until { detect.mapFrequency.size == 1 }
        snore(detect, "quiet.wav", 3) // two quiet snores in the next minute
        StandInApi.pass(200)
        // The quiet snores count, but they do not move the head.
        assertEquals(0, bed.motors[0])
        // One more loud snore lifts the head to 20.
        snore(detect, "snore.wav", 4)
        StandInApi.until { bed.motors[0] == 20 }

        detect.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(detect.isFinishing)
        assertEquals(100, asked.requestCode)
        // Robolectric does not pass results between activities. receiveResult hands the detection
        // screen's result to the setting screen.
        shadowOf(setting).receiveResult(asked.intent, shadowOf(detect).resultCode, shadowOf(detect).resultIntent)
        StandInApi.pass(100)
        assertEquals("监测时间少于1分钟,未生成监测报告", StandInApi.snackbar(setting.window.decorView))
    }
}

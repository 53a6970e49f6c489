/*
 * Drives MpeChairActivity under Robolectric against a StandInMpe chair linked as MpeV3C5 with a
 * code that goes with its name. It checks that motors, presets, music, massage, heat, sound,
 * Wi-Fi, schedules and the child lock reach the chair's fields and come back in the views.
 * openChair builds the MainScreen, links the chair and opens the screen, so each test calls it
 * first, and tearDown closes what it built. tap waits 100 ms with StandInApi.pass so the chair's
 * status can come back before the next check. The music service is bound by hand and given a track
 * whose file is first written into filesDir.
 */
package com.meltanix.bedding.beddings.ble.mpe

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
import com.meltanix.bedding.beddings.base.music.MusicService
import com.meltanix.pbase.been.MusicBeen
import com.meltanix.pbase.bleservice.been.BleType
import devices.BleStandIn
import devices.StandInMpe
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** The MPE chair's screen (mpe_chair, MpeV3C-5, MpeV3C-5S), linked to a stand-in chair as HomeBleFragment links it. */
@RunWith(RobolectricTestRunner::class)
class MpeChairActivityTest {
    /**
     * A getter, so each read returns the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var screen: MainScreen
    private lateinit var chair: StandInMpe
    private lateinit var controls: MpeChairActivity

    /** Links the chair of that name as HomeBleFragment does (its type, the code the name gives) and opens its screen as mpeChair(false, code) does. */
    private fun openChair(name: String, code: Int) {
        // Built here and not in a @Before, so tearDown relies on every test having called
        // openChair.
        screen = MainScreen()
        chair = screen.link(BleStandIn.of(name, 0) as StandInMpe, BleType.MpeV3C5, code)
        // The cast gives the tests MpeChairActivity's own type; "bedType" carries the same code
        // the link was given.
        controls = screen.open(MpeChairActivity.createIntent(app).putExtra("isSun", false).putExtra("bedType", code)) as MpeChairActivity
        // The wifi row's right text stays empty until the first status is parsed, so non-empty
        // text marks the screen as ready.
        StandInApi.until { row(R.id.wifill).isNotEmpty() } // the first status
    }

    @After
    fun tearDown() = screen.close()

    private fun tap(id: Int) = tap(controls.findViewById(id))

    private fun tap(v: View) {
        v.performClick()
        // A fixed 100 ms pass and not a condition; the assertions right after a tap rely on the
        // status arriving within it.
        StandInApi.pass(100) // the chair's status comes back
    }

    private fun selected(id: Int) = controls.findViewById<View>(id).isSelected

    private fun text(id: Int) = controls.findViewById<TextView>(id).text.toString()

    private fun row(id: Int) = controls.findViewById<View>(id).findViewById<TextView>(R.id.rightTv).text.toString()

    /** The Nth mode of the row of modes (平躺, 休闲, 放松 show). */
    private fun mode(n: Int) = controls.findViewById<RecyclerView>(R.id.titleLayout).getChildAt(n).findViewById<View>(R.id.container)

    @Test
    fun theControlsMoveTheChairAndThePageShowsItsState() {
        openChair("MpeV3C-5", 1)
        // Every media file is reported as 180 000 ms long with no preparation delay, so playback
        // can start under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(180_000, 0) }
        File(app.filesDir, "normal").mkdirs()
        // The file goes under filesDir/normal, named after the track in the list below, so the
        // service finds that track on the phone.
        File(app.filesDir, "normal/海浪.mp3").writeBytes(ByteArray(64)) // a track of the phone's list, downloaded
        // Binding by hand gives the test the binder, which it uses to set the list and read
        // isPlaying.
        val music = screen.music.onBind(MusicService.createIntent(app)) as MusicService.MyBinder
        // The URL is built on the bedding.server system property, so it points at that server.
        music.setMusicList(listOf(MusicBeen(1, "海浪", "轻音乐", "2", "${System.getProperty("bedding.server")}/music/2-轻音乐/海浪.wav")))

        val headUp = controls.findViewById<View>(R.id.headUp)
        val now = SystemClock.uptimeMillis()
        headUp.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        StandInApi.until { chair.motors[0] >= 10 }
        headUp.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // Two 600 ms waits: the first lets the stop settle before the position is read, the second
        // shows that the head no longer moves.
        StandInApi.pass(600)
        val held = chair.motors[0]
        StandInApi.pass(600)
        assertEquals("the head stops when released", held, chair.motors[0])

        mode(1).performLongClick() // 休闲 stores the position
        tap(mode(0)) // 平躺, and the air springs to their lowest
        // The flat preset also lowers both air springs to 5, and the page shows "5" in headTV and
        // footTV.
        StandInApi.until { chair.left == 5 && chair.right == 5 }
        // Only the first three motors are compared.
        assertEquals(listOf(0, 0, 0), chair.motors.take(3))
        assertEquals(listOf("5", "5"), listOf(text(R.id.headTV), text(R.id.footTV)))
        tap(mode(1))
        assertEquals(held, chair.motors[0])
        tap(mode(2)) // 放松 plays the phone's music
        assertEquals(true, music.isPlaying)
        // Waits for the notes animation to show after music starts.
        StandInApi.until { controls.findViewById<View>(R.id.note_quaver_1).visibility == View.VISIBLE } // the notes rise from the music button
        tap(mode(0))
        // Going back to flat stops the music.
        assertEquals(false, music.isPlaying)

        listOf(R.id.headShock, R.id.footShock, R.id.mode3, R.id.min30, R.id.lamp).forEach { tap(it) }
        // Tapping both shock buttons gives massage 3, and mode3 gives massageMode 3.
        assertEquals(listOf(3, 3, 3, 1), listOf(chair.massage, chair.massageMode, chair.massageTime, chair.lamp))
        assertTrue(listOf(R.id.headShockImg, R.id.footShockImg, R.id.mode3Img, R.id.min30Img, R.id.lampImg).all { selected(it) })
        tap(R.id.headShock)
        // A second tap on headShock turns the head's massage off and leaves the foot's on.
        assertTrue(!selected(R.id.headShockImg) && selected(R.id.footShockImg))

        tap(controls.findViewById<View>(R.id.leftBar).findViewById(R.id.addSAH))
        // 5 + 5 = 10, so one step of the left bar is 5, as on the bed.
        assertEquals(10, chair.left) // a step up from the lowest, where 平躺 left it
        StandInApi.until { text(R.id.headTV) == "10" }
        repeat(2) { tap(controls.findViewById<View>(R.id.heatBar).findViewById(R.id.add)) }
        // Two taps on heat's add end at heat 3.
        assertEquals(3, chair.heat)
        assertEquals(0, chair.refused)
    }

    /** Sets a schedule screen opened from its settings row: the wheels stepped on, the switch on, the days picked. */
    private fun schedule(row: Int, hours: Int, minutes: Int, vararg days: Int) {
        controls.findViewById<View>(row).performClick()
        val page = screen.open(shadowOf(controls).nextStartedActivity)
        repeat(hours) { page.findViewById<WheelView>(R.id.hourWv).performClick() }
        repeat(minutes) { page.findViewById<WheelView>(R.id.minWv).performClick() }
        page.findViewById<View>(R.id.switchs).performClick()
        page.findViewById<View>(R.id.weekll).performClick()
        StandInApi.pass(100) // the dialog is laid out
        val week = ShadowDialog.getLatestDialog()
        val list = week.findViewById<RecyclerView>(R.id.recycleView)
        days.forEach { list.getChildAt(it).findViewById<View>(R.id.item).performClick() }
        week.findViewById<View>(R.id.sure).performClick()
        page.findViewById<View>(R.id.sure).performClick()
        assertTrue(page.isFinishing)
    }

    /** Types the Wi-Fi's name and password into the settings' dialog and sends them. */
    private fun wifi(name: String, password: String) {
        controls.findViewById<View>(R.id.wifill).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.nameEdt).setText(name)
        dialog.findViewById<EditText>(R.id.pwdEdt).setText(password)
        dialog.findViewById<View>(R.id.sure).performClick()
    }

    /** The four digits on the child lock's keypad, then its confirm. */
    private fun keypad() {
        StandInApi.pass(600) // the dialog (again) up
        val dialog = ShadowDialog.getLatestDialog()
        listOf(R.id.one, R.id.two, R.id.three, R.id.four, R.id.sure).forEach { dialog.findViewById<View>(it).performClick() }
    }

    @Test
    fun theSettingsReachTheChairAndShowWhatItHolds() {
        // The "S" chair is opened with code -1, the code its name gives.
        openChair("MpeV3C-5S", -1)
        wifi("home", "")
        // An empty password is stopped before anything is sent; the snackbar shows in root, and
        // after the pass the chair's ssid is still empty.
        StandInApi.until { StandInApi.snackbar(controls.findViewById(R.id.root)) == "输入不能为空" }
        StandInApi.pass(600)
        assertEquals("", chair.ssid) // nothing is sent without a password
        wifi("home", "abc123")
        StandInApi.until { StandInApi.snackbar(controls.findViewById(R.id.root)) == "发送失败，请检测密码是否正确" }
        // A wrong password still sets the ssid, but the password stays empty and wifi stays false.
        assertEquals(listOf("home", "", false), listOf(chair.ssid, chair.password, chair.wifi))
        wifi("home", "secret12")
        StandInApi.until { row(R.id.wifill) == "硬件已连接上wifi  [icon]" }
        assertEquals(listOf("home", "secret12", true), listOf(chair.ssid, chair.password, chair.wifi))

        schedule(R.id.awakell, 7, 5, 0, 6)
        // Unlike the bed's page, this row pads the hour and minute to two digits.
        StandInApi.until { row(R.id.awakell) == "周一  周日  (07 : 05)" }
        // Days 0 and 6 give bits 0x01 | 0x40 = 0x41.
        assertEquals(listOf(7, 5, 0x41), chair.awake.toList())
        schedule(R.id.airsupply, 22, 30, 1)
        StandInApi.until { row(R.id.airsupply) == "周二  (22 : 30)" }
        assertEquals(listOf(22, 30, 0x02), chair.air.toList())
        controls.findViewById<View>(R.id.awakell).performClick() // opens on what the chair holds
        val again = screen.open(shadowOf(controls).nextStartedActivity)
        // The hour wheel reopens on "07", the item at its current position, which was read back
        // from the chair.
        assertEquals("07", again.findViewById<WheelView>(R.id.hourWv).let { it.adapter.getItem(it.currentItem) })
        assertTrue(again.findViewById<View>(R.id.awakeSwitch).findViewById<Switch>(R.id.switchs).isChecked)

        // Two adds and one reduce end at sound 6, and tv_sound shows the same value.
        listOf(R.id.rl_bed_sound_add, R.id.rl_bed_sound_add, R.id.rl_bed_sound_reduce).forEach { tap(it) }
        assertEquals(6, chair.sound)
        assertEquals("6", text(R.id.tv_sound))

        val pages = controls.findViewById<ViewPager>(R.id.viewPager)
        // The page is turned to 3 before the lock is set, and back to 0 afterwards to see the
        // control page under the lock.
        pages.currentItem = 3
        tap(R.id.chideMode)
        keypad() // the password
        keypad() // and again
        assertTrue(controls.findViewById<Switch>(R.id.chideModeSw).isChecked)
        pages.currentItem = 0
        assertEquals(View.VISIBLE, controls.findViewById<View>(R.id.vagueBg).visibility)
        // With the lock on, vagueBg covers the page and the bed controls are GONE.
        assertEquals(View.GONE, controls.findViewById<View>(R.id.bedcontrlll).visibility)
    }
}

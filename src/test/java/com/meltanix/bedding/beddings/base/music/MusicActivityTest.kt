package com.meltanix.bedding.beddings.base.music

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.MainScreen
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.bedding.beddings.ble.mpe.MpeBedActivity
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.been.BleType
import devices.BleStandIn
import devices.StandInMpe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The bed speaker's page, opened by the mpe_bed screen's music button, linked to a stand-in MPE bed. */
@RunWith(RobolectricTestRunner::class)
class MusicActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Made fresh before each test and closed after it, so the screens one test opens do not
     * outlive it.
     */
    private lateinit var screen: MainScreen

    @Before
    fun setUp() {
        screen = MainScreen()
    }

    @After
    fun tearDown() = screen.close()

    /**
     * Idling the main looper runs the work the click posts, including what is sent to the bed,
     * before the next assertion reads the bed.
     */
    private fun tap(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The music button's page. */
    private fun music(bed: Activity): Intent {
        // Returns the Intent the bed screen started rather than an opened activity: callers either
        // open it or read its component to see which page the button chose.
        tap(bed.findViewById(R.id.musicll))
        return shadowOf(bed).nextStartedActivity
    }

    /**
     * The resource id the button's background drawable was created from is how the tests tell the
     * play and pause icons apart.
     */
    private fun playIcon(page: Activity) = shadowOf(page.findViewById<View>(R.id.play).background).createdFromResId

    @Test
    fun theBedPlaysAsThePageSaysAndThePageShowsItsPlayState() {
        val bed = screen.link(BleStandIn.of("mpe_bed", 0) as StandInMpe, BleType.MPEBED)
        val bedScreen = screen.open(MpeBedActivity.createIntent(app))
        assertEquals("before the bed's first status", MusicMobileActivity::class.java.name, music(bedScreen).component!!.className)
        // The bed speaker page is only chosen once mpeBeen.music_is_local is 1, so this waits for
        // the bed's status to arrive through the looper.
        StandInApi.until { BleDataManager.getInstance().mpeBeen.music_is_local.toInt() == 1 }

        val page = screen.open(music(bedScreen))
        assertEquals(R.drawable.ic_mus_play, playIcon(page))
        tap(page.findViewById(R.id.play))
        tap(page.findViewById(R.id.next))
        // Play, then next: the bed holds playState 1 at track 1.
        assertEquals(listOf(1, 1), listOf(bed.playState, bed.track))
        val rows = page.findViewById<RecyclerView>(R.id.musicList)
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById<View>(R.id.musicPlay).visibility) // the track marked
        tap(page.findViewById(R.id.play))
        // A second tap on play turns the bed's playState to 2.
        assertEquals(2, bed.playState)
        // Tapping row 3's container both selects track 3 and starts it, putting playState back to
        // 1.
        tap(rows.getChildAt(3).findViewById(R.id.container))
        assertEquals(listOf(1, 3), listOf(bed.playState, bed.track))
        val volume = page.findViewById<SeekBar>(R.id.volume)
        // A down and an up at the same x set the bar from the touch point. For example, width 330
        // with padding 15 on each side gives x = 15 + 300 * 12 / 15 = 255.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) { // a finger at 12 of 15
            val now = SystemClock.uptimeMillis()
            volume.dispatchTouchEvent(MotionEvent.obtain(now, now, action, volume.paddingLeft + (volume.width - volume.paddingLeft - volume.paddingRight) * 12 / 15f, 1f, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(12, bed.volume)

        // Index 1 of opened is the speaker page, above the bed screen at 0. It is taken off the
        // list and run through pause, stop and destroy.
        screen.opened.removeAt(1).pause().stop().destroy()
        assertEquals("the bed plays on", R.drawable.ic_mus_pause, playIcon(screen.open(music(bedScreen))))
    }
}

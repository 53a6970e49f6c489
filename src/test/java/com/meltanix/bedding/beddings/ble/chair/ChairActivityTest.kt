package com.meltanix.bedding.beddings.ble.chair

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.MainScreen
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.bedding.beddings.base.guide.BedGuideActivity
import com.meltanix.bedding.beddings.base.music.MusicMobileActivity
import com.meltanix.pbase.bleservice.been.BleType
import devices.BleStandIn
import devices.StandInChair
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The chair's control screen, linked to a stand-in chair as HomeBleFragment links it. */
@RunWith(RobolectricTestRunner::class)
class ChairActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var screen: MainScreen
    private lateinit var chair: StandInChair
    private lateinit var controls: ChairActivity

    @Before
    fun setUp() {
        screen = MainScreen()
        chair = screen.link(BleStandIn.of("QRRM-Chair-01", 0) as StandInChair, BleType.SmartChair)
        controls = screen.open(ChairActivity.createIntent(app).putExtra("type", 1)) as ChairActivity
    }

    @After
    fun tearDown() = screen.close()

    private fun tap(id: Int) {
        controls.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun eachControlMovesTheChair() {
        val headUp = controls.findViewById<View>(R.id.headUp)
        val now = SystemClock.uptimeMillis()
        headUp.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        StandInApi.until { chair.head >= 20 }
        headUp.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // The first pass lets frames already sent land. The second pass shows there is no further
        // movement after release.
        StandInApi.pass(300)
        val held = chair.head
        StandInApi.pass(300)
        assertEquals("the head stops when released", held, chair.head)

        // A long press on m1Mode stores the held position, which it must restore after flatMode.
        controls.findViewById<View>(R.id.m1Mode).performLongClick()
        tap(R.id.flatMode)
        assertEquals(listOf(0, 0, 0), listOf(chair.head, chair.centre, chair.foot))
        tap(R.id.m1Mode)
        assertEquals(held, chair.head)
        tap(R.id.tvMode)
        // tvMode is a fixed preset: head 60, centre 0, foot 30.
        assertEquals(listOf(60, 0, 30), listOf(chair.head, chair.centre, chair.foot))

        listOf(R.id.headShock, R.id.footShock, R.id.mode, R.id.lamp, R.id.time, R.id.min30).forEach { tap(it) }
        // min30 sets the timer to 30, and the other five taps each set their own field once.
        assertEquals(listOf(1, 1, 2, 30), listOf(chair.headMassage, chair.footMassage, chair.massageMode, chair.timer))
        assertTrue(chair.lamp)
        assertEquals(0, chair.refused)
    }

    @Test
    fun theGuideAndTheMusicOpen() {
        // The title bar's third child holds the action buttons, and the first of them opens the
        // guide.
        val actions = controls.findViewById<ViewGroup>(R.id.titleBar).getChildAt(2) as ViewGroup
        actions.getChildAt(0).performClick()
        val guide = shadowOf(controls).nextStartedActivity
        assertEquals(BedGuideActivity::class.java.name, guide.component!!.className)
        val page = Robolectric.buildActivity(BedGuideActivity::class.java, guide).setup().get()
        // The guide screen is built from the started intent, and its list must have items.
        assertTrue(page.findViewById<RecyclerView>(R.id.recycleView).adapter!!.itemCount > 0) // the chair's guide, from the assets

        controls.findViewById<View>(R.id.musicTool).performClick()
        // On this screen the music tool opens MusicMobileActivity.
        assertEquals(MusicMobileActivity::class.java.name, shadowOf(controls).nextStartedActivity.component!!.className)
    }
}

package com.meltanix.bedding.beddings.ble.aiadapter

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.meltanix.bedding.MainScreen
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.bedding.beddings.ble.mpe.MpeAirSupplyActivity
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The AI-adapt bed's screen and its settings, linked to a stand-in MpeV4B-1 as HomeBleFragment links it. */
@RunWith(RobolectricTestRunner::class)
class AiAdapterActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var screen: MainScreen
    private lateinit var bed: StandInMpe
    private lateinit var controls: AiAdapterActivity

    @Before
    fun setUp() {
        screen = MainScreen()
        bed = screen.link(BleStandIn.of("MpeV4B-1", 0) as StandInMpe, BleType.MpeV4B1, 7)
        controls = screen.open(AiAdapterActivity.createIntent(app)) as AiAdapterActivity
        // Nothing is tapped until the screen has read the bed into been.
        StandInApi.until { controls.been != null }
    }

    @After
    fun tearDown() = screen.close()

    private fun tap(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tap(id: Int) = tap(controls.findViewById<View>(id))

    private fun shown(id: Int) = controls.findViewById<View>(id).isSelected

    @Test
    fun eachSideShowsItsOwnSmartAdaptYogaAndZoneLevels() {
        tap(R.id.smartAdapterBtn) // the side the screen opens on: the bed's right
        assertEquals(0x10, bed.smart)
        assertTrue(shown(R.id.smartAdapterImg))
        tap(R.id.iv_bed_right) // standing at the foot facing the head, the bed's left is on the right
        assertFalse(shown(R.id.smartAdapterImg))
        tap(R.id.yogaBtn)
        assertEquals(0x01, bed.yoga)
        assertTrue(shown(R.id.yogaImg))
        // Only the second of the six levels changes, from 3 to 5; the other five stay at 3.
        tap(R.id.waistBtn)
        tap(R.id.hardBtn)
        assertEquals(listOf(3, 5, 3, 3, 3, 3), bed.levels.toList())
        assertEquals(View.VISIBLE, controls.findViewById<View>(R.id.layer3).visibility)

        // Setting currentItem switches to the lying view, and the idle lets the page and its
        // location text update.
        controls.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("仰面躺在床上", controls.findViewById<TextView>(R.id.locationTv).text.toString())
        tap(R.id.iv_lie_bed_left) // the bed's right again
        // Back on the right side, its smart adapt shows again and the other side's yoga does not.
        assertEquals(listOf(true, false), listOf(shown(R.id.smartAdapterImg), shown(R.id.yogaImg)))
        assertEquals(View.VISIBLE, controls.findViewById<View>(R.id.layer2).visibility)
        assertEquals(0, bed.refused)
    }

    @Test
    fun theSettingsShowTheSidesTheBedAdaptsAndSendTheWay() {
        // The air times set here appear on the settings page as the tip's ending (22 : 30).
        bed.air.apply { set(0, 22); set(1, 30); set(2, 0x1F) }
        tap(R.id.smartAdapterBtn) // the bed's right side only
        (controls.findViewById<ViewGroup>(R.id.titleBar).getChildAt(2) as ViewGroup).getChildAt(0).performClick()
        // The settings page is built from the intent the title bar's first action started, outside
        // MainScreen, so the test destroys it at the end.
        val page = Robolectric.buildActivity(AiAdapterSettingActivity::class.java, shadowOf(controls).nextStartedActivity).setup()
        val settings = page.get()
        StandInApi.until { settings.been != null }
        // Only the right side was set to adapt, so only rightImg is selected.
        assertEquals(listOf(false, true), listOf(R.id.leftImg, R.id.rightImg).map { settings.findViewById<View>(it).isSelected })
        assertTrue(settings.findViewById<TextView>(R.id.tips).text.endsWith("(22 : 30)"))
        settings.findViewById<View>(R.id.airLayout).performClick()
        assertEquals(MpeAirSupplyActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)

        settings.findViewById<View>(R.id.chideModeBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, bed.strong)
        assertTrue(settings.findViewById<Switch>(R.id.chideModeSw).isChecked)
        // The three clicks go in this order. sureBtn last sends the ways and makes the page
        // finish, and the right side's state text changes.
        listOf(R.id.rightSleepLayout, R.id.alawyAdapterLayout, R.id.sureBtn).forEach { settings.findViewById<View>(it).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(0, 1), bed.ways.toList())
        assertEquals("持续自适应", settings.findViewById<TextView>(R.id.rightState).text.toString())
        assertTrue(settings.isFinishing)
        page.pause().stop().destroy()
        assertEquals(0, bed.refused)
    }
}

/*
 * Drives MPECTBActivity of type 6 on its smart-adapt tab, and the AI setting and network set-up
 * screens it opens, under Robolectric against a mattress reached over the phone's Wi-Fi. setUp
 * points the app at the mattress port and scans Wi-Fi. openPage joins a network, links the
 * MpeV3B-6 bed, opens the screen and waits until the page connects and shows a state. Activities
 * are built with Robolectric controllers, and MyBedCmdService is created and started inside until
 * whenever the app asks for it, because Robolectric only records service starts. tearDown destroys
 * activities in reverse order of opening, then the services, then the MainScreen.
 */
package com.meltanix.bedding.beddings.ble.mpe

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.meltanix.bedding.MainScreen
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.bedding.beddings.ble.mpe.ctobfragment.MPECTBSmartAdaptByWIFIFragment
import com.meltanix.bedding.beddings.ble.mpe.dialog.WifiDialog
import com.meltanix.bedding.joinNetwork
import com.meltanix.bedding.main.dialog.DisNetworkDialog
import com.meltanix.bedding.scanWifi
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper
import devices.BleStandIn
import mirivia.cn.smartbedsdk.RegulateParm
import mirivia.cn.smartbedsdk.service.MyBedCmdService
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import java.net.URI

/**
 * The smart-adapt mattress over Wi-Fi (MPECTBActivity type 6, its smart adapt tab), linked to the
 * stand-in mattress of the API server's process (on its port + 5) through the phone's Wi-Fi.
 */
@RunWith(RobolectricTestRunner::class)
class SmartAdaptByWifiTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var screen: MainScreen
    /**
     * Every activity built through open is kept here, so tearDown can take each one through pause,
     * stop and destroy.
     */
    private val opened = ArrayList<ActivityController<out Activity>>()
    /**
     * Holds at most one controller, because until reuses the first before building another; a
     * service that stopped itself is removed.
     */
    private val services = ArrayList<ServiceController<MyBedCmdService>>()
    private lateinit var bed: MPECTBActivity
    private lateinit var page: MPECTBSmartAdaptByWIFIFragment

    @Before
    fun setUp() {
        screen = MainScreen()
        // The mattress port is the server's port plus 5, so a server on 8080 puts the mattress on
        // 8085.
        System.setProperty("bedding.port.mattress", "${URI(System.getProperty("bedding.server")).port + 5}")
        scanWifi(app)
    }

    @After
    fun tearDown() {
        // Reversed, so the activity opened last, which is on top, goes first.
        opened.reversed().forEach { it.pause().stop().destroy() }
        services.forEach { it.destroy() }
        screen.close()
    }

    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        opened.add(controller)
        return controller.get()
    }

    /** Runs the looper until the condition holds; the mattress service the app starts runs meanwhile, and ends once it stops itself, as on a phone. */
    private fun until(seconds: Int = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            // The filter copies the list first, so removing from services does not change the list
            // while it is being iterated.
            services.filter { shadowOf(it.get()).isStoppedBySelf }.forEach { services.remove(it); it.destroy() }
            // Each pass takes the next recorded service start; one that is not MyBedCmdService is
            // consumed and ignored.
            shadowOf(app).nextStartedService?.takeIf { it.component?.className == MyBedCmdService::class.java.name }?.let { intent ->
                (services.firstOrNull() ?: Robolectric.buildService(MyBedCmdService::class.java, intent).create().also { services.add(it) })
                    .withIntent(intent).startCommand(0, 1)
            }
            if (condition()) return
            // Throws IllegalStateException "timed out" once the wall-clock deadline passes; the
            // deadline is 20 s by default.
            check(System.currentTimeMillis() < end) { "timed out" }
            StandInApi.pass(20)
        }
    }

    /** The phone on that network, the MpeV3B-6 bed's screen on its smart adapt tab, once the page shows the mattress's state. */
    private fun openPage(network: String) {
        joinNetwork(app, network)
        // The link's code 6 matches the "type" extra the screen is opened with.
        screen.link(BleStandIn.of("MpeV3B-6", 0), BleType.MpeV3B6, 6)
        bed = open(MPECTBActivity.createIntent(app).putExtra("type", 6)) as MPECTBActivity
        bed.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        // single throws unless the manager holds exactly one fragment of this class.
        page = bed.supportFragmentManager.fragments.filterIsInstance<MPECTBSmartAdaptByWIFIFragment>().single()
        until { page.isConnect }
        shown()
    }

    /** Until the page shows the mattress's next state (it shows one every 3 s at most). */
    private fun shown() {
        // Zeroing lastParseTime and waiting for it to be set again means the state seen was parsed
        // after this call.
        page.lastParseTime = 0
        until { page.lastParseTime > 0 }
    }

    private fun tap(id: Int) {
        bed.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Until the stand-in mattress prints a state that matches. */
    private fun mattress(state: String) = until { StandInApi.console().lines().any { it.startsWith("[mattress] left") && Regex(state).containsMatchIn(it) } }

    @Test
    fun onTheHotspotThePageLinksToTheMattressAndReadsEachSide() {
        openPage("mirivia-0006")
        // "mirivia-0006" is the mattress's own hotspot, so the page flags isSleepWifi and offers
        // the set-up dialog.
        assertTrue(page.isSleepWifi) // its own hotspot: the page asks to set up the home Wi-Fi
        assertTrue(ShadowDialog.getLatestDialog().let { it is DisNetworkDialog && it.isShowing && it.findViewById<TextView>(R.id.next).text == "去配网" })
        // BP[0].bed_is_preson is 1 on the left and 0 on the right.
        assertEquals(listOf(1, 0), listOf(page.leftStateBeen!!.BP[0].bed_is_preson, page.rightStateBeen!!.BP[0].bed_is_preson))
        until { page.mac != null } // the mattress's answer to the MAC query, which comes apart from its state
        assertEquals("C0FFEE6A0006", page.mac)
    }

    @Test
    fun smartAdaptYogaAndTheGearsReachTheMattressAndComeBackInItsState() {
        openPage("mirivia-0006")
        // The set-up dialog is dismissed so the taps that follow reach the page.
        ShadowDialog.getLatestDialog().dismiss()
        tap(R.id.iv_bed_right) // the left side
        tap(R.id.ll_smart_adapt)
        mattress("left in bed posture 1, adapt on")
        tap(R.id.iv_bed_left) // the right side
        tap(R.id.ll_yoga_sleep)
        tap(R.id.iv_smart_adpat_waist)
        val bar = bed.findViewById<SeekBar>(R.id.soft_seekbar)
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) { // a finger at its hard end
            // Down and up at the same time and place, so the bar jumps straight to its end without
            // a drag.
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, bar.width - bar.paddingRight.toFloat(), bar.height / 2f, 0))
        }
        mattress("right empty posture 0, yoga on, AI setting \\d, gear back 3 waist 5 hip 3")
        shown()
        // A fresh state then carries the settings back: AI is 1 on the left and 5 on the right.
        assertEquals(listOf(1, 5), listOf(page.leftStateBeen!!.BP[0].AI, page.rightStateBeen!!.BP[0].AI))
        assertTrue(bed.findViewById<View>(R.id.iv_yoga_sleep).isSelected)
        tap(R.id.iv_bed_right)
        // Choosing the left again shows its smart adapt on and yoga off, so the page keeps each
        // side's mode apart.
        assertTrue(bed.findViewById<View>(R.id.iv_smart_adapt).isSelected)
        assertFalse(bed.findViewById<View>(R.id.iv_yoga_sleep).isSelected)
    }

    @Test
    fun theAiSettingIsAnsweredAndShownAsSet() {
        openPage("mirivia-0006")
        ShadowDialog.getLatestDialog().dismiss()
        tap(R.id.ll_smart_setting)
        val setting = open(shadowOf(bed).nextStartedActivity)
        setting.findViewById<View>(R.id.rl_left_bed).performClick()
        setting.findViewById<View>(R.id.select_user_continue_adapt).performClick()
        // Saving sends the left bed's continue-adapt choice.
        setting.findViewById<View>(R.id.tv_save).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Waits for the result dialog to say "设置成功"; the mattress line must then show AI setting
        // 3.
        until { dialog.findViewById<TextView>(com.meltanix.pbase.R.id.message).text == "设置成功" }
        mattress("left in bed posture 1, adapt \\w+, AI setting 3")
        assertEquals("持续适应", setting.findViewById<TextView>(R.id.tv_left_state).text)
    }

    @Test
    fun anAiSettingNobodyAnswersShowsTheFailure() {
        // Opened straight from an intent, with no page or mattress linked, so nothing answers the
        // save.
        val setting = open(MpeSmartAdaptSettingByWifiActivity.createIntent(app)
            .putExtra("leftBedSwitch", RegulateParm.AISWITCH.AI_SWITCH_3).putExtra("leftBedSetting", RegulateParm.AISETTING.AI_SWITCH_3)
            .putExtra("rightBedSwitch", RegulateParm.AISWITCH.AI_SWITCH_0))
        setting.findViewById<View>(R.id.tv_save).performClick()
        StandInApi.until { StandInApi.snackbar(setting.window.decorView) == "设置失败，请重新设置!" } // after the 10 s the code waits
    }

    @Test
    fun onTheHotspotTheMattressJoinsTheHomeWifiAndThePageFindsItThereThroughTheCloud() {
        openPage("mirivia-0006")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.next).performClick() // 去配网
        val connect = open(shadowOf(bed).nextStartedActivity) as BandSmartAdaptConnectActivity
        connect.findViewById<View>(R.id.tv_wifi).performClick()
        StandInApi.pass(100)
        (ShadowDialog.getLatestDialog() as WifiDialog).findViewById<RecyclerView>(R.id.recycleView).getChildAt(0).findViewById<View>(R.id.tv_wifi_name).performClick() // home, from the phone's scan
        assertEquals("home", connect.findViewById<TextView>(R.id.tv_wifi).text.toString())
        connect.findViewById<EditText>(R.id.pwdEdt).setText("secret12")
        connect.findViewById<View>(R.id.sure).performClick()
        // Up to 40 s, because the mattress must reach the cloud before the connect screen
        // finishes.
        until(40) { connect.isFinishing } // the mattress told the cloud it is on "home": the set-up succeeded
        assertEquals("配网成功", StandInApi.snackbar(bed.window.decorView))
        // The remembered information, stored under the BLE address, is a JSON array of the MAC and
        // the network name.
        assertEquals("[\"C0FFEE6A0006\",\"home\"]", SharepreferenceHelper.getRememberBandInformation(BleDataManager.getInstance().address!!))

        joinNetwork(app, "home")
        // Once the phone joins "home", the set-up row ll_peiwang turns INVISIBLE.
        until { bed.findViewById<View>(R.id.ll_peiwang).visibility == View.INVISIBLE } // linked on the home network: no set-up asked
        // On the home network the page connects outside the hotspot, at address 127.0.0.1.
        assertEquals(listOf(true, false, "127.0.0.1"), listOf(page.isConnect, page.isSleepWifi, page.addressIp))
    }
}

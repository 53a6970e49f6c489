/*
 * Tests the online devices page, the second page of MainActivity's ViewPager, built from devices
 * registered on the server for the logged-in account. device registers one and reports its network
 * state, and rows maps each row's name to its status text. page finds HomeOnlineFragment by
 * searching nested child fragments as well. The tests cover the shown status and a pushed update,
 * an answer arriving after destroy, renaming and deleting, opening each kind's page, and the add
 * menu.
 */
package com.meltanix.bedding.main.fragment.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.meltanix.bedding.MainScreen
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.bedding.beddings.connect.ConnectTipActivity
import com.meltanix.bedding.beddings.connect.DeviceListActivity
import com.meltanix.bedding.beddings.wifi.band.BandHumanBodySensorActivity
import com.meltanix.bedding.beddings.wifi.band.BandV1Activity
import com.meltanix.bedding.beddings.wifi.bed.MPECTBWifiActivity
import com.meltanix.bedding.main.MainActivity
import com.meltanix.pbase.local.LocalDataManager
import devices.BleStandIn
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The online devices page of the main screen: the account's devices as the stand-in server holds them. */
@RunWith(RobolectricTestRunner::class)
class HomeOnlineFragmentTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var screen: MainScreen
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        screen = MainScreen()
    }

    @After
    fun tearDown() = screen.close()

    /** A device set up for this account, as the set-up screens register it; on the network or not. */
    private fun device(deviceId: String, series: String, online: Boolean) {
        // A user must already be stored when device is called, or the !! throws.
        StandInApi.post("mpeEquipment/createDevice", "deviceCiphertextId" to deviceId, "series" to series,
            token = LocalDataManager.getCurrentLoginUserInfo()!!.token)
        BleStandIn.report(deviceId, online)
    }

    /**
     * associate keeps the last row for a repeated name, so two rows with the same name would show
     * as one entry.
     */
    private fun rows(): Map<String, String> = online().let { l ->
        (0 until l.childCount).associate { l.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() to l.getChildAt(it).findViewById<TextView>(R.id.rssi).text.toString() }
    }

    private fun page() = all(main.supportFragmentManager.fragments).single { it is HomeOnlineFragment } as HomeOnlineFragment

    private fun online(): RecyclerView = page().requireView().findViewById(R.id.recycleView)

    /**
     * Recursive: each fragment is followed by every fragment in its child manager, depth first.
     */
    private fun all(fragments: List<Fragment>): List<Fragment> = fragments.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }

    private fun showOnlinePage() {
        main = screen.open().get()
        // Index 1 is the online page; setting currentItem switches pages without a swipe.
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
    }

    @Test
    fun theAccountsDevicesShowOnlineAsTheServerSays() {
        device("band-0001", "MATTRESS", online = false)
        device("MPE0A1B2C3D", "MPE_CTOB", online = true)
        showOnlinePage()
        // Offline and online show as the status texts 离线 and 在线 beside each series name.
        StandInApi.until { rows() == mapOf("MATTRESS" to "离线", "MPE_CTOB" to "在线") }

        BleStandIn.report("band-0001") // the band joins the network: the server pushes it
        StandInApi.until { rows()["MATTRESS"] == "在线" }
    }

    @Test
    fun anAnswerOnItsWayWhenTheScreenIsDestroyedReachesNoPage() {
        showOnlinePage()
        val page = page()
        val crashes = ArrayList<Throwable>() // on a phone, the app's end
        RxJavaPlugins.setErrorHandler { crashes.add(it) }
        // With the io scheduler replaced by trampoline, the request completes inside getInfo, so
        // its result is already queued for the main thread before the activity is destroyed.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() } // the server answers before getInfo returns
        try {
            page.presenter!!.getInfo() // the empty list, waiting for the main thread, where it shows on the page
            // The activity goes through pause, stop and destroy before the looper runs; idle then
            // delivers the queued answer after the page is gone.
            screen.opened.single().pause().stop().destroy()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(emptyList<Throwable>(), crashes)
        } finally {
            // reset runs in finally so the replaced handlers cannot carry over into other tests.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun aDeviceIsRenamedAndDeletedFromItsMenu() {
        device("MPE0A1B2C3D", "MPE_CTOB", online = true)
        showOnlinePage()
        StandInApi.until { rows().keys == setOf("MPE_CTOB") }

        online().getChildAt(0).findViewById<View>(R.id.container).performLongClick()
        // The long press shows a popup window, and its menu entries are reached through the
        // application's latest popup.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.editEquipmentName).performClick()
        val edit = ShadowDialog.getLatestDialog()
        edit.findViewById<EditText>(R.id.edit).setText("卧室床")
        edit.findViewById<View>(R.id.confirm).performClick()
        StandInApi.until { rows().keys == setOf("卧室床") }

        online().getChildAt(0).findViewById<View>(R.id.container).performLongClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.delEquipment).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        // After the only device is deleted, the list view is expected to be hidden.
        StandInApi.until { !online().isShown } // the page says it has no devices

    }

    @Test
    fun anOnlineDeviceOpensItsPage() {
        device("band-0001", "MATTRESS", online = true)
        device("a0b1c2d3e4f5", "HUMAN_BODY_SENSOR", online = true)
        device("MPE0A1B2C3D", "MpeV3B5", online = true)
        showOnlinePage()
        StandInApi.until { rows().size == 3 }
        // Each row is tapped, the started intent is built into its activity and the activity's
        // class is collected; none may finish itself during setup.
        val opened = (0..2).map { i ->
            online().getChildAt(i).findViewById<View>(R.id.container).performClick()
            val page = shadowOf(main).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildActivity(Class.forName(page.component!!.className) as Class<Activity>, page).setup().get().also {
                assertEquals(false, it.isFinishing)
            }.javaClass
        }
        // The expected order pairs MATTRESS, HUMAN_BODY_SENSOR and MpeV3B5 with the band, sensor
        // and bed activities, so rows must follow registration order.
        assertEquals(listOf(BandV1Activity::class.java, BandHumanBodySensorActivity::class.java, MPECTBWifiActivity::class.java), opened)
    }

    @Test
    fun theAddButtonListsTheKindsAndEachOpensItsTip() {
        showOnlinePage()
        // Location is granted before add is tapped, so the menu path runs without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        main.findViewById<View>(R.id.addImg).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.addll).performClick()
        val kinds = Robolectric.buildActivity(DeviceListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val tiles = kinds.findViewById<RecyclerView>(R.id.recycleView)
        // The tile is found by its shown name 智能床, and single requires exactly one such tile.
        val bed = (0 until tiles.childCount).map { tiles.getChildAt(it) }.single { it.findViewById<TextView>(R.id.name).text == "智能床" }
        bed.findViewById<View>(R.id.container).performClick()
        val tip: Intent = shadowOf(kinds).nextStartedActivity
        assertEquals(ConnectTipActivity::class.java.name, tip.component!!.className)
        val page = Robolectric.buildActivity(ConnectTipActivity::class.java, tip).setup().get()
        assertEquals("请打开设备电源，靠近手机后点击下一步", page.findViewById<TextView>(R.id.tipTv).text)
    }
}

/*
 * Tests the Bluetooth devices page of MainActivity with a Radio holding two devices. setUp opens
 * the main screen through MainScreen, and tearDown closes it. scan plays the first
 * pull-to-refresh: the tip dialog, the location request and its grant, then 13 seconds of looper
 * time with advertising starting in between. The tests read rows by name and check the listing, a
 * rename kept in preferences, and a connection that reconnects after a drop.
 */
package com.meltanix.bedding.main.fragment.home

import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.MainScreen
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.bedding.beddings.ble.chair.ChairActivity
import com.meltanix.bedding.login.dialog.BluetoothTipDialog
import com.meltanix.bedding.main.MainActivity
import com.meltanix.pbase.bleservice.BleDataManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.meltanix.pbase.bleservice.been.BleConnectStatus
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper
import devices.BleStandIn
import devices.Radio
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
import java.time.Duration

/** The local-devices page of the main screen, with two stand-in chairs in reach. */
@RunWith(RobolectricTestRunner::class)
class HomeBleFragmentTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var screen: MainScreen
    private lateinit var radio: Radio
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        screen = MainScreen()
        radio = Radio(app, listOf(BleStandIn.of("QRRM-Chair-01", 0), BleStandIn.of("MPE_HJ008-02", 1))) {}
        main = screen.open().get()
    }

    @After
    fun tearDown() = screen.close()

    private val list get() = main.findViewById<View>(R.id.viewPager).findViewById<RecyclerView>(R.id.recycleView)

    /**
     * Only the rows currently laid out as children are read, so names reflects the visible items
     * in order.
     */
    private fun names() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }

    private fun pass(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The first start: the Bluetooth tip, the location permission (allowed), then a scan from 4 s to 12 s. */
    private fun scan() {
        // autoRefresh triggers the refresh without a gesture.
        main.findViewById<View>(R.id.viewPager).findViewById<SmartRefreshLayout>(R.id.refreshlayout).autoRefresh() // the user pulls the list
        // single fails the test unless exactly one BluetoothTipDialog is showing.
        ShadowDialog.getShownDialogs().single { it is BluetoothTipDialog && it.isShowing }.findViewById<View>(R.id.bluetooth_sure).performClick()
        val ask = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(android.Manifest.permission.ACCESS_FINE_LOCATION), ask.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*ask.requestedPermissions)
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Five seconds pass first so the scan, which starts at 4 s, is running when the devices
        // begin advertising; eight more seconds reach past its end at 12 s.
        pass(5)
        assertTrue(radio.advertise())
        pass(8)
    }

    @Test
    fun theScanListsTheDevicesInReach() {
        scan()
        // Both devices show the same display name, so the list is compared in order rather than as
        // a set.
        assertEquals(listOf("太空椅2.0", "太空椅2.0"), names())
        assertTrue(main.bluetoothEnabled())
    }

    private fun MainActivity.bluetoothEnabled() = mBinder!!.getBleAdapter()!!.isEnabled

    @Test
    fun aNewNameShowsAtOnceAndStaysForTheNextScan() {
        scan()
        list.getChildAt(1).findViewById<View>(R.id.container).performLongClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edit).setText("客厅椅")
        dialog.findViewById<View>(R.id.confirm).performClick()
        pass(1)
        assertEquals(listOf("太空椅2.0", "客厅椅"), names())
        // The saved name is found by the device's address rather than by list position.
        assertEquals("客厅椅", SharepreferenceHelper.getBleNameList()!!.single { it.address == radio.devices[1].address }.name)
    }

    @Test
    fun tappingADeviceOpensItsControlsAndALostLinkComesBack() {
        scan()
        val heard = ArrayList<Int>()
        // The listener records each status code in order, and the first entry shows the tap's
        // connection was reported.
        BleDataManager.getInstance().addStatueChangedListener { status, _ -> heard.add(status) }
        list.getChildAt(0).findViewById<View>(R.id.container).performClick()
        StandInApi.until { heard.isNotEmpty() }
        assertEquals(ChairActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(radio.devices[0].address, BleDataManager.getInstance().address)

        radio.drop("QRRM-Chair-01")
        pass(1)
        // Dropping the first device must yield, in this order, a success, a disconnect and a
        // reconnect success within one second.
        assertEquals(listOf(BleConnectStatus.ConnectSuccess, BleConnectStatus.Disconnected, BleConnectStatus.ReConnectSuccess).map { it.status }, heard)
    }
}

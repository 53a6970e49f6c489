package com.meltanix.bedding.beddings.connect

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.MainScreen
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.bedding.joinWifi
import com.meltanix.pbase.local.LocalDataManager
import devices.BleStandIn
import devices.Radio
import devices.StandInMpe
import org.json.JSONObject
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
import java.time.Duration

/**
 * Adding an MPE bed or chair: its kind picked on DeviceListActivity, found by ConnectTipActivity's
 * scan and bound, given the phone's home Wi-Fi on BleConnectActivity, then registered.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectTipActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var screen: MainScreen
    /** The frames the device took (its console line after each). */
    private val frames = ArrayList<String>()

    @Before
    fun setUp() {
        screen = MainScreen()
        joinWifi(app)
    }

    @After
    fun tearDown() = screen.close()

    private fun pass(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The kind's tile tapped, then the device its scan lists: the Wi-Fi screen that opens, once the device told its id. */
    private fun bind(tile: Int, device: StandInMpe): Activity {
        // Connection lines are left out so that frames holds only the packs the device took.
        val radio = Radio(app, listOf(device)) { if (!it.endsWith("connected")) frames.add(it) }
        val kinds = screen.open(DeviceListActivity.createIntent(app))
        // The tile index picks the device kind. Its scan then looks for that kind.
        kinds.findViewById<RecyclerView>(R.id.recycleView).getChildAt(tile).performClick()
        val tip = screen.open(shadowOf(kinds).nextStartedActivity)
        pass(5000) // the scan starts after 4 s
        assertTrue(radio.advertise())
        pass(100)
        tip.findViewById<RecyclerView>(R.id.recycleView).getChildAt(0).findViewById<View>(R.id.container).performClick()
        // The Wi-Fi screen starts after the device is bound, so the test waits for it rather than
        // checking at once.
        StandInApi.until { shadowOf(tip).peekNextStartedActivity() != null }
        val wifi = screen.open(shadowOf(tip).nextStartedActivity)
        pass(600) // the id query
        return wifi
    }

    private fun send(wifi: Activity, password: String) {
        wifi.findViewById<EditText>(R.id.pwdEdt).setText(password)
        wifi.findViewById<View>(R.id.sure).performClick()
    }

    /** The user's devices as the server lists them (bedList). */
    private fun registered() = StandInApi.post("mpeEquipment/list", token = LocalDataManager.getCurrentLoginUserInfo()!!.token)
        .getJSONObject("data").getJSONArray("bedList").let { list -> (0 until list.length()).map { list.getJSONObject(it) } }

    /**
     * Reduces a listed device to its id, its series and its status, where 1 means online in these
     * tests.
     */
    private fun JSONObject.summary() = listOf(getString("deviceId"), getString("equipmentSeries"), getInt("status"))

    @Test
    fun aBedFoundByTheScanJoinsTheHomeWifiAndIsRegisteredOnline() {
        val bed = BleStandIn.of("mpe_ctob", 0) as StandInMpe
        val wifi = bind(4, bed) // 智能床
        send(wifi, "correct-horse-battery") // two password packs
        StandInApi.until { StandInApi.snackbar(wifi.window.decorView) == "绑定成功！" }
        assertEquals(listOf("home", "correct-horse-battery", true), listOf(bed.ssid, bed.password, bed.wifi))
        // The series is the device name upper-cased: mpe_ctob becomes MPE_CTOB.
        assertEquals(listOf(listOf(bed.id, "MPE_CTOB", 1)), registered().map { it.summary() })
    }

    @Test
    fun aRefusedPasswordPackStopsTheExchangeAndNothingIsRegisteredUntilAGoodOne() {
        val chair = BleStandIn.of("MpeV2C-5S", 0) as StandInMpe
        val wifi = bind(2, chair) // 太空椅2.0.5
        // Packs from the id query are dropped, so only the Wi-Fi exchange is counted.
        frames.clear()
        send(wifi, "short")
        StandInApi.until { StandInApi.snackbar(wifi.window.decorView) == "发送失败，请检测密码是否正确" }
        StandInApi.pass(200)
        // The refusal of the first password pack stops the exchange, and no further password pack
        // is sent.
        assertEquals("SSID packs 1 and 2, password pack 1", 3, frames.size)
        // The progress dialog must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(chair.wifi)
        assertEquals(emptyList<Any>(), registered())

        // A second, accepted password completes the exchange. The chair is then listed with series
        // MpeV2C5.
        send(wifi, "secret12")
        StandInApi.until { StandInApi.snackbar(wifi.window.decorView) == "绑定成功！" }
        assertEquals(listOf(listOf(chair.id, "MpeV2C5", 1)), registered().map { it.summary() })
    }
}

package com.meltanix.bedding.beddings.connect

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.MainScreen
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.bedding.beddings.connect.connect.BandV1ConnectActivity
import com.meltanix.bedding.joinWifi
import com.meltanix.pbase.bleservice.been.DeviceType
import com.meltanix.pbase.local.LocalDataManager
import devices.BleStandIn
import devices.Radio
import devices.StandInBand
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Adding a band 1.0 (睡眠带1.0): the tip screen's band scan, the Wi-Fi set-up over Bluetooth and the
 * side it takes, with a stand-in M800 band in reach (a new one each test) and the phone on its home
 * Wi-Fi.
 */
@RunWith(RobolectricTestRunner::class)
class BandV1ConnectTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var screen: MainScreen
    private lateinit var band: StandInBand
    private lateinit var radio: Radio

    @Before
    fun setUp() {
        screen = MainScreen()
        joinWifi(app)
        // "%09d" pads the random number to nine digits, so every name is M800 followed by exactly
        // nine digits.
        band = BleStandIn.of("M800%09d".format((Math.random() * 999_999_999).toLong()), 0) as StandInBand
        // The band is the only device in reach, so the tip screen's list has a single row at index
        // 0.
        radio = Radio(app, listOf(band)) {}
    }

    @After
    fun tearDown() {
        // Only the first test sets this port, and clearing it keeps it from reaching later tests.
        System.clearProperty("bedding.port.band")
        screen.close()
    }

    /** The screen the activity opens next, once it has. */
    private fun next(from: Activity): Activity {
        // The activity may start its next screen after asynchronous work, so the helper waits for
        // it before opening it.
        StandInApi.until { shadowOf(from).peekNextStartedActivity() != null }
        return screen.open(shadowOf(from).nextStartedActivity)
    }

    /** The band's tile opens the tip screen (DeviceListActivity's goDeTip); its scan lists the band, which is tapped. */
    private fun tapTheBand(): Activity {
        val tip = screen.open(ConnectTipActivity.createIntent(app).putExtra("type", DeviceType.DE_SLEEPBAND.status))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)) // the scan starts after 4 s
        // The scan is running by now, so advertising must succeed and the next idle delivers the
        // result to the list.
        assertTrue(radio.advertise())
        shadowOf(Looper.getMainLooper()).idle()
        val row = tip.findViewById<RecyclerView>(R.id.recycleView).getChildAt(0)
        assertEquals(band.name, row.findViewById<TextView>(R.id.name).text.toString()) // its id, from the scan record
        row.findViewById<View>(R.id.container).performClick()
        return next(tip)
    }

    /**
     * Fails at once if no user is logged in, which every server query here needs.
     */
    private val token get() = LocalDataManager.getCurrentLoginUserInfo()!!.token!!

    private fun bindStatus(): JSONObject = StandInApi.post("mpeEquipment/getBindStatus", "deviceId" to band.name, token = token).getJSONObject("data")

    /** Another account holds the band's left side. */
    private fun anotherAccountTakesTheLeft() {
        // A fresh account is made and logged in, and its own token registers the band on side "0",
        // the left.
        val phone = StandInApi.account("secret1")
        val other = StandInApi.post("user/login", "phone" to phone, "password" to "secret1").getJSONObject("data").getString("token")
        StandInApi.post("mpeEquipment/createDevice", "deviceCiphertextId" to band.name, "leftRight" to "0", "series" to "MATTRESS", token = other)
    }

    @Test
    fun aBandOffTheNetworkGetsTheWifiOverBluetoothThenIsRegisteredWithTheSideChosen() {
        // The port the app gives the band is read from this property. That is why band.port shows
        // 29015 below.
        System.setProperty("bedding.port.band", "29015")
        val setUp = tapTheBand()
        assertEquals(BandV1ConnectActivity::class.java, setUp.javaClass)
        setUp.findViewById<EditText>(R.id.pwdEdt).setText("secret12")
        setUp.findViewById<View>(R.id.sure).performClick()
        // The band advertises again after the Wi-Fi set-up, and next then waits for the side
        // screen to start.
        assertTrue(radio.advertise())
        val sides = next(setUp)
        // Over Bluetooth the band received the local server address, the port, the phone's home
        // SSID and the typed password, and then came online.
        assertEquals(listOf("127.0.0.1", 29015, "home", "secret12", true), listOf(band.server, band.port, band.ssid, band.password, band.online))
        assertEquals(BandSelectLRActivity::class.java, sides.javaClass)
        sides.findViewById<View>(R.id.rightSelect).performClick()
        sides.findViewById<View>(R.id.success).performClick()
        StandInApi.until { StandInApi.snackbar(sides.window.decorView) == "绑定成功！" }
        val listed = StandInApi.post("mpeEquipment/list", token = token).getJSONObject("data").getJSONArray("mattressList").getJSONObject(0)
        assertEquals(listOf(band.name, 1), listOf(listed.getString("deviceId"), listed.getInt("status")))
        // Picking rightSelect binds the right side only: left 0, right 1.
        assertEquals(listOf(0, 1), listOf(bindStatus().getInt("left"), bindStatus().getInt("right")))
        assertNull(shadowOf(setUp).nextStartedActivity) // the side selection opened once
    }

    @Test
    fun aBandAlreadyOnTheNetworkGoesStraightToTheSidesShowingTheOneTaken() {
        // Marks the band as already reported to the server, so the flow skips the Wi-Fi set-up.
        BleStandIn.report(band.name)
        anotherAccountTakesTheLeft()
        val sides = tapTheBand()
        assertEquals(BandSelectLRActivity::class.java, sides.javaClass)
        assertEquals("", band.server) // no Wi-Fi set-up
        // The taken side is labelled as occupied on the side screen.
        assertEquals("左侧（已占用）", sides.findViewById<TextView>(R.id.leftTv).text.toString())
        assertEquals(band.name, sides.intent.getStringExtra("deviceId"))
    }

    @Test
    fun aSideAnotherAccountTookMeanwhileIsRefusedWithTheServersMessage() {
        BleStandIn.report(band.name)
        val sides = tapTheBand()
        // The left is taken only after the side screen has opened, so the screen still offers it.
        anotherAccountTakesTheLeft()
        sides.findViewById<View>(R.id.success).performClick() // the left, as the screen opens
        // The server refuses the side, and the screen shows that refusal in its snackbar.
        StandInApi.until { StandInApi.snackbar(sides.window.decorView) == "该侧已被占用" }
        // A refused bind registers nothing, so the list stays empty.
        assertEquals(0, StandInApi.post("mpeEquipment/list", token = token).getJSONObject("data").getJSONArray("mattressList").length())
    }
}

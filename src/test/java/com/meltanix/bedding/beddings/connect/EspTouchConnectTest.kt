package com.meltanix.bedding.beddings.connect

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.MainScreen
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.bedding.joinWifi
import com.meltanix.pbase.local.LocalDataManager
import devices.StandInEspTouch
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Adding a band 2.0 or a pressure pad from the add-device list: ESP-Touch gives a stand-in device
 * in set-up mode the phone's home Wi-Fi, it answers, and the account gets it, online.
 */
@RunWith(RobolectricTestRunner::class)
class EspTouchConnectTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var screen: MainScreen
    private lateinit var device: StandInEspTouch

    @Before
    fun setUp() {
        screen = MainScreen()
        joinWifi(app)
    }

    @After
    fun tearDown() {
        device.close()
        screen.close()
    }

    /** The screen the app started last, opened as Android opens it (its permission requests are answered apart). */
    private fun next(): Activity {
        shadowOf(Looper.getMainLooper()).idle()
        // Permission requests also arrive as started activities. They are skipped here and
        // answered by hand, so the first other intent is the screen opened.
        return screen.open(generateSequence { shadowOf(app).nextStartedActivity }.first { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS })
    }

    /**
     * The list's tile, its guide's next, then on the Wi-Fi screen (location allowed) the password
     * and connect, with that device in set-up mode; the Wi-Fi screen once the app is done with it.
     */
    private fun provision(tile: Int, name: String): Activity {
        // The device is in set-up mode before the tile is tapped, so ESP-Touch finds it as soon as
        // connect is pressed.
        device = StandInEspTouch(name, "C0:FF:EE:E5:00:01") {}
        screen.open(DeviceListActivity.createIntent(app)).findViewById<RecyclerView>(R.id.recycleView).getChildAt(tile).performClick()
        next().findViewById<View>(R.id.next).performClick()
        val wifi = next()
        // Robolectric shows no permission dialog. The grant is given to the app and the result
        // handed to the screen, as Android does once the user allows it.
        val ask = shadowOf(wifi).lastRequestedPermission
        shadowOf(app).grantPermissions(*ask.requestedPermissions)
        wifi.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        wifi.findViewById<EditText>(R.id.pwdEdt).setText("secret12")
        wifi.findViewById<View>(R.id.sure).performClick()
        // The Wi-Fi screen finishes when the exchange is done; waiting on that keeps the test
        // independent of how long ESP-Touch takes.
        StandInApi.until { wifi.isFinishing }
        assertEquals("home" to "secret12", device.wifi)
        return wifi
    }

    /** The account's device with that series, as the online page lists it. */
    private fun listed(series: String): JSONObject {
        val lists = StandInApi.post("mpeEquipment/list", token = LocalDataManager.getCurrentLoginUserInfo()!!.token).getJSONObject("data")
        val mattresses = lists.getJSONArray("mattressList")
        // single() fails when the series is listed none or several times, so a duplicate
        // registration also fails the test.
        return (0 until mattresses.length()).map { mattresses.getJSONObject(it) }.single { it.getString("equipmentSeries") == series }
    }

    @Test
    fun aBand2GetsTheWifiAndIsAddedOnTheSidePicked() {
        provision(5, "band2-01")
        // After the Wi-Fi, a band asks which side it is on; a pad does not and reports success on
        // the Wi-Fi screen itself.
        val sides = next()
        sides.findViewById<View>(R.id.rightSelect).performClick()
        sides.findViewById<View>(R.id.success).performClick()
        StandInApi.until { StandInApi.snackbar(sides.window.decorView) == "绑定成功！" }
        val band = listed("SUKE_SLEEP")
        assertEquals(device.deviceId to 1, band.getString("deviceId") to band.getInt("status"))
        val bind = StandInApi.post("mpeEquipment/getBindStatus", "deviceId" to device.deviceId,
            token = LocalDataManager.getCurrentLoginUserInfo()!!.token).getJSONObject("data")
        // Only the right side was picked, so right is 1 and left is 0.
        assertEquals(listOf(1, 0, 1), listOf(bind.getInt("wifiStatus"), bind.getInt("left"), bind.getInt("right")))
    }

    @Test
    fun aPadGetsTheWifiAndIsAdded() {
        val wifi = provision(6, "pad-01")
        assertEquals("绑定成功！", StandInApi.snackbar(wifi.window.decorView))
        val pad = listed("HUMAN_BODY_SENSOR")
        assertEquals(device.deviceId to 1, pad.getString("deviceId") to pad.getInt("status"))
    }
}

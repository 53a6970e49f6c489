/*
 * These tests register a hub with StandInHub over a raw socket and store it in the Yaokan SDK's
 * database. They then open the online page and drive the hub screens, each built with
 * Robolectric.buildActivity from the intent the previous screen started. Waiting goes through the
 * local until(), which also builds any WanService the SDK starts and lets the app follow Wi-Fi
 * changes. Results are read from StandInHub.console() and from the SDK's lists and database.
 * tearDown clears the SDK's singletons and tables so that each test starts without the previous
 * test's hubs, remotes or broker link.
 */
package com.meltanix.bedding.beddings.wifi.ykmaster

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dorlavex.yaokansdk.manager.WANManager
import com.dorlavex.yaokansdk.manager.WanService
import com.dorlavex.yaokansdk.manager.Yaokan
import com.dorlavex.yaokansdk.model.RemoteCtrl
import com.dorlavex.yaokansdk.model.YkDevice
import com.dorlavex.litepal.LitePal
import com.meltanix.bedding.MainScreen
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.bedding.StandInHub
import com.meltanix.bedding.beddings.connect.ConnectTipActivity
import com.meltanix.bedding.beddings.connect.DeviceListActivity
import com.meltanix.bedding.beddings.connect.connect.APConnectActivity
import com.meltanix.bedding.followWifi
import com.meltanix.bedding.joinWifi
import com.meltanix.bedding.main.MainActivity
import com.meltanix.bedding.main.fragment.home.HomeOnlineFragment
import com.meltanix.bedding.yaokanui.RcActivity
import com.meltanix.bedding.yaokanui.SelectDeviceActivity
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.net.Socket
import java.net.URI
import java.net.URL
import java.util.Base64

/** The YK IR hub on the online page: its SDK's start and list, settings, remotes, adding a hub by soft-AP and deleting it, against the stand-in broker and hubs. */
@RunWith(RobolectricTestRunner::class)
class YkHubTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val server = URI(System.getProperty("bedding.server")!!)
    private lateinit var screen: MainScreen
    private lateinit var main: MainActivity
    /**
     * Holds every WanService that until() builds, so tearDown can destroy each one.
     */
    private val wan = ArrayList<ServiceController<WanService>>()

    @Before
    fun setUp() {
        StandInHub.start()
        screen = MainScreen()
        joinWifi(app)
    }

    @After
    fun tearDown() {
        // Destroys every WanService built during the test.
        wan.forEach { it.destroy() }
        // the SDK keeps its link and listeners in singletons: each test has its own
        Yaokan.instance().removeAllSdkListener()
        // Emptying both tables keeps a hub or remote stored by one test out of the next test's
        // list.
        LitePal.deleteAll(YkDevice::class.java)
        LitePal.deleteAll(RemoteCtrl::class.java)
        // Reaches the SDK's private MQTT client by reflection. The safe calls skip this when there
        // is no manager or no client, and Paho's disconnectForcibly(0, 1000) waits 0 ms before
        // disconnecting and at most 1000 ms for the disconnect to finish.
        WANManager.instanceWANManager()?.let { ReflectionHelpers.getField<MqttAsyncClient?>(it, "mqttAndroidClient")?.disconnectForcibly(0, 1000) }
        // Clears the static wanManager field, so the next test does not reuse this test's manager.
        ReflectionHelpers.setStaticField(WANManager::class.java, "wanManager", null)
        screen.close()
    }

    /** Runs the main looper until the condition holds; meanwhile the phone starts the service Yaokan starts and joins the network the app enables. */
    private fun until(condition: () -> Boolean) = StandInApi.until {
        // Robolectric's nextStartedService removes one queued start on each check. A start for any
        // service other than WanService is dropped without being built.
        shadowOf(app).nextStartedService?.takeIf { it.component?.className == WanService::class.java.name }?.let {
            // The service is only created, with no start command sent.
            wan.add(Robolectric.buildService(WanService::class.java, it).create())
        }
        followWifi(app)
        condition()
    }

    /** A hub on the home Wi-Fi and the broker (registered with the stand-in over its hotspot, as the app registers it), stored as the soft-AP stored it on an earlier run of the app (the service it started then is gone: the SDK's start starts it). */
    private fun hub(): YkDevice {
        // Asks the server for a fresh did; the hub registered below and the stored YkDevice share
        // it.
        val did = JSONObject(URL("$server/api/v1/did").readText()).getJSONObject("data").getString("did")
        // The port is sent as a string: a server on 8080 gives "8081". The ssid and psw match what
        // aSecondHubIsAddedOverItsHotspotAndListed later expects on the AP screen.
        val line = "{\"host\":\"127.0.0.1\",\"port\":\"${server.port + 1}\",\"ssid\":\"home\",\"psw\":\"secret12\",\"did\":\"$did\",\"uid\":\"\"}"
        val reply = Socket("127.0.0.1", 8266).use {
            // The line is Base64-encoded and sent after the literal prefix "42", ending in a
            // newline. The reply is a single line of JSON.
            it.getOutputStream().write(("42" + Base64.getEncoder().encodeToString(line.toByteArray()) + "\n").toByteArray())
            JSONObject(it.getInputStream().bufferedReader().readLine())
        }
        return YkDevice().apply {
            setDid(did)
            setMac(reply.getString("mac"))
            // The name stored for the hub is the reply's d_type.
            setName(reply.getString("d_type"))
            Yaokan.instance().inputYkDeviceToDB(this)
            // Drops any service start queued while the device was stored. That way until() only
            // builds a WanService that the SDK's own start launches.
            shadowOf(app).clearStartedServices()
        }
    }

    /**
     * Flattens the fragment tree depth-first, parents before children, so HomeOnlineFragment is
     * found even when it is nested.
     */
    private fun all(fragments: List<Fragment>): List<Fragment> = fragments.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }

    private fun showOnlinePage() {
        main = screen.open().get()
        // Page 1 of the ViewPager is the online page.
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
    }

    /** The hubs' row on the online page, if shown. */
    private fun hubs(): RecyclerView? = all(main.supportFragmentManager.fragments).single { it is HomeOnlineFragment }
        .requireView().findViewById<RecyclerView>(R.id.recycleView).getChildAt(0)?.findViewById(R.id.recycleview)

    /** Each hub's state as its title shows it. */
    private fun states(): List<String> = hubs()?.let { l -> (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.rssi).text.toString() } }.orEmpty()

    /** The online page with these hubs listed, online. */
    private fun listed(vararg hub: YkDevice) {
        showOnlinePage()
        // Expects one "在线" per hub passed in, in the listed order.
        until { states() == hub.map { "在线" } }
    }

    @Test
    fun theSdkStartsAndListsTheHubsAsTheBrokerReportsThem() {
        hub()
        // This second device is stored but never registered with StandInHub, so it should show as
        // offline.
        YkDevice().apply { setDid("00000000000000ff"); setMac("C0FFEE0BFFFF"); setName("YKK-1013"); Yaokan.instance().inputYkDeviceToDB(this) } // never joined
        showOnlinePage()
        // Sorted because the row order is not fixed. In code-point order "在线" comes before "离线".
        until { states().sorted() == listOf("在线", "离线") }
    }

    @Test
    fun theSettingsSwitchTheLightUpdateAndSetTheVolume() {
        val hub = hub()
        listed(hub)
        hubs()!!.getChildAt(0).findViewById<View>(R.id.container).performLongClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.settingll).performClick()
        // setup() takes the settings screen through create, start and resume before its views are
        // read.
        val settings = Robolectric.buildActivity(YKMsSettingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        until { settings.findViewById<TextView>(R.id.tv1).text == "当前音量：10" } // the device info's volume
        settings.findViewById<View>(R.id.openll).performClick()
        settings.findViewById<View>(R.id.devicell).performClick()
        until { StandInHub.console().contains("[hub ${hub.mac}] firmware update: sucess") && settings.dialog == null }
        // Sets the volume bar in code; the console is then waited on for "volume 15".
        settings.findViewById<SeekBar>(R.id.voiceSb).progress = 15
        until { StandInHub.console().contains("[hub ${hub.mac}] volume 15") && settings.dialog == null }
        assert(StandInHub.console().contains("[hub ${hub.mac}] indicator light on"))
    }

    @Test
    fun aRemoteIsAddedToTheHubAndItsKeysGoThroughIt() {
        val hub = hub()
        listed(hub)
        hubs()!!.getChildAt(0).findViewById<View>(R.id.container).performClick()
        val page = Robolectric.buildActivity(YKReListActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val remotes = page.get()
        // The title bar's "actions" group is private, so it is read by reflection. Its first child
        // is the "+" button.
        ReflectionHelpers.getField<ViewGroup>(remotes.findViewById<View>(R.id.toolbarLayout).findViewById(R.id.titleBar), "actions").getChildAt(0).performClick() // "+"
        val add = Robolectric.buildActivity(SelectDeviceActivity::class.java, shadowOf(remotes).nextStartedActivity).setup().get()
        val list = add.findViewById<ListView>(R.id.ykList)
        for (pick in listOf("电视", "海尔", "遥控器 2 (R97B)")) {
            // Each pick waits until the adapter lists that item, since every list appears only
            // after the previous pick.
            until { (0 until list.adapter.count).any { list.adapter.getItem(it) == pick } }
            list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it) == pick }, 0)
        }
        until { add.isFinishing }
        // After the third pick, the SDK holds exactly one remote for the hub's mac, with the rid
        // R97B.
        assertEquals(listOf("R97B"), Yaokan.instance().getRcList(hub.mac).map { it.rid })

        StandInApi.pass(2000) // the list's own refresh closes 2 s after it opened
        page.pause().resume() // back on the list, which shows the remote
        val list2 = remotes.findViewById<RecyclerView>(R.id.recycleView)
        until { list2.childCount == 1 }
        list2.getChildAt(0).findViewById<View>(R.id.container).performClick()
        val keys = Robolectric.buildActivity(RcActivity::class.java, shadowOf(remotes).nextStartedActivity).setup().get()
        keys.findViewById<ListView>(R.id.ykList).performItemClick(null, 0, 0) // 电源
        until { StandInHub.console().contains("[hub ${hub.mac}] sends key power of remote R97B (type 1)") }
    }

    @Test
    fun aSecondHubIsAddedOverItsHotspotAndListed() {
        val first = hub()
        listed(first)
        main.findViewById<View>(R.id.addImg).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.addll).performClick()
        val kinds = Robolectric.buildActivity(DeviceListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val tiles = kinds.findViewById<RecyclerView>(R.id.recycleView)
        (0 until tiles.childCount).map { tiles.getChildAt(it) }.single { it.findViewById<TextView>(R.id.name).text == "网关1.0" }
            .findViewById<View>(R.id.container).performClick()
        val tip = Robolectric.buildActivity(ConnectTipActivity::class.java, shadowOf(kinds).nextStartedActivity).setup().get()
        tip.findViewById<View>(R.id.next).performClick()
        val ap = Robolectric.buildActivity(APConnectActivity::class.java, shadowOf(tip).nextStartedActivity).setup().get()
        assertEquals("home", ap.findViewById<EditText>(R.id.wifiEdt).text.toString())
        ap.findViewById<EditText>(R.id.pwdEdt).setText("secret12")
        ap.findViewById<View>(R.id.sure).performClick()
        until { ap.isFinishing } // "联网成功！", then it closes
        assertEquals("home", Yaokan.getCurrentWifiSSID(app))
        // Both the first hub and the one just added over the hotspot have to be listed online.
        until { states() == listOf("在线", "在线") }
        assert(StandInHub.console().contains("registered: Wi-Fi \"home\" (password \"secret12\")"))
    }

    @Test
    fun aDeletedHubIsResetAndLeavesTheList() {
        val hub = hub()
        listed(hub)
        hubs()!!.getChildAt(0).findViewById<View>(R.id.container).performLongClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.deleatell).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        until { StandInHub.console().contains("[hub ${hub.mac}] reset") && Yaokan.instance().deviceList.isEmpty() }
        assertEquals(0, Yaokan.instance().exportDeviceListFromDB().size)
    }
}

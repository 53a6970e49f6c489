/*
 * Feeds hand-made MqttMessages straight into WANManager's receive method by reflection, without a
 * broker, and records every (type, message) pair the SDK listener hears. setUp registers one hub
 * by did and mac before each test. tearDown unregisters the listener and clears the static
 * wanManager field, so the next test builds its own manager. Each test compares the full ordered
 * list of heard events, so a missing, extra or repeated event fails it.
 */
package com.dorlavex.yaokansdk.manager

import com.dorlavex.yaokansdk.Contants
import com.dorlavex.yaokansdk.callback.YaokanSDKListener
import com.dorlavex.yaokansdk.model.HardInfo
import com.dorlavex.yaokansdk.model.ProgressResult
import com.dorlavex.yaokansdk.model.YkDevice
import com.dorlavex.yaokansdk.model.YkMessage
import com.dorlavex.yaokansdk.model.e.MsgType
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.util.Base64

/** What the SDK makes of a hub's messages from the broker: its online state, its device info and its update's progress. */
@RunWith(RobolectricTestRunner::class)
class WANManagerTest {
    /**
     * Every callback is recorded in arrival order, so the assertions also check order and count.
     */
    private val heard = ArrayList<Pair<MsgType?, YkMessage?>>()
    private val listener = YaokanSDKListener { type, message -> heard.add(type to message) }
    /**
     * The mac never appears in the status payloads, so finding it on an event shows the hub was
     * looked up by did.
     */
    private val hub = YkDevice().apply { setDid("0123456789abcdef"); setMac("C0FFEE0B0001") }
    private lateinit var wan: WANManager

    @Before
    fun setUp() {
        wan = WANManager.instanceWANManager(RuntimeEnvironment.getApplication(), "tcp://127.0.0.1:1")
        wan.putDevice(hub.did, hub)
        Yaokan.instance().addSdkListener(listener)
        // Static shared state, reset so each test starts from the same value.
        Contants.lastString = ""
    }

    @After
    fun tearDown() {
        Yaokan.instance().removeSdkListener(listener)
        // Without this the next setUp could get this test's instance back, with its devices still
        // in it.
        ReflectionHelpers.setStaticField(WANManager::class.java, "wanManager", null)
    }

    /** A message from the broker on that topic. */
    private fun broker(topic: String, payload: String) {
        // The method is found by name and exact parameter types, String then MqttMessage.
        ReflectionHelpers.callInstanceMethod<Any>(wan, "receive", ClassParameter.from(String::class.java, topic),
            ClassParameter.from(MqttMessage::class.java, MqttMessage(payload.toByteArray())))
    }

    @Test
    fun aHubGoesOnlineAndOfflineByTheStatusItReports() {
        broker("online/${hub.did}", "{\"did\":\"${hub.did}\",\"status\":1}")
        broker("offline/${hub.did}", "{\"did\":\"${hub.did}\",\"status\":0}")
        // The status field decides the event, not the topic: status 0 here is heard as
        // DeviceOffline.
        broker("online/${hub.did}", "{\"did\":\"${hub.did}\",\"status\":0}") // a will says offline on the online topic
        // An unregistered did produces no event, which is why the test expects three events from
        // four messages.
        broker("online/00000000000000ff", "{\"did\":\"00000000000000ff\",\"status\":1}") // not this phone's hub
        assertEquals(listOf(MsgType.DeviceOnline, MsgType.DeviceOffline, MsgType.DeviceOffline), heard.map { it.first })
        assertEquals(listOf("C0FFEE0B0001"), heard.map { (it.second!!.data as YkDevice).mac }.distinct())
        // The last status seen for the hub was 0, so it ends offline.
        assertEquals(false, wan.isOnline(hub.did))
    }

    @Test
    fun theHubInfoIsItsBase64JsonAndNamesTheHubByMac() {
        // Plain JSON on the up topic is ignored; only the Base64 form below, with its trailing
        // CRLF, yields DeviceInfo.
        broker("up/${hub.did}", "{\"mac\":\"C0FFEE0B0001\",\"ip\":\"127.0.0.1\",\"signal\":\"-40\",\"voice_num\":\"7\"}") // plain JSON is not the info
        val info = "{\"mac\":\"C0FFEE0B0001\",\"ip\":\"127.0.0.1\",\"signal\":\"-40\",\"voice_num\":\"7\"}"
        broker("up/${hub.did}", Base64.getEncoder().encodeToString(info.toByteArray()) + "\r\n")
        assertEquals(listOf(MsgType.DeviceInfo), heard.map { it.first })
        assertEquals("7", (heard[0].second!!.data as HardInfo).voice_num)
        assertEquals("C0FFEE0B0001", heard[0].second!!.mac)
    }

    @Test
    fun anUpdateReportsItsStartProgressAndEndOnce() {
        // Trace: start gives UpdateStart at 0%; the first progress:45% gives UpdateProgress 45%;
        // the repeat and the bare "progress" give nothing; sucess gives UpdateSuc at 100%; fail
        // gives UpdateFail at 0%.
        for (step in listOf("start", "progress:45%", "progress:45%", "progress", "sucess", "fail")) broker("up/${hub.did}", "{\"download\":\"$step\"}")
        assertEquals(listOf(MsgType.UpdateStart, MsgType.UpdateProgress, MsgType.UpdateSuc, MsgType.UpdateFail), heard.map { it.first })
        assertEquals(listOf("0%", "45%", "100%", "0%"), heard.map { (it.second!!.data as ProgressResult).progress })
        assertEquals(setOf("C0FFEE0B0001"), heard.map { (it.second!!.data as ProgressResult).mac }.toSet())
    }
}

/*
 * Checks under Robolectric that Yaokan.initialize registers a connectivity receiver, opens the
 * LitePal database, creates the LAN manager and tracks whether the app is in front. It also checks
 * that an imported remote-control JSON is stored with its keys in order.
 */
package com.dorlavex.yaokansdk.manager

import android.app.Activity
import android.net.ConnectivityManager
import com.dorlavex.litepal.LitePal
import com.dorlavex.litepal.tablemanager.Connector
import com.dorlavex.yaokansdk.model.YkDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class YaokanTest {

    @Test
    fun initializeAsTheAppStartsItWiresReceiverDatabaseLanAndFrontBack() {
        val app = RuntimeEnvironment.getApplication()
        Yaokan.initialize(app) // as MyApplication.initOtherSdk does

        // The receiver must be registered for CONNECTIVITY_ACTION specifically, not merely
        // present.
        assertTrue(shadowOf(app).registeredReceivers.any {
            it.broadcastReceiver is NetStateChangeReceiver &&
                it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)
        })
        assertTrue(Connector.getDatabase().isOpen)
        assertTrue(app.getDatabasePath("yaokan.db").exists()) // named by assets/litepal.xml
        // A fresh application starts with an empty device table.
        assertEquals(0, LitePal.count(YkDevice::class.java))
        assertNotNull(LANManager.instanceLANManager())

        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        // Stopping the only started activity is what turns IS_FRONT false, and starting it again
        // turns it back true.
        activity.stop() // the last started activity stops: the app is in the back
        assertFalse(Yaokan.IS_FRONT)
        activity.start()
        assertTrue(Yaokan.IS_FRONT)
    }

    @Test
    fun anImportedRemoteIsStoredWithItsKeysStandardFirstAndReversesHidden() {
        // Robolectric gives each test a fresh application, so this test opens the database itself
        // rather than relying on the first test having run.
        LitePal.initialize(RuntimeEnvironment.getApplication())
        val json = """[{"name":"TV","rid":"r1","place":"卧室","be_rc_type":2,"bid":9,"study_id":"0",
            "rc_command":{"vol+":{"name":"音量+","stand_key":0,"order_no":2},
                          "power_r":{"name":"power_r","stand_key":0,"order_no":3},
                          "power":{"name":"电源","stand_key":1,"order_no":1}}}]"""

        val saved = Yaokan.instance().inputRcString(json)
        // The array holds one remote, so exactly one record is saved.
        assertEquals(1, saved.size)

        val rc = Yaokan.instance().getRcDataByUUID(saved[0].uuid)
        assertEquals(listOf("r1", "TV", "卧室", 2, 9), listOf(rc.rid, rc.name, rc.place, rc.be_rc_type, rc.bid))
        // power comes first: it is the only key with stand_key 1, and it also has order_no 1.
        assertEquals("power", rc.rcCmdAll[0].value)
        assertEquals(3, rc.rcCmdAll.size)
        // rcCmd drops power_r, leaving two of the three keys, while rcCmdAll above keeps all
        // three.
        assertEquals(setOf("power", "vol+"), rc.rcCmd.map { it.value }.toSet())
    }
}

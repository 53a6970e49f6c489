package com.meltanix.bedding.beddings.base.speech

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.SoundPool
import android.os.Looper
import com.iflytek.cloud.StandInEar
import com.meltanix.bedding.MainScreen
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.bedding.beddings.ble.chair.ChairActivity
import com.meltanix.bedding.beddings.ble.hjfbed.HjBedActivity
import com.meltanix.bedding.beddings.ble.mpe.MPECTBActivity
import com.meltanix.bedding.beddings.ble.mpe.MpeBedActivity
import com.meltanix.bedding.beddings.ble.mpe.dialog.BellDialog
import com.meltanix.bedding.beddings.ble.smartbed.SmartBedActivity
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.bleservice.been.BleType
import devices.BleStandIn
import devices.StandInChair
import devices.StandInMpe
import devices.StandInSmartBed
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowToast

/** Voice control of the linked bed or chair: each control screen's speech service, woken and spoken to. */
@RunWith(RobolectricTestRunner::class)
class VoiceControlTest {
    /**
     * This is a getter, so it is read on each use and always gives the application Robolectric set
     * up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var screen: MainScreen
    /**
     * Holds every activity controller that open builds, so tearDown can take each one down, newest
     * first.
     */
    private val opened = ArrayList<ActivityController<out Activity>>()
    private lateinit var controls: Activity
    /**
     * Holds the controller of the service started by the latest open. tearDown destroys it, so a
     * test that never calls open fails there on the uninitialized lateinit.
     */
    private lateinit var speech: ServiceController<SpeechBaseService>

    @Before
    fun setUp() {
        screen = MainScreen()
        // The permission is granted before any screen opens, so the screens and the speech service
        // already find RECORD_AUDIO held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun tearDown() {
        // The list is reversed so the latest screen goes first, and each controller runs pause,
        // stop and destroy in lifecycle order.
        opened.reversed().forEach { it.pause().stop().destroy() }
        speech.destroy()
        // The MainScreen is closed after the screens and the service that used its linked device
        // are destroyed.
        screen.close()
    }

    /** Links the device as HomeBleFragment does and opens its control screen, which starts the speech service (Android runs it). */
    private fun <T : BleStandIn> open(name: String, type: BleType, intent: Intent): T {
        // The cast to T is unchecked, so if the name does not match T, the error only appears
        // where the caller uses the result.
        @Suppress("UNCHECKED_CAST")
        val device = screen.link(BleStandIn.of(name, 0) as T, type)
        // The activity class is loaded from the intent's component name, so any screen's
        // createIntent works here; setup takes it through to resumed and visible.
        @Suppress("UNCHECKED_CAST")
        opened.add(Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup())
        controls = opened.last().get()
        // Idling runs the work the screen posted, including its start of the speech service,
        // before started() looks for that start.
        shadowOf(Looper.getMainLooper()).idle()
        // startCommand(0, 1) delivers the service's first start, with startId 1.
        speech = Robolectric.buildService(SpeechBaseService::class.java, started()).create().startCommand(0, 1)
        // Gives the service 100 of StandInApi's time to act on that start before the test speaks.
        StandInApi.pass(100)
        return device
    }

    /** The speech service's next start, once it comes. */
    private fun started(): Intent {
        var next: Intent? = null
        // Polls until a start of SpeechBaseService is queued. generateSequence drains
        // Robolectric's queue of started services, and any starts of other services ahead of the
        // match are taken off and dropped.
        StandInApi.until {
            next = generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == SpeechBaseService::class.java.name }
            next != null
        }
        // This cannot be null, because until returned only after the lambda saw an intent.
        return next!!
    }

    /** Whether the screen's speech prompts played that sound. */
    private fun played(sound: Int) = shadowOf(BaseSpeechActivity::class.java.getDeclaredField("soundPool").apply { isAccessible = true }
        .get(controls) as SoundPool).wasResourcePlayed(sound)

    @Test
    fun theChairsGrammarBuildsAndIsBuiltAgainAfterAWake() {
        val chair = open<StandInChair>("QRRM-Chair-01", BleType.SmartChair, ChairActivity.createIntent(app).putExtra("type", 1))
        // No toast is expected after the first start of the service.
        assertNull(ShadowToast.getTextOfLatestToast())
        assertTrue(StandInEar.hear("平躺"))
        // about 4 s after the wake the screen starts the service again, which builds the grammar again
        speech.withIntent(started()).startCommand(0, 1)
        // This second startCommand is a later start of the same service instance, delivered with
        // the intent the screen sent again.
        StandInApi.pass(100)
        assertNull(ShadowToast.getTextOfLatestToast())
        assertTrue(StandInEar.hear("头部升起")) // the service listens for the wake word again and hears
        // The head reaching 20 shows that the command heard after the rebuild reached the chair.
        StandInApi.until { chair.head >= 20 }
    }

    @Test
    fun theChairHearsACommand() {
        val chair = open<StandInChair>("QRRM-Chair-01", BleType.SmartChair, ChairActivity.createIntent(app).putExtra("type", 1))
        StandInEar.hear("头部升起")
        StandInApi.until { chair.head >= 20 }
        assertTrue(played(R.raw.po_head_up))
        StandInEar.hear("开灯")
        // A second command on the same grammar reaches the chair as well.
        StandInApi.until { chair.lamp }
    }

    @Test
    fun anHjBedHearsACommand() {
        val bed = open<StandInChair>("MPE_HJ001-01", BleType.HJ001, HjBedActivity.createIntent(app))
        StandInEar.hear("全部升起")
        // Both ends at 10 or more shows that the all-up command moved head and foot together.
        StandInApi.until { bed.head >= 10 && bed.foot >= 10 }
        assertTrue(played(R.raw.po_all_up))
    }

    @Test
    fun theSmartBedHearsACommand() {
        val bed = open<StandInSmartBed>("BED_01", BleType.SmartBed, SmartBedActivity.createIntent(app))
        StandInEar.hear("加热三档")
        StandInApi.until { bed.heat == 3 }
        assertTrue(played(R.raw.heat_third))
    }

    @Test
    fun theMpeBedHearsACommand() {
        val bed = open<StandInMpe>("mpe_bed", BleType.MPEBED, MpeBedActivity.createIntent(app))
        StandInEar.hear("头部五档")
        // On this bed the spoken head level five shows as motor 0 at 10, so the later all-down
        // only has to bring it below 10.
        StandInApi.until { bed.motors[0] == 10 }
        StandInEar.hear("全部降下")
        StandInApi.until { bed.motors[0] < 10 }
        assertTrue(played(R.raw.po_all_down))
    }

    @Test
    fun theMpeCtbHearsACommand() {
        val bed = open<StandInMpe>("mpe_ctob", BleType.MPECTB, MPECTBActivity.createIntent(app).putExtra("type", 0))
        StandInEar.hear("打开灯光")
        StandInApi.until { bed.lamp == 1 }
        assertTrue(played(R.raw.lamp_open))
    }

    @Test
    fun theAlarmBedsV1PageShowsItsBellWhenTheAlarmPresetIsSpoken() {
        // The type extra -8 opens MPECTBActivity for this MpeV3B5 device. The test then waits for
        // the screen's bell dialog to show after the spoken word.
        open<StandInMpe>("MpeV2B-5S", BleType.MpeV3B5, MPECTBActivity.createIntent(app).putExtra("type", -8))
        StandInEar.hear("唤醒")
        StandInApi.until { (ShadowDialog.getLatestDialog() as? BellDialog)?.isShowing == true }
    }

    @Test
    fun wordsTheGrammarDoesNotHoldAreNotHeard() {
        val chair = open<StandInChair>("QRRM-Chair-01", BleType.SmartChair, ChairActivity.createIntent(app).putExtra("type", 1))
        // sendString is reset before speaking, so a frame sent for the unknown phrase would leave
        // it changed.
        MainBleService.sendString = ""
        StandInEar.hear("打开电视")
        // The failure prompt fa_hear_fall playing marks the phrase as rejected.
        StandInApi.until { played(R.raw.fa_hear_fall) }
        // A further pass gives any late frame time to go out before the two checks.
        StandInApi.pass(300)
        assertEquals("", MainBleService.sendString)
        assertEquals(0, chair.head)
    }
}

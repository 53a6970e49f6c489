package com.meltanix.bedding.beddings.wifi.bed

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.iflytek.cloud.StandInEar
import com.meltanix.bedding.MainScreen
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.bedding.drawFramesAsTimePasses
import com.meltanix.bedding.beddings.base.guide.BedGuideActivity
import com.meltanix.bedding.beddings.base.music.MusicMobileActivity
import com.meltanix.bedding.beddings.base.music.MusicService
import com.meltanix.bedding.beddings.base.speech.SpeechBaseService
import com.meltanix.bedding.beddings.wifi.bed.widge.IndicatorSeekBar
import com.meltanix.bedding.main.MainActivity
import com.meltanix.bedding.main.fragment.home.HomeOnlineFragment
import com.meltanix.pbase.been.MusicBeen
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.local.LocalDataManager
import com.meltanix.pbase.socket.SwDataManager
import devices.BleStandIn
import java.io.File
import java.time.Duration
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** The Wi-Fi beds' screen (MPECTBWifiActivity), opened from the online devices page, driving a bed through the stand-in server's socket. */
@RunWith(RobolectricTestRunner::class)
class MPECTBWifiActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var screen: MainScreen
    private lateinit var main: MainActivity
    private lateinit var bed: MPECTBWifiActivity

    @Before
    fun setUp() {
        screen = MainScreen()
    }

    @After
    fun tearDown() = screen.close()

    /** A Wi-Fi bed of that series set up for this account and on the network; its id. */
    private fun device(series: String): String {
        // "MPE" plus the first eight characters of a random UUID, upper-cased, e.g. "MPE3F2A9C1B".
        // These are the hex digits before the UUID's first dash.
        val id = "MPE" + UUID.randomUUID().toString().take(8).uppercase()
        StandInApi.post("mpeEquipment/createDevice", "deviceCiphertextId" to id, "series" to series,
            token = LocalDataManager.getCurrentLoginUserInfo()!!.token)
        BleStandIn.report(id)
        return id
    }

    /** The online page, once the server has bound the app's socket to the user. */
    private fun showOnlinePage() {
        main = screen.open().get()
        // The online page is the ViewPager's item 1.
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        // Server states reach the page only once the socket is bound to this user.
        StandInApi.until { StandInApi.console().contains("[ws] bound user ${screen.phone}") }
    }

    /**
     * Fragments can sit in child fragment managers, so the tree is flattened depth first.
     */
    private fun all(fragments: List<Fragment>): List<Fragment> = fragments.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }

    /** Taps the bed's row on the online page and opens the screen it starts. */
    private fun open(series: String) {
        val list = all(main.supportFragmentManager.fragments).single { it is HomeOnlineFragment }.requireView().findViewById<RecyclerView>(R.id.recycleView)
        // Rows are matched on their name text, which is the series.
        val row = { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.name).text == series } }
        StandInApi.until { row() != null }
        row()!!.findViewById<View>(R.id.container).performClick()
        bed = screen.open(shadowOf(main).nextStartedActivity) as MPECTBWifiActivity // once its services connect
    }

    private fun leave() {
        // The top screen goes through pause, stop and destroy, so its teardown runs. The socket
        // unbinding checked in leavingTheScreenStopsTheBedsState depends on this.
        screen.opened.last().pause().stop().destroy()
    }

    /** The bed as the server last printed it. */
    private fun state(id: String) = StandInApi.console().lines().lastOrNull { it.startsWith("[wifi-bed $id] ") }?.substringAfter("] ")

    private fun bar(id: Int) = bed.findViewById<IndicatorSeekBar>(id).progress

    private fun text(id: Int) = bed.findViewById<TextView>(id).text.toString()

    private fun tap(id: Int) = bed.findViewById<View>(id).performClick()

    /**
     * Waits for the bed's next state: the taps that follow reach the bed before the state after it, so
     * a state sent while they were on their way doesn't turn the switches back (and their listeners
     * with them).
     */
    private fun nextState() {
        var heard = false
        val listener: (MPEBedBeen) -> Unit = { heard = true }
        SwDataManager.getInstance().addBedDataChangedListener(listener)
        StandInApi.until { heard }
        // The listener is removed, so later states don't touch the captured flag.
        SwDataManager.getInstance().removeBedDataChangedListener(listener)
    }

    /** The Nth tile of the row of modes. */
    private fun mode(n: Int) = bed.findViewById<RecyclerView>(R.id.titleLayout).getChildAt(n).findViewById<View>(R.id.container).performClick()

    /** The speech service the screen started (Android runs it). */
    private fun speechStarted() = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == SpeechBaseService::class.java.name }

    /** The speech service started with that intent, listening. */
    private fun listen(started: Intent) = Robolectric.buildService(SpeechBaseService::class.java, started).create().startCommand(0, 1).also { StandInApi.pass(100) }

    /** Picks a row (ll_one, ll_two, ll_three) of the dialog the view opens. */
    private fun pick(dialog: Int, row: Int) {
        tap(dialog)
        StandInApi.pass(100)
        ShadowDialog.getLatestDialog().findViewById<View>(row).performClick()
    }

    @Test
    fun aBedOfEachKindOpensOnTheStateTheServerHolds() {
        device("MPE_CTOB")
        val v2 = device("MpeV2B1")
        showOnlinePage()
        open("MPE_CTOB")
        assertEquals("智能床3.0", text(R.id.tv_title))
        // The indicator is the air divided by 5: 50 shows 10, and air 5 shows 1.
        StandInApi.until { text(R.id.tv_left_indicator) == "10" && text(R.id.tv_right_indicator) == "10" } // its air at 50
        leave()

        open("MpeV2B1")
        assertEquals("智能床2.0.1", text(R.id.tv_title))
        tap(R.id.rl_head_add)
        tap(R.id.rl_foot_add)
        StandInApi.until { state(v2)?.startsWith("motors 2/0/2/0") == true }
        leave()
        open("MpeV2B1")
        // The reopened page reads the stored motors back, 2 showing as bar 1.
        StandInApi.until { bar(R.id.head_seek_bar) == 1 && bar(R.id.foot_seek_bar) == 1 }
    }

    @Test
    fun theControlsReachTheBedAndThePageShowsItsNewState() {
        // A 180 s duration lets ShadowMediaPlayer prepare and play the file.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(180_000, 0) }
        File(app.filesDir, "normal").mkdirs()
        File(app.filesDir, "normal/海浪.mp3").writeBytes(ByteArray(64)) // a track of the phone's list, downloaded
        val music = screen.music.onBind(MusicService.createIntent(app)) as MusicService.MyBinder
        // The track's name matches the file written above, so it plays from the phone.
        music.setMusicList(listOf(MusicBeen(1, "海浪", "轻音乐", "2", "${System.getProperty("bedding.server")}/music/2-轻音乐/海浪.wav")))
        val ctob = device("MPE_CTOB")
        val v2 = device("MpeV2B1")
        showOnlinePage()
        open("MPE_CTOB")
        StandInApi.until { text(R.id.tv_left_indicator) == "10" } // the first state: the switches now send

        nextState()
        mode(5) // 助眠 ("0F"): the bed's preset and the phone's music
        assertEquals(true, music.isPlaying)
        listOf(R.id.sw_head_shock, R.id.sw_lamp, R.id.iv_temperature, R.id.rl_left_bed_add).forEach { tap(it) }
        StandInApi.until { bar(R.id.head_seek_bar) == 7 && bar(R.id.foot_seek_bar) == 7 } // 15 and 5 as the bed reports them
        // The left air goes up 5 from 50 to 55, and the right stays at 50.
        assertEquals("motors 15/5/15/5 air 55/50 heat 2 massage head mode 1 time 10min lamp on preset SLEEP_AID", state(ctob))

        // Waits again before the next batch of taps, for the same reason as the first.
        nextState()
        pick(R.id.iv_setting, R.id.ll_two)
        pick(R.id.iv_clock, R.id.ll_three)
        listOf(R.id.iv_right_heat_add, R.id.sw_foot_shock, R.id.sw_head_shock, R.id.sw_lamp).forEach { tap(it) }
        // The air goes to 5/5, so the left indicator reads 1.
        mode(0) // 平躺: the air to its lowest, the music stops
        assertEquals(false, music.isPlaying)
        StandInApi.until { bar(R.id.head_seek_bar) == 0 && text(R.id.tv_left_indicator) == "1" }
        tap(R.id.rl_head_add)
        StandInApi.until { state(ctob) == "motors 2/0/0/0 air 5/5 heat 3 massage foot mode 2 time 30min lamp off preset LIE" }
        StandInApi.pass(1600) // the next state
        // The head motor at 2 reads back as bar 1.
        assertEquals(listOf(1, 0), listOf(bar(R.id.head_seek_bar), bar(R.id.foot_seek_bar)))
        assertEquals(listOf(false, true, false), listOf(R.id.sw_head_shock, R.id.sw_foot_shock, R.id.sw_lamp).map { bed.findViewById<Switch>(it).isChecked })
        assertEquals("中", text(R.id.tv_heat_level))
        tap(R.id.iv_setting)
        StandInApi.pass(100)
        // iv_two is ticked because ll_two was picked in the setting dialog.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_two).visibility)

        tap(R.id.question)
        assertEquals(BedGuideActivity::class.java.name, shadowOf(bed).nextStartedActivity.component!!.className)
        bed.findViewById<View>(R.id.musicTool).performClick()
        assertEquals(MusicMobileActivity::class.java.name, shadowOf(bed).nextStartedActivity.component!!.className)
        leave()

        open("MpeV2B1")
        mode(3) // 助眠
        assertEquals(true, music.isPlaying)
        StandInApi.until { bar(R.id.head_seek_bar) == 8 && bar(R.id.foot_seek_bar) == 8 } // this page rounds the half up
        tap(R.id.rl_foot_reduce)
        StandInApi.until { state(v2) == "motors 15/5/14/5 air 50/50 heat 0 massage off mode 0 time 0min lamp off preset SLEEP_AID" }
        // The server would log "refused" for a command it did not take.
        assertFalse(StandInApi.console().contains("refused"))
    }

    @Test
    fun leavingTheScreenStopsTheBedsState() {
        device("MPE_CTOB")
        showOnlinePage()
        open("MPE_CTOB")
        var heard = 0
        val count: (Any) -> Unit = { heard++ }
        SwDataManager.getInstance().addBedDataChangedListener(count)
        StandInApi.until { heard >= 2 } // the first state and the next
        leave()
        StandInApi.until { StandInApi.console().contains("[ws] ${screen.phone} unbinds") }
        StandInApi.pass(300) // a state sent before
        // States heard after the unbinding and the 300 ms would make heard differ from after.
        val after = heard
        StandInApi.pass(2000)
        SwDataManager.getInstance().removeBedDataChangedListener(count)
        assertEquals(after, heard)
    }

    @Test
    fun aBedHearsAVoiceCommand() {
        // The grant comes before the screen opens, so the speech service it starts can record.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val v2 = device("MpeV2B1")
        showOnlinePage()
        open("MpeV2B1")
        val speech = listen(speechStarted()) // with the 2.0.1 bed's grammar
        StandInEar.hear("唤醒") // on this bed the office preset (113)
        StandInApi.until { state(v2)?.endsWith("preset OFFICE") == true }
        speech.destroy()
    }

    @Test
    fun aVoiceCommandForTheAirOfBothSidesStartsFromEachSidesOwn() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val ctob = device("MPE_CTOB")
        showOnlinePage()
        open("MPE_CTOB")
        StandInApi.until { text(R.id.tv_left_indicator) == "10" }
        nextState()
        tap(R.id.rl_left_bed_add)
        // The voice command must start from the page's own value for this side, so the test waits
        // for 55 to arrive.
        StandInApi.until { SwDataManager.getInstance().mpeBeen.lPresureCurVal.toInt() == 55 }
        val started = speechStarted()
        var speech = listen(started)
        StandInEar.hear("腰托调低")
        // Each side drops by 30 from its own air: 55 becomes 25 and 50 becomes 20. Raising adds 30
        // back to each, giving 55/50.
        StandInApi.until { state(ctob)?.contains("air 25/20") == true }
        StandInApi.until { SwDataManager.getInstance().mpeBeen.lPresureCurVal.toInt() == 25 } // the page has the new air
        speech.destroy()
        speech = listen(started)
        StandInEar.hear("腰托调高")
        StandInApi.until { state(ctob)?.contains("air 55/50") == true }
        speech.destroy()
    }

    @Test
    fun aPresetResumesAPausedTrackAndTheMusicToolTurnsAsTimePasses() {
        drawFramesAsTimePasses() // as the host does
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(180_000, 0) }
        File(app.filesDir, "normal").mkdirs()
        File(app.filesDir, "normal/海浪.mp3").writeBytes(ByteArray(64))
        device("MPE_CTOB")
        showOnlinePage()
        val music = screen.music.onBind(MusicService.createIntent(app)) as MusicService.MyBinder
        StandInApi.until { screen.music.localNMusicList.isNotEmpty() } // the server's list, as the main screen loads it
        music.playMusic(screen.music.localNMusicList[0].id) // played on the music page, then paused
        music.pauseMusic()
        open("MPE_CTOB")
        // The view may not be inflated yet, hence the nullable lookup.
        StandInApi.until { bed.findViewById<TextView?>(R.id.tv_left_indicator)?.text == "10" }
        mode(5) // 助眠: the track resumes, the tool turns
        val clock = SystemClock.uptimeMillis()
        // 15 steps of 100 ms come to 1500 ms of uptime.
        repeat(15) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        assertEquals(true, music.isPlaying)
        assertEquals(1500L, SystemClock.uptimeMillis() - clock) // the clock kept to the time that passed, not to the tool's frames
        assertNotEquals(0f, bed.findViewById<ViewGroup>(R.id.btnMusic).getChildAt(0).rotation)
    }
}

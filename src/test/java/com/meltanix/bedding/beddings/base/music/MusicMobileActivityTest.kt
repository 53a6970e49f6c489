package com.meltanix.bedding.beddings.base.music

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.MainScreen
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.bedding.beddings.base.widget.CustomCircleProgress
import com.meltanix.bedding.beddings.ble.mpe.MpeBedActivity
import com.meltanix.pbase.bleservice.been.BleType
import devices.BleStandIn
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** The phone's music page (Mine's music, a control screen's music button) over the stand-in's list: its pregnancy tracks come first. */
@RunWith(RobolectricTestRunner::class)
class MusicMobileActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var screen: MainScreen

    @Before
    fun setUp() {
        screen = MainScreen()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) } // the stand-in's tones last a second
        DownDataManager.getInstance().clear() // control screens earlier tests left open would still hear the music and turn their music buttons without end
    }

    @After
    fun tearDown() {
        screen.close()
        // Undoes the TestScheduler handler the AI-switch test installs, so later tests get the
        // real computation scheduler again.
        RxJavaPlugins.reset()
    }

    private fun open(intent: Intent): Activity {
        // lastOrNull leaves the first open with nothing to pause.
        screen.opened.lastOrNull()?.pause()?.stop() // the screen it covers, as on a phone
        // Passing moment as the settle step keeps open from waiting for an idle looper that never
        // empties while a music button turns.
        return screen.open(intent, settle = ::moment)
    }

    /** The main looper runs a moment (idle() would never end while a music button turns). */
    private fun moment() = StandInApi.pass(50)

    private fun tap(view: View) {
        view.performClick()
        moment()
    }

    /** The page, once its lists are filled from the server. */
    private fun page(intent: Intent = MusicMobileActivity.createIntent(app)) = open(intent).apply {
        // Only the pregnancy list is waited on: two rows there mean the server's list has come
        // through.
        StandInApi.until { findViewById<ViewGroup>(R.id.musicPList).childCount == 2 }
    }

    /** Tracks downloaded before, each in its kind's folder. */
    private fun downloaded(vararg files: String) = files.forEach {
        // The given path names the file, so "pregnant/摇篮曲" becomes filesDir/pregnant/摇篮曲.mp3, its
        // folder made first. A shadowed media player never reads the 64 zero bytes.
        File(app.filesDir, "$it.mp3").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(64))
    }

    /**
     * The list view's direct children, in layout order.
     */
    private fun Activity.rows(list: Int) = findViewById<ViewGroup>(list).let { g -> (0 until g.childCount).map { g.getChildAt(it) } }

    private fun View.name() = findViewById<TextView>(R.id.name).text.toString()

    private fun marked(row: View) = row.findViewById<View>(R.id.musicPlay).visibility == View.VISIBLE

    /** The track that plays, null while none does. */
    private fun playing() = screen.music.indexInfo?.name?.takeIf { screen.music.mMediaPlayer!!.isPlaying }

    /**
     * Reads the resource the view's background was created from, telling play from pause and
     * single-loop from list icons.
     */
    private fun icon(page: Activity, id: Int) = shadowOf(page.findViewById<View>(id).background).createdFromResId

    @Test
    fun theNormalAndThePregnancyTracksFillTheirListsTheDownloadedOnesWithoutProgress() {
        // Only 摇篮曲 is on disk, so its row hides its progress (GONE) while 小星星 keeps a visible one.
        downloaded("pregnant/摇篮曲")
        val page = page()
        assertEquals(listOf("海浪", "雨声"), page.rows(R.id.musicNList).map { it.name() })
        assertEquals(listOf("小星星", "摇篮曲"), page.rows(R.id.musicPList).map { it.name() })
        assertEquals(listOf(View.VISIBLE, View.GONE), page.rows(R.id.musicPList).map { it.findViewById<View>(R.id.progress).visibility })
    }

    @Test
    fun aDownloadShowsItsProgressOnItsRowAndTheRowThenPlaysTheFile() {
        val page = page()
        // Row 1 of the normal list is 雨声, which is not downloaded here, so its progress control
        // starts a download.
        val row = page.rows(R.id.musicNList)[1]
        val progress = row.findViewById<CustomCircleProgress>(R.id.progress)
        tap(progress)
        val asked = generateSequence { shadowOf(app).nextStartedService }.first { it.component!!.className == DownIntentService::class.java.name } // the page's bind of the music service is recorded first
        // Robolectric records started services without running them, so the service is built with
        // the recorded Intent and its command run by hand.
        val download = Robolectric.buildService(DownIntentService::class.java, asked).create().startCommand(0, 1)
        // The row's progress goes INVISIBLE once the file is written; until gives up after 20
        // seconds.
        StandInApi.until { progress.visibility == View.INVISIBLE }
        download.destroy()
        assertEquals(100, progress.progress)
        assertArrayEquals(File("stubs/server/music/2-轻音乐/雨声.wav").readBytes(), File(app.filesDir, "normal/雨声.mp3").readBytes())
        tap(row)
        assertEquals("雨声", playing())
        assertTrue(marked(row))
    }

    @Test
    fun playPauseNextPreviousAndLoopShowOnThePage() {
        // All four tracks are on disk, so next and last can move within the normal list.
        downloaded("normal/海浪", "normal/雨声", "pregnant/小星星", "pregnant/摇篮曲")
        val page = page()

        tap(page.findViewById(R.id.play))
        assertEquals("海浪", playing())
        assertEquals(R.drawable.ic_mus_pause, icon(page, R.id.play))
        tap(page.findViewById(R.id.next))
        assertEquals("雨声", playing())
        tap(page.findViewById(R.id.last))
        assertEquals("海浪", playing())
        assertEquals("海浪", page.findViewById<TextView>(R.id.musicName).text)
        // The circle button switches the loop mode to a single track, shown by its icon.
        tap(page.findViewById(R.id.circle))
        assertEquals(R.drawable.ic_mus_single, icon(page, R.id.circle))
        // Row 1 of the pregnancy list is 摇篮曲; tapping it moves play to that list.
        tap(page.rows(R.id.musicPList)[1])
        assertEquals("摇篮曲", playing())
        // Across the normal rows and then the pregnancy rows, only 摇篮曲's row keeps its marker.
        assertEquals(listOf(false, false, false, true), (page.rows(R.id.musicNList) + page.rows(R.id.musicPList)).map { marked(it) })

        tap(page.findViewById(R.id.play))
        assertEquals(null, playing())
        assertEquals(R.drawable.ic_mus_play, icon(page, R.id.play))
    }

    @Test
    fun theAiSwitchIsKeptAndHalfAnHourOnItPausesTheMusic() {
        // Installed before the page opens, so the AI timer is scheduled on this clock rather than
        // in real time.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        downloaded("normal/海浪")
        val page = page()
        // The tap turns the switch on, as the check on a freshly opened page at the end shows.
        tap(page.findViewById(R.id.aiClose))
        tap(page.rows(R.id.musicNList)[0])
        // At 29 minutes the track still plays; moment lets the main looper deliver anything the
        // clock released.
        clock.advanceTimeBy(29, TimeUnit.MINUTES)
        moment()
        assertEquals("海浪", playing())
        // The 30th minute fires the timer, which pauses the player and turns the page's icon back
        // to play.
        clock.advanceTimeBy(1, TimeUnit.MINUTES)
        moment()
        assertEquals(null, playing())
        assertEquals(R.drawable.ic_mus_play, icon(page, R.id.play))
        // A newly opened page reads the switch as checked, so the choice is kept beyond the page.
        assertTrue(page().findViewById<Switch>(R.id.aiClose).isChecked)
    }

    @Test
    fun theBedsPresetsPlayTheirListAndTheOthersPauseIt() {
        downloaded("normal/海浪", "pregnant/摇篮曲")
        screen.open() // the main screen hands the server's list to the music service
        // Waits until the music service holds the server's list, which the presets play from.
        StandInApi.until { screen.music.onLineMusicList.isNotEmpty() }
        screen.link(BleStandIn.of("mpe_bed-P", 0), BleType.MPEBED)
        val controls = open(MpeBedActivity.createIntent(app))
        // The row is scrolled first because findViewHolderForAdapterPosition gives null for a
        // position not laid out.
        val preset = { n: Int ->
            val row = controls.findViewById<RecyclerView>(R.id.titleLayout)
            row.scrollToPosition(n)
            moment()
            tap(row.findViewHolderForAdapterPosition(n)!!.itemView.findViewById(R.id.container))
        }
        // Preset 4 plays the downloaded pregnancy track, preset 5 the downloaded normal one, and
        // preset 0 pauses the music.
        preset(4) // 孕妇
        assertEquals("摇篮曲", playing())
        preset(5) // 助眠
        assertEquals("海浪", playing())
        preset(0) // 平躺
        assertEquals(null, playing())
    }
}

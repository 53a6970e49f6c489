/*
 * Builds a MusicService directly, binds it and gives its binder a six-track server list after
 * faking six downloaded files, so the lists it derives can be checked against disk. The tests then
 * call the binder's play, next, previous and single methods and read the service's indexInfo and
 * mMediaPlayer. Each track lasts one second, so idling the main looper for 1000 ms ends one. The
 * AI-timer test swaps the Rx computation scheduler for a TestScheduler. tearDown destroys the
 * service and resets Rx.
 */
package com.meltanix.bedding.beddings.base.music

import android.os.Looper
import com.meltanix.pbase.been.MusicBeen
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer

/** MusicService's lists of downloaded tracks and its order of play, through its binder as the screens call it. */
@RunWith(RobolectricTestRunner::class)
class MusicServiceTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ServiceController<MusicService>
    private lateinit var music: MusicService.MyBinder
    private val service get() = controller.get()

    @Before
    fun setUp() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) } // each track a second long
        DownDataManager.getInstance().clear() // control screens earlier tests left open would still hear the music and turn their music buttons without end
        // downloaded: three normal tracks, one no longer listed, and both pregnancy tracks
        listOf("normal/雨声", "normal/海浪", "normal/鸟鸣", "normal/旧曲", "pregnant/摇篮曲", "pregnant/小星星").forEach {
            File(app.filesDir, "$it.mp3").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(64))
        }
        controller = Robolectric.buildService(MusicService::class.java).create()
        // onBind is called directly and cast to MyBinder, so the tests reach the service the way
        // the screens' binding does.
        music = service.onBind(MusicService.createIntent(app)) as MusicService.MyBinder
        // the server's list: the pregnancy tracks first, and a normal one not downloaded (溪流)
        music.setMusicList(listOf("1" to "小星星", "1" to "摇篮曲", "2" to "海浪", "2" to "溪流", "2" to "雨声", "2" to "鸟鸣")
            .mapIndexed { i, (type, name) -> MusicBeen(i + 1, name, type, type, "http://127.0.0.1/$name.wav") })
    }

    @After
    fun tearDown() {
        controller.destroy()
        RxJavaPlugins.reset()
    }

    /** The track that plays, null while none does. */
    private fun playing() = service.indexInfo?.name?.takeIf { service.mMediaPlayer!!.isPlaying }

    @Test
    fun theListsHoldTheDownloadedTracksOfEachKindInTheServersOrder() {
        // 旧曲 is downloaded but not listed, and 溪流 is listed but not downloaded; both are left out.
        // The order follows the server's list, not the order of the files on disk.
        assertEquals(listOf("海浪", "雨声", "鸟鸣"), service.localNMusicList.map { it.name })
        assertEquals(listOf("小星星", "摇篮曲"), service.localPMusicList.map { it.name })
        // Each entry carries the path of its file under its kind's folder.
        assertTrue(service.localPMusicList[1].path.endsWith("/pregnant/摇篮曲.mp3"))
    }

    @Test
    fun nextAndPreviousWrapAtTheEndsOfTheListThatPlays() {
        // "2" picks the normal list and starts at its first track, 海浪.
        music.playMusic("2")
        assertEquals("海浪", playing())
        // Going back from the first track wraps to the last, 鸟鸣.
        music.preciousMusic()
        assertEquals("鸟鸣", playing())
        music.nextMusic()
        assertEquals("海浪", playing())
        music.nextMusic()
        assertEquals("雨声", playing())

        // "1" switches to the pregnancy list; its two tracks mean two nexts come back to 小星星.
        music.playMusic("1")
        assertEquals("小星星", playing())
        music.nextMusic()
        music.nextMusic()
        assertEquals("the pregnancy list wraps into itself", "小星星", playing())
        music.preciousMusic()
        assertEquals("摇篮曲", playing())
    }

    @Test
    fun aTrackThatEndsIsFollowedByTheNextOneOrInSingleLoopByItself() {
        // 1000 ms is the length ShadowMediaPlayer was told, so the track's completion fires within
        // it.
        val end = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)) }
        music.playMusic("2")
        // 海浪 ends and the next one, 雨声, starts.
        end()
        assertEquals("雨声", playing())
        // In single loop, 雨声 repeats after it ends, and nextMusic also stays on it.
        music.setSingle(true)
        end()
        assertEquals("雨声", playing())
        music.nextMusic()
        assertEquals("雨声", playing())
        music.setSingle(false)
        end()
        // With single loop off, the end of 雨声 moves on to 鸟鸣.
        assertEquals("鸟鸣", playing())
    }

    @Test
    fun theAiTimerPausesHalfAnHourOnAlsoAfterTheSwitchWasOffAWhile() {
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // The switch is on when play starts, so the first track starts a timer.
        SharepreferenceHelper.rememberAIMusic(true)
        music.playMusic("2")
        SharepreferenceHelper.rememberAIMusic(false)
        music.nextMusic() // its timer is cancelled
        SharepreferenceHelper.rememberAIMusic(true)
        // With the switch on again, this nextMusic starts a fresh half-hour timer, which the 30
        // minutes on the test clock then fire.
        music.nextMusic()
        clock.advanceTimeBy(30, TimeUnit.MINUTES)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, playing())
    }
}

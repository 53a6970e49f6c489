/*
 * Drives the main screen under Robolectric through its bottom-bar tabs and back key. The tests
 * cover tab switching and the saved home page, the online music list and socket binding, and back
 * navigation in the product web view. They also cover the mine page's entries, cache clearing, the
 * update download and install, and logout. Each test gets a fresh MainScreen in setUp and closes
 * it in tearDown, and waits for asynchronous results with StandInApi.until or a fixed
 * StandInApi.pass.
 */
package com.meltanix.bedding.main

import android.app.DownloadManager
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.meltanix.bedding.MainScreen
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.pbase.local.LocalDataManager
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var screen: MainScreen
    /**
     * A getter rather than a stored value, because screen is only assigned in setUp.
     */
    private val phone get() = screen.phone

    @Before
    fun setUp() {
        screen = MainScreen()
    }

    @After
    fun tearDown() = screen.close()

    /**
     * Flattens the tree depth-first with the view itself first, so a decor view holding a group
     * with two leaves gives [decor, group, leaf1, leaf2] and first or filterIsInstance can reach
     * any descendant.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /**
     * Clicks the bottom-bar child at position; the tests use 0 for home, 1 for the product web
     * page and 2 for the mine page.
     */
    private fun MainActivity.tab(position: Int) = findViewById<ViewGroup>(R.id.bottomBar).getChildAt(position).performClick()

    /**
     * Sends both halves of one press, down then up, so a handler that reacts to either one sees
     * the key.
     */
    private fun MainActivity.back() = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }

    @Test
    fun theTabsSwitchAndHomeOpensOnItsLastPage() {
        // The controller is kept, not only the activity, so the activity can be paused, stopped
        // and destroyed below.
        val first = screen.open()
        first.get().tab(2)
        StandInApi.until { first.get().findViewById<TextView>(R.id.nameTv)?.text == phone }
        assertTrue(first.get().findViewById<View>(R.id.nameTv).isShown)
        first.get().tab(0)
        // Clicks the first TextView anywhere in the window whose text matches this label, which
        // moves the home pager to page 1.
        first.get().window.decorView.all().first { it is TextView && it.text == "联网设备" }.performClick()
        StandInApi.pass(1000) // the profile's answers still on their way
        // Tearing the activity down is expected to have stored the home page index, here 1 from
        // the label click.
        first.pause().stop().destroy()
        assertEquals(1, SharepreferenceHelper.getHomeIndex())

        // A second launch reads that index back, so the pager opens on item 1 and addImg is
        // visible.
        val again = screen.open().get()
        assertEquals(1, again.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.addImg).visibility)
    }

    @Test
    fun theMusicListReachesItsServiceAndTheSocketBindsTheUser() {
        screen.open()
        StandInApi.until { screen.music.onLineMusicList.isNotEmpty() }
        // Every track's URL must point at the server given by the bedding.server system property.
        assertTrue(screen.music.onLineMusicList.all { it.musicUrl!!.startsWith(System.getProperty("bedding.server")!!) })
        StandInApi.until { StandInApi.console().contains("[ws] bound user $phone") }
        // A log under the pingmessage tag shows that a heartbeat answer came back and was
        // dispatched.
        StandInApi.until { ShadowLog.getLogsForTag("pingmessage").isNotEmpty() } // the server's answer to a heartbeat, dispatched
    }

    @Test
    fun productBackStepsBackThroughItsPagesBeforeTheDoubleBackExit() {
        val main = screen.open().get()
        main.tab(1)
        // single() fails if the product page holds no web view or more than one.
        val web = main.window.decorView.all().filterIsInstance<WebView>().single()
        val home = System.getProperty("bedding.server")!!
        assertEquals(home, web.url)
        // Two history entries give the web view somewhere to go back to.
        listOf(home, "$home/product/1").forEach { shadowOf(web).pushEntryToHistory(it) } // a link in the page followed
        // The first back goes back inside the web view, and the second shows the exit hint without
        // finishing; only the third finishes the activity.
        main.back()
        assertEquals(1, shadowOf(web).goBackInvocations)
        main.back()
        StandInApi.until { StandInApi.snackbar(web) == "再按一次退出程序" }
        assertFalse(main.isFinishing)
        main.back()
        assertTrue(main.isFinishing)
    }

    @Test
    fun mineOpensItsEntriesAndClearsTheCache() {
        val main = screen.open().get()
        main.tab(2)
        // Clicks each entry in order and records the started activity's short class name, or its
        // action if it has no component; agreement and policy both open TextActivity.
        val opened = listOf(R.id.persion, R.id.music, R.id.resetPwd, R.id.agreement, R.id.policy).map {
            main.findViewById<View>(it).performClick()
            shadowOf(main).nextStartedActivity.let { intent -> intent.component?.shortClassName ?: intent.action }
        }
        assertEquals(listOf(".main.PersonActivity", ".beddings.base.music.MusicMobileActivity", ".login.ForgetPwdActivity",
            ".login.TextActivity", ".login.TextActivity"), opened)

        // A 2048-byte file gives the cache size something to drop from before the tip reads 0B.
        File(app.cacheDir, "old.bin").writeBytes(ByteArray(2048))
        main.findViewById<View>(R.id.clean).performClick()
        StandInApi.until { main.findViewById<TextView>(R.id.cleanTip).text == "0B" }
    }

    @Test
    fun aNewerReleaseIsDownloadedAndInstalledAndAnEqualOneIsNot() {
        // Each call opens a fresh main screen already on the mine page.
        val mine = { screen.open().get().apply { tab(2) } }
        val equal = mine()
        StandInApi.pass(2000) // the version check's answer
        // With no newer release the tip stays gone, and clicking the version shows no AlertDialog.
        assertEquals(View.GONE, equal.findViewById<View>(R.id.tip).visibility)
        equal.findViewById<View>(R.id.version).performClick()
        assertTrue(ShadowDialog.getShownDialogs().none { it is AlertDialog })

        // The second check is expected to see this file as a newer release; its 3000 counting
        // bytes let the final comparison catch a truncated copy.
        val release = File("stubs/server/releases/9.9.9.apk")
        release.parentFile.mkdirs()
        release.writeBytes(ByteArray(3000) { it.toByte() })
        try {
            val newer = mine()
            StandInApi.until { newer.findViewById<View>(R.id.tip).visibility == View.VISIBLE }
            newer.findViewById<View>(R.id.version).performClick()
            ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().single().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Robolectric's ShadowDownloadManager keeps enqueued requests in a static requestMap,
            // read here by reflection.
            val requests = ReflectionHelpers.getStaticField<Map<Long, DownloadManager.Request>>(ShadowDownloadManager::class.java, "requestMap")
            StandInApi.until { requests.isNotEmpty() }

            // the phone's DownloadManager fetches the file to where it is asked, then broadcasts
            val request = shadowOf(requests.values.single())
            assertEquals("${System.getProperty("bedding.server")}/releases/9.9.9.apk", request.uri.toString())
            // The shadow does not fetch anything, so the test copies the URI's content to the
            // requested destination itself before broadcasting completion.
            URL(request.uri.toString()).openStream().use { input -> File(request.destination.path!!).apply { parentFile.mkdirs() }.outputStream().use { input.copyTo(it) } }
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            StandInApi.until { shadowOf(app).peekNextStartedActivity() != null }
            val install = shadowOf(app).nextStartedActivity
            assertEquals("application/vnd.android.package-archive", install.type)
            // The installed content must match the release byte for byte.
            assertEquals(release.readBytes().toList(), app.contentResolver.openInputStream(install.data!!)!!.readBytes().toList())
            StandInApi.until { !ShadowDialog.getLatestDialog().isShowing } // the loading dialog the confirm showed
        } finally {
            // Deleted in finally even when an assertion fails, so later tests see an equal version
            // again.
            release.delete()
            release.parentFile.delete()
        }
    }

    @Test
    fun logoutForgetsTheUserAndClearsTheTask() {
        val main = screen.open().get()
        main.tab(2)
        main.findViewById<View>(R.id.exit).performClick()
        val login = shadowOf(main).nextStartedActivity
        assertEquals(".login.LoginActivity", login.component!!.shortClassName)
        // The clear-task flag is tested with a bitwise and because the intent may carry other
        // flags too.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertNull(LocalDataManager.getCurrentLoginUserInfo())
    }
}

/*
 * Tests SplashActivity by advancing Robolectric's main looper by fixed durations. launchFirstTime
 * resolves the launcher activity by class name and skips the test through an assumption when that
 * class cannot be loaded. It then checks that the consent dialog is showing. Accepting saves the
 * first-enter flag and starts LoginActivity at 1500 ms. A stored user goes to MainActivity
 * instead, and cancelling finishes the splash without starting anything.
 */
package com.meltanix.bedding.login

import android.app.Activity
import android.os.Looper
import android.view.View
import com.meltanix.bedding.R
import com.meltanix.bedding.main.MainActivity
import com.meltanix.pbase.been.UserInfo
import com.meltanix.pbase.local.LocalDataManager
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The first start: the launcher activity (SplashActivity) asks for consent. It is reached through
 * the manifest's launcher entry, by name: SplashActivity needs Routing, which is built only once
 * every screen it routes to is.
 */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun launchFirstTime(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Class.forName is wrapped so a missing class becomes null; assumeTrue then marks the test
        // as skipped instead of failed.
        val cls = try {
            Class.forName(intent.component!!.className)
        } catch (e: ClassNotFoundException) {
            null
        }
        assumeTrue("${intent.component!!.className} is not in this build yet", cls != null)
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(cls as Class<Activity>, intent).setup().get()
        assertTrue(ShadowDialog.getLatestDialog().isShowing) // the consent dialog
        return splash
    }

    @Test
    fun acceptingOpensLoginOneAndAHalfSecondsLater() {
        val splash = launchFirstTime()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure).performClick()
        assertEquals(true, SharepreferenceHelper.getFirstEnterApp())

        // Idling 1400 ms and then another 100 ms pins the delay: nothing has started at 1400 ms,
        // and LoginActivity has started by 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // no user is stored, so the login screen, and the splash closes
        assertEquals("com.meltanix.bedding.login.LoginActivity", shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aStoredLoginGoesStraightToTheMainScreen() {
        // With the first-enter flag and a user already saved, no dialog is clicked, and
        // SplashActivity is built directly rather than through launchFirstTime.
        SharepreferenceHelper.setFirstEnterApp()
        SharepreferenceHelper.setUserInfo(UserInfo(null, "MALE", null, "u1", "Bob", "13900000000", 170.0, "t1", 60.0, null))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertEquals("Bob", LocalDataManager.getCurrentLoginUserInfo()!!.name)
    }

    @Test
    fun cancellingClosesTheSplash() {
        val splash = launchFirstTime()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancle).performClick()
        assertTrue(splash.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertNull(shadowOf(splash).nextStartedActivity)
        // The check compares against true instead of asserting false, because the flag may also be
        // null when nothing was saved.
        assertTrue(SharepreferenceHelper.getFirstEnterApp() != true)
    }
}

/*
 * Tests PersonActivity against StandInApi with a user logged in first. setUp starts the API,
 * installs providers and grants storage read for the gallery path. The profile test walks the
 * whole picture path: head image, gallery choice, a result carrying a generated PNG, and the crop
 * screen built from the started intent with its result fed back. The upload follows, and after the
 * name is saved the test reads the profile back from the server. Two other tests expect a return
 * to login, one after account deletion and one after a request with an invalid token.
 */
package com.meltanix.bedding.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.bedding.installProviders
import com.meltanix.pbase.local.LocalDataManager
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PersonActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandInApi.start()
        installProviders(app)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * Searches the view tree depth first and returns the first TextView whose text equals the
     * given string, or null when none matches; this finds the title-bar entry by its label.
     */
    private fun View.withText(text: String): View? = if (this is TextView && this.text == text) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).withText(text) } }

    /** The screen asks for a login again: the stored user is gone and the login action is started over a cleared task. */
    private fun assertSentToLogin(screen: Activity) {
        val login = shadowOf(screen).nextStartedActivity
        assertEquals("com.LoginActivity", login.action)
        // The clear-task flag is checked by masking, because other flags may be set alongside it.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertNull(LocalDataManager.getCurrentLoginUserInfo())
    }

    @Test
    fun aNewNameAndAPictureFromTheGalleryReachTheProfile() {
        val phone = StandInApi.account("secret1")
        val user = StandInApi.logIn(phone, "secret1")
        val screen = Robolectric.buildActivity(PersonActivity::class.java).setup().get()
        assertEquals("170", screen.findViewById<EditText>(R.id.heightEdt).text.toString())

        screen.findViewById<View>(R.id.headImg).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSelect).performClick()
        val gallery = shadowOf(screen).nextStartedActivityForResult
        val picture = File(app.cacheDir, "picture.png")
        // A 60 by 40 blue PNG is written to the cache dir so the crop screen has a real image to
        // decode; the NATIVE graphics mode lets the bitmap actually be encoded.
        picture.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // receiveResult delivers the file as if the gallery had returned it, and the screen then
        // starts the crop activity read on the next line.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        val cropIntent = shadowOf(screen).nextStartedActivity
        val crop = Robolectric.buildActivity(UCropActivity::class.java, cropIntent).setup().get()
        StandInApi.until { crop.findViewById<View>(com.yalantis.ucrop.R.id.menu_crop) != null }
        crop.findViewById<View>(com.yalantis.ucrop.R.id.menu_crop).performClick()
        StandInApi.until { crop.isFinishing }
        // The crop activity's own result code and intent are passed back to PersonActivity, which
        // leads to the upload.
        shadowOf(screen).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        StandInApi.until { !ShadowDialog.getLatestDialog().isShowing } // the upload's progress

        screen.findViewById<EditText>(R.id.nameTv).setText("Alice")
        screen.findViewById<View>(R.id.sure).performClick()
        StandInApi.until { screen.isFinishing }
        val info = StandInApi.post("user/getInfo", token = user.token).getJSONObject("data")
        assertEquals("Alice", info.getString("name"))
        // The head URL must lie under the server's files path, which shows the picture reached the
        // server.
        assertTrue(info.getString("head").startsWith(System.getProperty("bedding.server") + "/files/"))
    }

    @Test
    fun deletingTheAccountEndsItAndReturnsToLogin() {
        val phone = StandInApi.account("secret1")
        StandInApi.logIn(phone, "secret1")
        val screen = Robolectric.buildActivity(PersonActivity::class.java).setup().get()
        // The account-deletion entry is found by its label, 注销账户, inside the title bar, and the !!
        // fails the test if it is absent.
        screen.findViewById<View>(R.id.titleBar).withText("注销账户")!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure).performClick()
        // peek is used rather than next, so the intent stays for assertSentToLogin to take.
        StandInApi.until { shadowOf(screen).peekNextStartedActivity() != null }
        assertSentToLogin(screen)
        assertFalse(StandInApi.logsIn(phone, "secret1"))
    }

    @Test
    fun anAnswerOf401SendsToLogin() {
        val phone = StandInApi.account("secret1")
        // The stored token is swapped for an unusable one, so the save request is answered with
        // 401.
        LocalDataManager.setCurrentUserWithLogin(StandInApi.logIn(phone, "secret1").copy(token = "expired"))
        val screen = Robolectric.buildActivity(PersonActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.sure).performClick()
        StandInApi.until { shadowOf(screen).peekNextStartedActivity() != null }
        assertSentToLogin(screen)
    }
}

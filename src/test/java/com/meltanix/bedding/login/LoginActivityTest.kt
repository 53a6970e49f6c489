/*
 * Drives LoginActivity through tapLogin, which fills phone and password, ticks the commit box,
 * optionally clicks remember, then taps login. One test covers a good login: the activity
 * finishes, MainActivity is started, the current user is stored and the remembered password is
 * saved. The other covers the snackbar text for an empty phone and for a wrong password, and
 * checks that a failed attempt leaves the button usable and starts nothing.
 */
package com.meltanix.bedding.login

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.bedding.main.MainActivity
import com.meltanix.pbase.local.LocalDataManager
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Before
    fun server() = StandInApi.start()

    private fun tapLogin(phone: String, password: String, remember: Boolean = false): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.phoneEdt).setText(phone)
        login.findViewById<EditText>(R.id.pwdEdt).setText(password)
        // The commit box is ticked on every call, so the tests vary only phone, password and
        // remember.
        login.findViewById<CheckBox>(R.id.commit).isChecked = true
        // remember is clicked rather than set directly, so the view's own click handling runs.
        if (remember) login.findViewById<View>(R.id.remember).performClick()
        login.findViewById<View>(R.id.login).performClick()
        return login
    }

    @Test
    fun theRightPasswordOpensTheMainScreenAndTheLoginIsRemembered() {
        val phone = StandInApi.account("secret1")
        val login = tapLogin(phone, "secret1", remember = true)
        StandInApi.until { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals(phone, LocalDataManager.getCurrentLoginUserInfo()!!.phone)
        assertEquals("secret1", SharepreferenceHelper.getRememberInfo()!!.pwd)
    }

    @Test
    fun anEmptyFieldOrAWrongPasswordShowsItsMessage() {
        val empty = tapLogin("", "x")
        StandInApi.until { StandInApi.snackbar(empty.findViewById(R.id.login)) != null }
        // An empty phone is expected to show the phone tip string from resources, and this case
        // needs no account.
        assertEquals(empty.getString(R.string.activity_phone_register_phone_tip), StandInApi.snackbar(empty.findViewById(R.id.login)))

        // The account is made only after the empty-field case, because that case never reaches the
        // server.
        val phone = StandInApi.account("secret1")
        val login = tapLogin(phone, "wrong")
        StandInApi.until { StandInApi.snackbar(login.findViewById(R.id.login)) != null }
        assertEquals("手机号或密码错误", StandInApi.snackbar(login.findViewById(R.id.login)))
        assertTrue(login.findViewById<View>(R.id.login).isClickable) // it can be tried again
        assertNull(shadowOf(login).nextStartedActivity)
    }
}

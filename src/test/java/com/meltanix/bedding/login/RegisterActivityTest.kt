/*
 * Covers RegisterActivity. One test fills the whole form for a random phone and first submits a
 * code that cannot match the one sent; it expects an error snackbar and no account. It then
 * resubmits with the right code and expects the new account to log in. The other test checks that
 * the agreement link opens BaseH5Activity on a URL built from the bedding.server system property.
 */
package com.meltanix.bedding.login

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    @Before
    fun server() = StandInApi.start()

    @Test
    fun registeringWithTheSentCodeMakesAnAccountAWrongCodeDoesNot() {
        // 137 followed by an 8-digit number from 10000000 up to 99999998 gives an 11-digit phone,
        // so repeated runs rarely meet an existing account.
        val phone = "137" + (10_000_000 + (Math.random() * 89_999_999).toLong())
        val screen = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        fun type(id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)
        type(R.id.phoneEdt, phone)
        screen.findViewById<View>(R.id.code).performClick()
        val code = StandInApi.code(phone, "REGISTER")
        type(R.id.pwdEdt, "secret1")
        type(R.id.heightEdt, "170")
        type(R.id.weightEdt, "60")
        type(R.id.yearEdt, "1990")
        type(R.id.monthEdt, "5")
        type(R.id.dayEdt, "20")
        screen.findViewById<CheckBox>(R.id.commit).isChecked = true

        // Whatever the real code is, this picks the other one of 000000 and 111111, so the first
        // submit is always wrong.
        type(R.id.codeEdt, if (code == "000000") "111111" else "000000")
        screen.findViewById<View>(R.id.register).performClick()
        StandInApi.until { StandInApi.snackbar(screen.findViewById(R.id.register)) != null }
        assertEquals("验证码错误", StandInApi.snackbar(screen.findViewById(R.id.register)))
        // The failed attempt must not leave a usable account behind before the retry.
        assertFalse(StandInApi.logsIn(phone, "secret1"))

        type(R.id.codeEdt, code)
        screen.findViewById<View>(R.id.register).performClick()
        StandInApi.until { screen.isFinishing }
        assertTrue(StandInApi.logsIn(phone, "secret1"))
    }

    @Test
    fun theAgreementOpensThroughTheHostSetting() {
        val screen = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.agreement).performClick()
        val page = shadowOf(screen).nextStartedActivity
        assertEquals(BaseH5Activity::class.java.name, page.component!!.className)
        assertEquals(System.getProperty("bedding.server") + "/agreement/protocol.html", page.getStringExtra("url"))
    }
}

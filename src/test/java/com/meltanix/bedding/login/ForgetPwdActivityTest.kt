/*
 * Checks the password-reset flow end to end on a Robolectric activity. A fresh account is made
 * through StandInApi and the reset code is requested and read back for that phone. A new password
 * is then submitted, and both the old and the new password are tried against the server.
 */
package com.meltanix.bedding.login

import android.view.View
import android.widget.EditText
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ForgetPwdActivityTest {
    @Before
    fun server() = StandInApi.start()

    @Test
    fun theForgetCodeSetsANewPassword() {
        val phone = StandInApi.account("old-pwd")
        val screen = Robolectric.buildActivity(ForgetPwdActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.phoneEdt).setText(phone)
        screen.findViewById<View>(R.id.code).performClick()
        // The FORGET code is read only after the click on R.id.code has asked for it, so the click
        // must come first.
        screen.findViewById<EditText>(R.id.codeEdt).setText(StandInApi.code(phone, "FORGET"))
        screen.findViewById<EditText>(R.id.pwdEdt).setText("new-pwd")
        screen.findViewById<View>(R.id.reSet).performClick()
        StandInApi.until { screen.isFinishing }
        assertFalse(StandInApi.logsIn(phone, "old-pwd"))
        assertTrue(StandInApi.logsIn(phone, "new-pwd"))
    }
}

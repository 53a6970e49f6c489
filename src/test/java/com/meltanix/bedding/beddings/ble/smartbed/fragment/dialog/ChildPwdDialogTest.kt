/*
 * Checks ChildPwdDialog's keypad. Shown with incomePwd, the dialog displays its forget link, fills
 * boxes from key presses, lets the delete key remove the last digit, and on confirm passes the
 * code and the dialog's type to the click callback.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.meltanix.bedding.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChildPwdDialogTest {

    @Test
    fun keypadFillsTheBoxesInOrderAndConfirmReportsTheCode() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        val dialog = ChildPwdDialog(activity)
        var result: Pair<String, Int>? = null
        dialog.setClickCallback { code, type -> result = code to type }
        // The type given to show is what the callback reports back. With incomePwd, the forget
        // link must also be visible.
        dialog.show(ChildPwdDialog.incomePwd)
        assertEquals(View.VISIBLE, dialog.findViewById<TextView>(R.id.forgetTv).visibility)

        // 1, 2 and 3 fill three boxes, and delete removes the 3. Then 4 and 5 fill the four boxes,
        // and 6 finds no free box, which leaves "1245".
        for (key in intArrayOf(R.id.one, R.id.two, R.id.three, R.id.deleate, R.id.four, R.id.five, R.id.six)) {
            dialog.findViewById<View>(key).performClick()
        }
        dialog.findViewById<View>(R.id.sure).performClick()

        assertEquals("1245" to ChildPwdDialog.incomePwd, result)
    }
}

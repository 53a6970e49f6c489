/*
 * Checks that two SmartAdaptSelector views in one SelectorGroup exclude each other, and that their
 * shared listener hears only taps. Taps come from performClick. The group is reset with
 * cancelAllSelector, and a selector is set in code with switchSelector. Each callback is recorded
 * as the selector's tag and its new state, so the final list shows both the order of the reports
 * and which calls stayed silent.
 */
package com.meltanix.bedding.beddings.ble.mpe.widget

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectorTest {

    @Test
    fun selectorsOfAGroupExcludeEachOtherAndOnlyTapsAreReported() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        val group = SelectorGroup()
        val events = ArrayList<Pair<Any?, Boolean>>()
        // Keying each event by the view's tag makes the final list independent of view identity,
        // so it reads as "2" or "3" with the new state.
        val listener = Selector.OnSelectorStateListener { selector, isSelect -> events.add(selector?.tag to isSelect) }
        val continueAdapt = SmartAdaptSelector(activity).apply { tag = "2" }
        val onceAdapt = SmartAdaptSelector(activity).apply { tag = "3" }
        continueAdapt.setOnSelectorStateListener(listener).setSelectorGroup(group)
        onceAdapt.setOnSelectorStateListener(listener).setSelectorGroup(group)

        continueAdapt.performClick()
        onceAdapt.performClick()
        assertFalse(continueAdapt.isSelected)
        assertTrue(onceAdapt.isSelected)

        group.cancelAllSelector()
        // Setting the selector in code must produce no event and still clear its partner. No ("2",
        // true) follows the first two entries in the list below.
        continueAdapt.switchSelector()
        assertFalse(onceAdapt.isSelected)
        assertTrue(continueAdapt.isSelected)
        onceAdapt.performClick()
        onceAdapt.performClick()

        assertFalse(continueAdapt.isSelected)
        // Trace of the calls: click 2 gives ("2", true); click 3 gives ("3", true) and silently
        // clears 2; cancelAll and switchSelector add nothing; the next tap on 3 gives ("3", true);
        // the second tap on 3 gives ("3", false).
        assertEquals(listOf<Pair<Any?, Boolean>>("2" to true, "3" to true, "3" to true, "3" to false), events)
    }
}

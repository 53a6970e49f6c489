/*
 * Checks SharepreferenceHelper's fallbacks on a fresh Robolectric application, and that values it
 * stores read back. The fallbacks are a first-entry flag of false, home index 0, remembered sleep
 * bed -1, a null last time and no local user info.
 */
package com.meltanix.pbase.local

import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharepreferenceHelperTest {

    @Test
    fun storedValuesComeBackAndMissingOnesTakeTheirFallbacks() {
        SharepreferenceHelper.init(RuntimeEnvironment.getApplication())
        assertFalse(SharepreferenceHelper.getFirstEnterApp()!!)
        assertEquals(0, SharepreferenceHelper.getHomeIndex())
        assertEquals(-1, SharepreferenceHelper.getRememberSleepBed())
        assertNull(SharepreferenceHelper.getLastTime())
        assertFalse(LocalDataManager.isLocalHasUserInfo())

        // setFirstEnterApp takes no value and makes getFirstEnterApp give true; rememberIndex
        // writes the value that getHomeIndex reads back.
        SharepreferenceHelper.setFirstEnterApp()
        SharepreferenceHelper.rememberIndex(1)
        SharepreferenceHelper.setLastTime(1234L)
        assertEquals(true, SharepreferenceHelper.getFirstEnterApp())
        assertEquals(1, SharepreferenceHelper.getHomeIndex())
        assertEquals(1234L, SharepreferenceHelper.getLastTime())
    }
}

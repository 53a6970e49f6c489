package com.meltanix.pbase.local

import com.meltanix.pbase.local.sharepreference.SharpenerHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharpenerHelperTest {

    @Test
    fun storedValuesComeBackAndMissingOnesTakeTheirFallbacks() {
        SharpenerHelper.init(RuntimeEnvironment.getApplication())
        assertFalse(SharpenerHelper.getFirstEnterApp()!!)
        assertEquals(0, SharpenerHelper.getHomeIndex())
        assertEquals(-1, SharpenerHelper.getRememberSleepBed())
        assertNull(SharpenerHelper.getLastTime())
        assertFalse(LocalDataManager.isLocalHasUserInfo())

        SharpenerHelper.setFirstEnterApp()
        SharpenerHelper.rememberIndex(1)
        SharpenerHelper.setLastTime(1234L)
        assertEquals(true, SharpenerHelper.getFirstEnterApp())
        assertEquals(1, SharpenerHelper.getHomeIndex())
        assertEquals(1234L, SharpenerHelper.getLastTime())
    }
}

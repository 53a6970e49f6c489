/*
 * Checks that getTotalCacheSize counts files in nested cache folders, and that clearAllCache
 * empties the cache but keeps its directory. The test clears first so leftovers can't skew the
 * sum; 2048 + 512 = 2560 bytes, which is 2.50 KB at 1024 bytes per KB.
 */
package com.meltanix.pbase.extend.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DataCleanManagerTest {

    @Test
    fun nestedCacheFilesAreCountedAndClearingEmptiesTheCache() {
        val context = RuntimeEnvironment.getApplication()
        DataCleanManager.clearAllCache(context)
        File(context.cacheDir, "images/a").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(2048))
        File(context.cacheDir, "b").writeBytes(ByteArray(512))

        assertEquals("2.50KB", DataCleanManager.getTotalCacheSize(context))
        DataCleanManager.clearAllCache(context)

        assertEquals("0B", DataCleanManager.getTotalCacheSize(context))
        assertTrue(context.cacheDir.isDirectory)
    }
}

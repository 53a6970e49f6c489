package com.meltanix.pbase.extend.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.util.Locale

/**
 * The app's cache: its internal cache folder and, when external storage is mounted, its external
 * one.
 */
object DataCleanManager {

    /** The size of both cache folders, e.g. "0B", "12.50KB", "3.20MB". */
    fun getTotalCacheSize(context: Context?): String {
        val size = cacheDirs(context).sumOf { sizeOf(it) }
        return formatSize(size)
    }

    /** Deletes everything inside both cache folders (the folders stay). */
    fun clearAllCache(context: Context?) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun cacheDirs(context: Context?): List<File> {
        // A null context gives no folders, so the size reads "0B" and clearing does nothing.
        if (context == null) return emptyList()
        val dirs = mutableListOf(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // externalCacheDir can still be null while storage is mounted, so it is added only
            // when present.
            context.externalCacheDir?.let { dirs.add(it) }
        }
        return dirs
    }

    /**
     * listFiles gives null for an unreadable folder, which counts as 0 bytes.
     */
    private fun sizeOf(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0L else file.length()

    private fun formatSize(size: Long): String {
        val kb = size / 1024.0
        return when {
            // Locale.US keeps the decimal point a dot. For example, 1023 bytes give "1023B" and
            // 12800 give "12.50KB".
            kb < 1 -> "${size}B"
            kb < 1024 -> String.format(Locale.US, "%.2fKB", kb)
            kb < 1024 * 1024 -> String.format(Locale.US, "%.2fMB", kb / 1024)
            else -> String.format(Locale.US, "%.2fGB", kb / 1024 / 1024)
        }
    }
}

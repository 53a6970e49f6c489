package com.meltanix.pbase.extend.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import java.io.FileOutputStream

/**
 * Photo helpers: where to keep a temporary image, and shrinking a photo before it is uploaded.
 */
object ImageFactory {
    /** Longest side, in px, of a compressed image. */
    private const val MAX_SIDE = 1280

    /** The app's external cache folder when external storage is mounted, else its own cache. */
    fun getDiskCacheDir(context: Context): String {
        val external = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            context.externalCacheDir
        } else null
        return (external ?: context.cacheDir).path
    }

    /**
     * Writes the image at [srcPath] to [outPath] as a JPEG of [quality] (0..100), scaled down by
     * a power of two until its longest side is at most 1280 px. Nothing is written when the
     * source cannot be decoded.
     */
    fun compressImage(srcPath: String?, outPath: String, quality: Int) {
        if (srcPath == null) return
        // This pass reads only the size, without pixels. An undecodable file leaves the size at
        // -1, so sample stays 1.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(srcPath, bounds)
        var sample = 1
        // For example, at 4000×3000, 4000 and 2000 are over 1280 but 1000 is not. So sample is 4
        // and the decode is 1000×750.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2
        }
        val bitmap = BitmapFactory.decodeFile(srcPath, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return
        // The output file is opened only after decoding succeeds, so a bad source creates no file.
        FileOutputStream(outPath).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        bitmap.recycle()
    }
}

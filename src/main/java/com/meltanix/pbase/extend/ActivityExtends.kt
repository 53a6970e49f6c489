/*
 * Adds Activity, Fragment, Service and String extension helpers for screen metrics, window and
 * status-bar flags, click handling, photo capture and gallery picking, runtime permission checks,
 * image downscaling and app-private directory creation. Most helpers stand alone. The camera path
 * is the exception: createImageFile produces the output file that dispatchTakePictureIntent hands
 * to the camera, and the returned File is what the caller keeps for when the result arrives.
 * sizeCompress decodes an image twice, first only its bounds and then with a sample size derived
 * from those bounds, and writes a PNG into the cache directory.
 */
package com.meltanix.pbase.extend

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.jakewharton.rxbinding2.view.RxView
import com.meltanix.pbase.R
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.base.help.utils.Manufacturer
import com.meltanix.pbase.base.help.utils.StatusBarUtils
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

val Activity.screenWidth: Int
    get() = resources.displayMetrics.widthPixels

val Activity.screenHeight: Int
    get() = resources.displayMetrics.heightPixels

/**
 * Converts density-independent pixels to pixels using this activity's display metrics; for
 * example, 10 dp at density 3.0 gives 30 px before getI is applied.
 */
fun Activity.dp2px(dp: Int) =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        getF(dp),
        resources.displayMetrics
    ).getI()

fun Activity.keepScreenOn() {
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}

fun Activity.fullScreen() {
    this.window.setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN
    )
}

/**
 * Returns the status bar height in pixels, or 0 below API 21, where no flag is set either; callers
 * can use the height to pad content that now draws under the translucent bar.
 */
fun Activity.transparentStatusBar(): Int {
    var statusBarHeight = 0
    //透明状态栏
    if (Build.VERSION.SDK_INT >= 21) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        //获取状态栏高度
        val resourceId = resources.getIdentifier(
            "status_bar_height", "dimen", "android"
        )
        statusBarHeight = resources.getDimensionPixelSize(resourceId)
    }
    return statusBarHeight
}


/**
 * Mirrors the Activity version through the host activity's window. The safe calls skip the flag
 * when no activity is attached, while the height is still read from the fragment's own resources.
 */
fun Fragment.transparentStatusBar(): Int {
    var statusBarHeight = 0
    //透明状态栏
    if (Build.VERSION.SDK_INT >= 21) {
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        //获取状态栏高度
        val resourceId = resources.getIdentifier(
            "status_bar_height", "dimen", "android"
        )
        statusBarHeight = resources.getDimensionPixelSize(resourceId)
    }
    return statusBarHeight
}

/**
 * Requests dark status-bar icons on API 23 and above. Assigning systemUiVisibility replaces any
 * other system UI flags already on the decor view rather than adding to them.
 */
fun Activity.lightStatusBar() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // 获取原始页面的根视图。
        val decorView = window.decorView
// 给根视图设置SYSTEM_UI_FLAG_LIGHT_STATUS_BAR标志。
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // 根据不同的rom类型，对状态栏做进一步适配
        val model = Build.MANUFACTURER
        // The manufacturer string is compared exactly against Manufacturer entries, and for those
        // two builds a vendor-specific StatusBarUtils call also applies light mode; all other
        // devices rely on the standard flag alone.
        if (model == Manufacturer.XIAOMI.info) { //小米
            StatusBarUtils.miuiSetStatusBarLightMode(window, true)
        } else if (model == Manufacturer.MEIZU.info) { //魅族
            StatusBarUtils.flymeSetStatusBarLightMode(window, true)
        }
    }
}

/**
 * Plain, unthrottled click binding; the view is made focusable and clickable before the listener
 * is attached.
 */
fun <T : View> Activity.clickView(view: T, clickBody: () -> Unit) {
    view.isFocusable = true
    view.isClickable = true
    view.setOnClickListener {
        clickBody()
    }
}

/**
 * Only the first click in each window fires. For example, with 500 ms, taps at 0, 200 and 600 ms
 * run the body at 0 and 600.
 */
fun <T : View> Activity.clickView(view: T, milliseconds: Long, clickBody: () -> Unit) {
    view.isFocusable = true
    view.isClickable = true
    RxView.clicks(view).throttleFirst(milliseconds, TimeUnit.MILLISECONDS).subscribe {
        clickBody()
    }
}

/**
 * The throttle is fixed at 1000 ms and filter is checked only on clicks that pass the throttle, so
 * a click the filter rejects still uses up that window.
 */
fun <T : View> Activity.clickView(view: T, filter: () -> Boolean, clickBody: () -> Unit) {
    view.isFocusable = true
    view.isClickable = true
    RxView.clicks(view).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
        if (filter()) clickBody()
    }
}

/**
 * Shows a chooser for openable image content; the picked Uri comes back in onActivityResult under
 * requestCode.
 */
fun Activity.pickFromGallery(requestCode: Int) {
    val intent = Intent()
    intent.type = "image/*" // Show only images, no videos or anything else
    intent.action = Intent.ACTION_GET_CONTENT
    intent.addCategory(Intent.CATEGORY_OPENABLE)
    startActivityForResult(
        Intent.createChooser(
            intent,
            getString(R.string.label_select_picture)
        ), requestCode
    )
}

/**
 * The timestamp only has one-second resolution, but createTempFile adds random characters, so
 * calls within the same second still get distinct files. If storageDir is null, createTempFile
 * falls back to the system temp directory.
 */
fun Activity.createImageFile(): File {
    // Create an image file name
    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(Date())
    val imageFileName = "JPEG_${timeStamp}_"
    val storageDir: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
    return File.createTempFile(
        imageFileName, /* prefix */
        ".jpg", /* suffix */
        storageDir /* directory */
    )
}

/**
 * Returns the file the camera should write to, or null when no activity can handle image capture,
 * in which case nothing is started. getUriForFile throws IllegalArgumentException unless the fixed
 * authority matches a FileProvider declared in the manifest.
 */
fun Activity.dispatchTakePictureIntent(requestCode: Int = 8): File? {
    var photoFile: File? = null
    Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
        // Ensure that there's a camera activity to handle the intent
        takePictureIntent.resolveActivity(packageManager)?.also {
            // Create the File where the photo should go
            photoFile = createImageFile()
            photoFile?.also {
                val photoURI: Uri = FileProvider.getUriForFile(
                    this,
                    "com.meltanix.bedding.fileprovider",
                    it
                )
                // With EXTRA_OUTPUT the camera writes the full image to this Uri instead of
                // returning a thumbnail in the result data.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, requestCode)
            }
        }
    }
    return photoFile
}


/**
 * Broadcasts a media-scan request so the photo file is indexed and becomes visible to other
 * gallery apps.
 */
fun Activity.galleryAddPic(photo: File) {
    Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).also { mediaScanIntent ->
        mediaScanIntent.data = Uri.fromFile(photo)
        sendBroadcast(mediaScanIntent)
    }
}

/**
 * Builds the same intent as pickFromGallery; only the default request code differs.
 */
fun Activity.selectPhotoFromGallery(requestCode: Int = 99) {
    val intent = Intent()
    intent.type = "image/*" // Show only images, no videos or anything else
    intent.action = Intent.ACTION_GET_CONTENT
    intent.addCategory(Intent.CATEGORY_OPENABLE)
    startActivityForResult(
        Intent.createChooser(
            intent,
            getString(R.string.label_select_picture)
        ), requestCode
    )
}

/**
 * EXTRA_ALLOW_MULTIPLE lets the picker return several Uris through ClipData. Unlike the
 * single-pick helpers, this intent has no CATEGORY_OPENABLE.
 */
fun Activity.selectMorePhotoFromGallery(requestCode: Int = 98) {
    val intent = Intent()
    intent.type = "image/*"
    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
    intent.action = Intent.ACTION_GET_CONTENT
    startActivityForResult(
        Intent.createChooser(
            intent,
            getString(R.string.label_select_picture)
        ), requestCode
    )
}


/**
 * Returns true only if the permission is already granted. Otherwise it starts the runtime request
 * and returns false, so the caller continues in onRequestPermissionsResult with the same
 * requestCode.
 */
fun Activity.checkSinglePermission(permission: String, requestCode: Int = 0): Boolean {
    var flag = true

    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
        flag = false
        //没有权限，向用户申请权限
        ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
    }
    return flag
}


/**
 * Behaves like checkSinglePermission; only the default request code differs.
 */
fun Activity.checkPermission(permission: String, requestCode: Int = 4): Boolean {
    var flag = true
    //用户关闭了权限
    if (ContextCompat.checkSelfPermission(this, permission)
        != PackageManager.PERMISSION_GRANTED
    ) {
        flag = false
        //申请权限
        ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
    }
    return flag
}


fun Activity.randomPngPath() = "${System.currentTimeMillis()}.png"


/**
 * Downscales the image at path so its longer side aims at 240 px, re-encodes it as PNG in cacheDir
 * and returns that file.
 */
fun Activity.sizeCompress(path: String): File {

    val compressSize = 240

    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFile(path, options)

    var ww: Int //宽度
    var hh: Int //高度
    L.d("sizeCompress", "The path is $path ;")
    ww = options.outWidth
    hh = options.outHeight
    // Images with both sides at most 240 fall through every branch, so ww and hh stay at the
    // original size.
    if (options.outHeight <= compressSize && options.outWidth > compressSize) {
        ww = compressSize
        hh = compressSize * options.outHeight / options.outWidth
    } else if (options.outHeight > compressSize && options.outWidth <= compressSize) {
        hh = compressSize
        ww = compressSize * options.outWidth / options.outHeight
    } else if (options.outHeight > compressSize && options.outWidth > compressSize) {
        if (options.outHeight > options.outWidth) {
            hh = compressSize
            ww = compressSize * options.outWidth / options.outHeight
        } else {
            ww = compressSize
            hh = compressSize * options.outHeight / options.outWidth
        }
    }
    // Images already within the target take the else branch and get inSampleSize 1. Integer
    // division rounds down, so the decoded bitmap can stay larger than ww x hh.
    val beWidth = if (options.outWidth >= options.outHeight && options.outWidth > ww) {
        options.outWidth / ww
    } else if (options.outWidth < options.outHeight && options.outHeight > hh) {
        options.outHeight / hh
    } else 1

    options.inSampleSize = if (beWidth > 0) {
        beWidth
    } else {
        1
    }
    options.inJustDecodeBounds = false
    L.d(
        "SizeCompress",
        "the ww is $ww ; the hh is $hh ;"
    )
    val bt = BitmapFactory.decodeFile(path, options)
    val myFile = File("${cacheDir.absolutePath}/${randomPngPath()}")
    // If writing fails, the exception is logged and myFile is still returned, possibly empty or
    // not created.
    try {
        val bos = BufferedOutputStream(FileOutputStream(myFile))
        // PNG is lossless, so the quality argument 0 has no effect.
        bt.compress(Bitmap.CompressFormat.PNG, 0, bos)
        bos.flush()
        bos.close()
    } catch (e: Exception) {
        L.e("SizeCompress", "", e)
    }
    L.d("SizeCompress", "the msg is ${myFile.absolutePath}")
    return myFile

}


/**
 * mkdir creates only the last path segment, so a nested addPath whose parents are missing is not
 * created; the File is returned either way.
 */
fun Service.getMusicCacheDir(addPath: String = ""): File {
    val path = "${filesDir.absolutePath}/${addPath}"
    val file = File(path)
    if (!file.exists()) file.mkdir()
    return file
}

/**
 * Same as the Service version, resolved against the activity's filesDir.
 */
fun Activity.getMusicCacheDir(addPath: String = ""): File {
    val path = "${filesDir.absolutePath}/${addPath}"
    val file = File(path)
    if (!file.exists()) file.mkdir()
    return file
}

//扩展函数 :给文件名 去后缀 得到 NoEx 结果
fun String.getFileNameNoEx(): String {
    // Cuts from the last dot onward, so "song.mp3" gives "song" and "a.b.c" gives "a.b"; a string
    // with no dot comes back unchanged.
    if (isNotEmpty()) {
        val dot = lastIndexOf('.')
        if (dot > -1 && dot < length) {
            return substring(0, dot)
        }
    }
    return this
}


/**
 * Uses cacheDir, which the system may clear when storage is low, unlike the filesDir used by
 * getMusicCacheDir.
 */
fun Activity.getMusicSaveDir(): File {
    val path = "${cacheDir.absolutePath}/musics"
    val file = File(path)
    if (!file.exists()) file.mkdir()
    return file
}

/*
 * Provides stateless top-level helpers for the Android app: text spans and toasts, Picasso image
 * loading, conversion of content Uris to file paths, throttled click handling, date and time
 * formatting, asset JSON parsing and small numeric conversions. The functions keep no state
 * between calls; each builds its own SimpleDateFormat, Gson or Pattern per call, and the image
 * loaders share only the global Picasso.get() instance. Image requests are set up in one pass on a
 * RequestCreator and started by into(), which loads asynchronously. getBitmapSingle and getBitmap
 * call Picasso's blocking get(), so their work must run off the main thread.
 */
package com.meltanix.pbase.extend

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Base64
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.google.gson.Gson
import com.jakewharton.rxbinding2.view.RxView
import com.meltanix.pbase.R
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.base.help.utils.RoundTransform
import com.meltanix.pbase.been.GuideInfoList
import com.meltanix.pbase.been.HJModeBeenInfo
import com.meltanix.pbase.been.MpeModeBeenInfo
import com.meltanix.pbase.been.MusicInfoList
import com.meltanix.pbase.been.SpeechList
import com.meltanix.pbase.been.WeekBeen
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import io.reactivex.Single

import java.io.File
import java.io.InputStreamReader
import java.math.BigInteger
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.nio.charset.Charset
import java.text.DecimalFormat
import java.text.ParseException
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * 定义一些扩展
 *
 */
fun drawForeground(color: Int, msg: String, start: Int, end: Int): SpannableString {
    // Colors the characters from start up to but not including end, so "Hello" with 0 and 2 colors
    // "He"; both indexes must lie within msg or setSpan throws.
    val span = ForegroundColorSpan(color)
    val sp = SpannableString(msg)
    sp?.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return sp
}


/**
 * Same span range rules as drawForeground, applied as an underline instead of a color.
 */
fun addUnderline(msg: String, start: Int, end: Int): SpannableString {
    val span = UnderlineSpan()
    val sp = SpannableString(msg)
    sp?.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return sp
}


/**
 * Shows the toast directly when already on the main looper's thread; from any other thread the
 * call is handed to runOnUiThread, because Toast must be created on a thread with a Looper.
 */
fun toast(msg: String, cxt: Context?) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
        Toast.makeText(cxt, msg, Toast.LENGTH_SHORT).show()
    } else {
        runOnUiThread {
            Toast.makeText(cxt, msg, Toast.LENGTH_SHORT).show()
        }
    }

}

/**
 * Same thread handling as the String overload, but the text comes from a string resource id
 * resolved by Toast.
 */
fun toast(id: Int, cxt: Context?) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
        Toast.makeText(cxt, id, Toast.LENGTH_SHORT).show()
    } else {
        runOnUiThread {
            Toast.makeText(cxt, id, Toast.LENGTH_SHORT).show()
        }
    }

}


/**
 * 定义一些扩展
 *
 * @param path     图片链接
 * @param imageView
 * @param widthPx  加载的宽
 * @param heightPx 加载的高
 * @param tag      标签
 * @param error    错误
 * @param placeholder
 * @param isStoreCache     是否存储缓存
 * @param isStoreMemory    是否存储在内存
 * @param isCenterCrop
 */
fun <T : ImageView> loadImage(path: Uri?, imageView: T, widthPx: Int = 0,
                              heightPx: Int = 0, tag: Any? = null, error: Drawable? = null,
                              placeholder: Drawable? = null, isStoreCache: Boolean = true,
                              isStoreMemory: Boolean = true, isCenterCrop: Boolean = false) {
    // A null path skips Picasso entirely; the error drawable is shown if given, otherwise the
    // ImageView is left as it was.
    if (path != null) {
        val requestCreator = Picasso.get().load(path)
        // RGB_565 stores two bytes per pixel and drops alpha, so transparent images lose their
        // transparency.
        requestCreator.config(Bitmap.Config.RGB_565)
        // Resizing needs both sizes; a call with 100 and 0 loads at full size.
        if (widthPx != 0 && heightPx != 0) {
            requestCreator.resize(widthPx, heightPx)
        }
        if (tag != null) {
            requestCreator.tag(tag)
        }
        // 不存储到内容
        if (!isStoreMemory) {
            requestCreator.memoryPolicy(MemoryPolicy.NO_STORE)
        }
        if (error != null) {
            requestCreator.error(error)
        }
        if (!isStoreCache) {
            requestCreator.networkPolicy(NetworkPolicy.NO_STORE)
        }
        if (placeholder != null) {
            requestCreator.placeholder(placeholder)
        }
        // Picasso's centerCrop needs a target size, so pass both widthPx and heightPx whenever
        // isCenterCrop is true.
        if (isCenterCrop) {
            requestCreator.centerCrop()
        }
        requestCreator.into(imageView)
    } else {
        if (error != null) {
            imageView.setImageDrawable(error)
        }
    }
}


/**
 * Wraps a blocking Picasso get() in a Single; subscribe on a background scheduler, since get()
 * refuses to run on the main thread.
 */
fun getBitmapSingle(picasso: Picasso, url: String): Single<Bitmap> {

    return Single.create { emitter ->
        try {
            // If the subscriber disposed before the work began, nothing is loaded and nothing is
            // emitted.
            if (!emitter.isDisposed) {
                val bitmap = picasso
                        .load(url)
                        .placeholder(R.drawable.ic_launcher)
                        .get()
                emitter.onSuccess(bitmap)
            }
        } catch (e: Throwable) {
            // Any failure, including a download or decode error, reaches the subscriber through
            // onError instead of being thrown.
            emitter.onError(e)
        }
    }

}

/**
 * 定义一些扩展
 *
 * @param path     图片链接
 * @param imageView
 * @param widthPx  加载的宽
 * @param heightPx 加载的高
 * @param tag      标签
 * @param error    错误
 * @param placeholder
 * @param isStoreCache     是否存储缓存
 * @param isStoreMemory    是否存储在内存
 * @param isCenterCrop
 */
fun <T : ImageView> loadImage(path: String?, imageView: T, widthPx: Int = 0,
                              heightPx: Int = 0, tag: Any? = null, error: Drawable? = null,
                              placeholder: Drawable? = null, isStoreCache: Boolean = true,
                              isStoreMemory: Boolean = true, isCenterCrop: Boolean = false,
                              isCircle: Boolean = false, skipMemoryCache: Boolean = false) {
    // TextUtils.isEmpty treats both null and "" as no path, so both fall to the error drawable
    // branch.
    if (!TextUtils.isEmpty(path)) {
        val requestCreator = Picasso.get().load(path)
        requestCreator.config(Bitmap.Config.RGB_565)
        if (widthPx != 0 && heightPx != 0) {
            requestCreator.resize(widthPx, heightPx)
        }
        if (tag != null) {
            requestCreator.tag(tag)
        }
        // 不存储到内容
        if (!isStoreMemory) {
            requestCreator.memoryPolicy(MemoryPolicy.NO_STORE)
        }
        if (error != null) {
            requestCreator.error(error)
        }
        if (!isStoreCache) {
            requestCreator.networkPolicy(NetworkPolicy.NO_STORE)
        }
        if (placeholder != null) {
            requestCreator.placeholder(placeholder)
        }
        if (isCenterCrop) {
            requestCreator.centerCrop()
        }
        // RoundTransform is built from the view's own context and applied before into().
        if (isCircle) {
            requestCreator.transform(RoundTransform(imageView.context))
        }
        // NO_CACHE skips reading the memory cache and NO_STORE skips writing to it, so this
        // request always goes past the memory cache.
        if (skipMemoryCache) {
            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
        }
        requestCreator.into(imageView)
    } else {
        if (error != null) {
            imageView.setImageDrawable(error)
        }
    }
}

/**
 * 定义一些扩展
 *
 * @param path     图片链接
 * @param imageView
 * @param widthPx  加载的宽
 * @param heightPx 加载的高
 * @param tag      标签
 * @param error    错误
 * @param placeholder
 * @param isStoreCache     是否存储缓存
 * @param isStoreMemory    是否存储在内存
 * @param isCenterCrop
 */
fun <T : ImageView> loadImage(path: File?, imageView: T, widthPx: Int = 0,
                              heightPx: Int = 0, tag: Any? = null, error: Drawable? = null,
                              placeholder: Drawable? = null, isStoreCache: Boolean = true,
                              isStoreMemory: Boolean = true, isCenterCrop: Boolean = false) {
    // Unlike the Uri and String overloads, a null file does nothing at all, and no error drawable
    // is shown.
    if (path != null) {
        val requestCreator = Picasso.get().load(path)
        requestCreator.config(Bitmap.Config.RGB_565)
        if (widthPx != 0 && heightPx != 0) {
            requestCreator.resize(widthPx, heightPx)
        }
        if (tag != null) {
            requestCreator.tag(tag)
        }
        // 不存储到内容
        if (!isStoreMemory) {
            requestCreator.memoryPolicy(MemoryPolicy.NO_STORE)
        }
        if (error != null) {
            requestCreator.error(error)
        }
        if (!isStoreCache) {
            requestCreator.networkPolicy(NetworkPolicy.NO_STORE)
        }
        if (placeholder != null) {
            requestCreator.placeholder(placeholder)
        }
        if (isCenterCrop) {
            requestCreator.centerCrop()
        }
        requestCreator.into(imageView)
    }
}

/**
 * 获取bitmap
 */
fun getBitmap(file: File): Bitmap {
    // Blocking load of a local file through Picasso; call it off the main thread. It throws if the
    // file can't be decoded.
    return Picasso.get().load(file).config(Bitmap.Config.RGB_565).get()
}


/**
 * 加载图片自定义外壳
 */
fun loadRoundImage(cxt: Context, path: String?, target: ImageView, widthPx: Int = 0, heightPx: Int = 0, isCache: Boolean = false,
                   error: Drawable? = null, placeholder: Drawable? = null, tag: Any? = null) {
    // An empty or null path shows the error drawable if one is given, and no request is made.
    if (TextUtils.isEmpty(path)) {
        if (null != error)
            target.setImageDrawable(error)
    } else {
        val creator = Picasso.get().load(path)
        creator.transform(RoundTransform(cxt))
        if (widthPx != 0 && heightPx != 0) {
            creator.resize(widthPx, heightPx)
        }
        creator.config(Bitmap.Config.RGB_565)
        // isCache defaults to false, so by default the round image is neither read from nor stored
        // in the memory cache.
        if (!isCache) {
            creator.memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
        }
        if (null != tag) {
            creator.tag(tag)
        }
        if (null != error) {
            creator.error(error)
        }
        if (null != placeholder) {
            creator.placeholder(placeholder)
        }
        creator.into(target)
    }
}

/**
 * 这里针对不同版本的路径进行处理
 * @param context context
 * @return Path
 */
fun Uri.toPath(context: Context): String {
    // KITKAT,4.4
    if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, this)) {// DocumentProvider
        // Document ids here have the form "type:relative/path"; only the "primary" volume is
        // resolved, and any other volume falls through to return "".
        if ("com.android.externalstorage.documents" == authority) {// ExternalStorageProvider
            val docId = DocumentsContract.getDocumentId(this)
            // dropLastWhile drops empty trailing pieces, so "primary:" yields a single element and
            // split[1] would be out of range.
            val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val type = split[0]
            if ("primary".equals(type, ignoreCase = true)) {
                return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
            }
        } else if ("com.android.providers.downloads.documents" == authority) {// DownloadsProvider
            // Download document ids are expected to be numeric or "raw:" plus a path.
            val docId = DocumentsContract.getDocumentId(this)
            // Download document ids are expected to be plain numbers here. An id with a "raw:"
            // prefix already holds the file path; any other non-numeric id resolves to no path.
            if (docId.startsWith("raw:")) return docId.substring(4)
            val downloadId = docId.toLongOrNull() ?: return ""
            // The numeric id is appended to the public downloads Uri and the DATA column of that
            // row is read.
            val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), downloadId)
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(contentUri!!, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
                // An empty result or null cursor skips the return and the function ends with "".
                if (cursor != null && cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    return cursor.getString(columnIndex)
                }
            } finally {
                // The cursor is closed in finally, so it is released on early return and on
                // exceptions alike.
                cursor?.close()
            }
        } else if ("com.android.providers.media.documents" == authority) {// MediaProvider
            // Media document ids look like "image:42"; the prefix picks the MediaStore table and
            // the part after the colon is the row id.
            val docId = DocumentsContract.getDocumentId(this)
            val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            val type = split[0]

            var contentUri: Uri? = null
            when (type) {
                "image" -> contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                "video" -> contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                "audio" -> contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                else -> return ""
            }


            // The id is passed as a selection argument, so the query matches on _id without
            // building it into the SQL text.
            val selection = "_id=?"
            val selectionArgs = arrayOf(split[1])
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(contentUri!!, arrayOf(MediaStore.Images.Media.DATA), selection, selectionArgs, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    return cursor.getString(columnIndex)
                }
            } finally {
                cursor?.close()
            }
        }
    } else {// MediaStore (general)
        // Covers plain content Uris and, on SDK levels below 19, every Uri, since the document
        // branch is then skipped.
        if ("content".equals(scheme, ignoreCase = true)) {
            // For this authority the last path segment is returned as is, with no query.
            if ("com.google.android.apps.photos.content" == authority) { // Return preview image.
                return lastPathSegment ?: ""
            }
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(this, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    return cursor.getString(columnIndex)
                }
            } finally {
                cursor?.close()
            }
        } else if ("file".equals(scheme, ignoreCase = true)) {// File
            // A file Uri already carries the path; a Uri without one gives "".
            return path ?: ""
        }
    }
    // Every case that resolves nothing, including unknown authorities and schemes, ends here with
    // an empty string.
    return ""
}

/**
 * View点击事件
 * @param view T
 * @param clickBody
 */
fun <T : View> clickView(view: T, clickBody: () -> Unit) {
    // Makes the view focusable and clickable first so that views which are not clickable by
    // default still receive taps.
    view.isFocusable = true
    view.isClickable = true
    // No throttling here; each tap runs clickBody. A call with only a view and a lambda resolves
    // to this overload, because Kotlin prefers the candidate that needs no default arguments.
    view.setOnClickListener { clickBody.invoke() }
}

/**
 * Reached only when milliseconds is passed, or named, after clickBody.
 */
fun <T : View> clickView(view: T, clickBody: () -> Unit, milliseconds: Long = 500) {
    view.isFocusable = true
    view.isClickable = true
    // throttleFirst lets the first click through and drops every further click until the window
    // has passed; with 500 ms, taps at 0, 200 and 600 ms run clickBody at 0 and 600 ms.
    RxView.clicks(view)
            .throttleFirst(milliseconds, TimeUnit.MILLISECONDS)
            .subscribe { x -> clickBody.invoke() }
}

/**
 * Same throttling as the overload above, with the window passed first so clickBody can be a
 * trailing lambda.
 */
fun <T : View> clickView(view: T, milliseconds: Long, clickBody: () -> Unit) {
    L.d("messssadfdasfas", "click")
    view.isFocusable = true
    view.isClickable = true
    RxView.clicks(view)
            .throttleFirst(milliseconds,TimeUnit.MILLISECONDS)
            .subscribe { x -> clickBody.invoke() }

}

fun <T : View> clickView(view: T, filter: () -> Boolean, clickBody: () -> Unit) {
    view.isFocusable = true
    view.isClickable = true
    // The filter runs after throttleFirst, so a click the filter rejects still starts the
    // one-second window and blocks clicks during it.
    RxView.clicks(view)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .subscribe {
                if (filter.invoke()) {
                    clickBody.invoke()
                }
            }
}

/**
 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
 */
fun dp2px(dp: Float,context:Context): Int {
    // applyDimension multiplies by display density, for example 10 dp at density 2.0 gives 20.0,
    // which getI() then turns into the Int result.
    return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()).getI()
}
/**
 *
 * 根据手机的分辨率从 sp 的单位 转成为 px
 */
fun sp2px(spVal: Int,context:Context): Float {
    // Uses the scaled density, so the result follows the user's font size setting, and it stays a
    // Float.
    return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, spVal.toFloat(), context.getResources().getDisplayMetrics());
}
/**
 * 获取格式化时间 10位原始时间显示为yyyy-MM-dd
 * @receiver String
 * @return String
 */
fun String.formatDate(): String {
    // The value from getL() is treated as seconds and multiplied by 1000 for Date, so 86400
    // formats as the day after the epoch in the default time zone.
    val date = Date(this.getL() * 1000)
    return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
}

/**
 * 获取格式化时间 10位原始时间自动显示 今天/今年/去年前
 * @param data String?
 * @return String
 */
fun formatDateReturnNow(data: String?): String {
    // A null input gives the fixed epoch date string and does no parsing.
    if (data == null) return "1970-01-01"
    val param = Date(data.getL() * 1000)//自动将10位时间戳改为13位
    val today = Date(System.currentTimeMillis())//获取今天时间
    // The same day gives "HH:mm", another day in the same year gives "MM-dd HH:mm", and any other
    // year gives the full date; the deprecated year, month and date getters compare in the default
    // time zone.
    return when (param.year) {
        today.year -> when {
            param.month == today.month && param.date == today.date -> SimpleDateFormat("HH:mm", Locale.getDefault()).format(param)
            else -> SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(param)
        }
        else -> SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(param)
    }
}

/**
 * 获取格式化时间 13位原始时间自动显示 今天/今年/去年前
 * @param time Long
 * @return String
 */
fun formatDate(time: Long): String {
    // Takes milliseconds directly, unlike formatDateReturnNow, and uses the same three display
    // cases.
    val param = Date(time)
    val today = Date()//获取今天时间
    return when (param.year) {
        today.year -> when {
            param.month == today.month && param.date == today.date -> SimpleDateFormat("HH:mm").format(param)
            else -> SimpleDateFormat("MM-dd HH:mm").format(param)
        }
        else -> SimpleDateFormat("yyyy-MM-dd").format(param)
    }
}


fun String.stringtoDrawables(contest: Context): Int {
    // getIdentifier returns 0 when no drawable with this name exists in the app package.
    return contest.resources.getIdentifier(this, "drawable", contest.packageName)
}

/**
 * 手机号验证
 */
fun String.isMobileNumber(): Boolean {
    val str = this
    // Matches 11 characters: "1", one character from the class, then nine digits; "13812345678"
    // matches and "12812345678" does not.
    val p = Pattern.compile("^1[3|4|5|7|8|9]\\d{9}$")// 验证手机号
    val m = p.matcher(str)
    return m.matches()
}

/**
 * 时间 转换 为YYYY-MM-dd
 */

fun String.timeGetDate(): Date? {
    // Returns null when the text can't be parsed as yyyy-MM-dd; the ParseException is only
    // printed.
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    var d: Date? = null
    try {
        d = sdf.parse(this)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    return d
}

fun Long.date2String(): String {
    // Negative millisecond values give ""; others are formatted in the default time zone.
    if (this < 0) return ""
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    return sdf.format(this)
}

fun Long.date2FtString(): String {
    // Same negative check as date2String, but shows month, day and time without the year.
    if (this < 0) return ""
    val sdf = SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA)
    return sdf.format(this)
}

fun String.timeToYInt(): Int {
    val cal = Calendar.getInstance()
    try {
        // On a parse failure the calendar keeps the current time, so the current year is returned.
        cal.time = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parseObject(this) as Date?
    } catch (e: ParseException) {
        System.out.print(e.toString())
    }
    return cal.get(Calendar.YEAR)
}

fun String.timeToMInt(): Int {
    val cal = Calendar.getInstance()
    // Unlike timeToYInt, a parse failure here throws ParseException to the caller.
    cal.time = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parseObject(this) as Date?
    //0-11 所以1
    return cal.get(Calendar.MONTH) + 1
}

fun String.timeToDInt(): Int {
    val cal = Calendar.getInstance()
    // Returns the day of month; a parse failure throws as in timeToMInt.
    cal.time = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parseObject(this) as Date?
    return cal.get(Calendar.DATE)
}

fun Int.timeParse(): String {

    // Splits milliseconds into whole minutes and rounded seconds and zero-pads both; 125400 gives
    // 2 and 5.4, which rounds to 5, so "02:05".
    val minute = this / 60_000
    val second = ((this % 60000).toFloat() / 1000).roundToInt()
    var time = ""
    if (minute < 10) {
        time += "0"
    }
    time += "$minute:"
    if (second < 10) {
        time += "0"
    }
    time += "$second"
    return time
}

fun Int.formatTime():Int{

    // Converts milliseconds to rounded seconds; 1500 gives 2 and 1400 gives 1.
    return (this.toFloat()/1000).roundToInt()
}

/**
 * 修改版本号将其格式化
 */
private fun String.ChangeFormal(): Int {
    // Removes every dot and parses the rest, so "1.2.3" becomes 123; any other non-digit character
    // throws NumberFormatException.
    return this.replace(".", "").toInt()
}

fun Activity.getVersionName():String?{
    try {
        // Looks up this activity's own package, so the null return after NameNotFoundException is
        // reached only if that lookup fails.
        return packageManager.getPackageInfo(packageName, 0).versionName
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return null
}

/**
 * 从assets读取语音列表
 */
fun getSpeechList(cxt: Context): SpeechList {
    // Reads the whole asset as text and maps it with Gson; a missing asset throws IOException to
    // the caller.
    val json = InputStreamReader(cxt.assets.open("speechlist.json")).readText()
    return Gson().fromJson(json, SpeechList::class.java)
}

/**
 * 从assets读取引导信息
 */
fun getGuide(cxt: Context): GuideInfoList {
    val json = InputStreamReader(cxt.assets.open("guide.json")).readText()
    return Gson().fromJson(json, GuideInfoList::class.java)
}

/**
 * 获取周一到周日的列表
 */

fun getWeekList(): ArrayList<WeekBeen> {
    // Builds seven entries starting from Monday, each created with false as its second argument.
    val weekInt = ArrayList<WeekBeen>().apply {
        for (i in 0..6) {
            val week = when (i + 1) {
                1 -> "周一"
                2 -> "周二"
                3 -> "周三"
                4 -> "周四"
                5 -> "周五"
                6 -> "周六"
                7 -> "周日"
                else -> ""
            }
            add(WeekBeen(week, false))
        }
    }
    return weekInt
}

/**
 * 时间显示
 */
fun Int.getIntToHMString(): String {

    if (this == 0) return "0小时0分钟"
    // Whole hours and leftover minutes; 135 gives "2小时15分钟". A zero input returns early with the
    // same text.
    return "${floor((this / 60).toDouble()).toInt()}小时${this % 60}分钟"

}


/**
 * 以流的形式读取assets资源文件
 * @param file String  文件名
 * @return String 读取出的结果
 */
fun readFile(mContext: Context, file: String, code: Charset): String {
    return try {
        val inputReader = mContext.assets.open(file)
        // The buffer is sized from available() and filled with one read call; any exception gives
        // "" instead of failing.
        val bufReader = ByteArray(inputReader.available())
        inputReader.read(bufReader, 0, bufReader.size)
        String(bufReader, code)
    } catch (ex: Exception) {
        ex.printStackTrace()
        ""
    }
}

fun String.changeString(regex: String, replacement: String): String {
    // String.replace with two strings matches regex as literal text, so "." replaces only dots,
    // not every character.
    return this.replace(regex, replacement)
}


/**
 * These mode readers follow getSpeechList: each reads a fixed asset name and maps it to its data
 * class, and a missing asset throws IOException.
 */
fun getMpeBedMode(cxt: Context): MpeModeBeenInfo {
    val json = InputStreamReader(cxt.assets.open("bedmode.json")).readText()
    return Gson().fromJson(json, MpeModeBeenInfo::class.java)
}

fun getMpeV2BedMode(cxt: Context): MpeModeBeenInfo {
    val json = InputStreamReader(cxt.assets.open("bedv2mode.json")).readText()
    return Gson().fromJson(json, MpeModeBeenInfo::class.java)
}

fun getHjBedMode(cxt: Context): HJModeBeenInfo {
    val json = InputStreamReader(cxt.assets.open("hjmode.json")).readText()
    return Gson().fromJson(json, HJModeBeenInfo::class.java)
}

fun getMpeChairMode(cxt: Context): MpeModeBeenInfo {
    val json = InputStreamReader(cxt.assets.open("chairmode.json")).readText()
    return Gson().fromJson(json, MpeModeBeenInfo::class.java)
}

fun getMpeChairsMode(cxt: Context): MpeModeBeenInfo {
    val json = InputStreamReader(cxt.assets.open("chariv21mode.json")).readText()
    return Gson().fromJson(json, MpeModeBeenInfo::class.java)
}

fun getMusicsMode(cxt: Context): MusicInfoList {
    val json = InputStreamReader(cxt.assets.open("device_music.json")).readText()
    return Gson().fromJson(json, MusicInfoList::class.java)
}

fun Int.rissToDistance(): String {

    // Takes the absolute value, so -75 and 75 both give (75 - 50) / 25 = 1.0, 10^1 = 10, formatted
    // as "10.0".
    val power = (abs(this) - 50) / 25.0
    return DecimalFormat("0.0").format(10.0.pow(power))
}

fun String.toDrawable(): Drawable? {
    // Strings shorter than 10 characters return null before any Base64 decoding.
    if (this.length < 10) return null
    val img = this.toByteArray()
    // Base64.decode throws IllegalArgumentException on text that isn't valid Base64.
    val imgByte = Base64.decode(img, Base64.DEFAULT)
    imgByte?.let {
        val bitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.size)
        return  BitmapDrawable(bitmap)
    }
    return null
}

fun String.getResource(cxt: Context): Int {
    return cxt.resources.getIdentifier(this, "drawable", cxt.packageName)
}


fun Int.numToNull(): String {
    // Zero and negative numbers show "_ _" instead of the number.
    return if (this <= 0) {
        "_ _"
    } else {
        "$this"
    }

}

fun String.strToDateLong(): Date {
    // Only hours and minutes are parsed, so the resulting Date falls on 1970-01-01 in the default
    // time zone; a ParsePosition is used, so parse does not throw ParseException.
    val formatter = SimpleDateFormat("HH:mm")
    val pos = ParsePosition(0)
    return formatter.parse(this, pos)
}

fun Date.dataToHour(): Int {
    // Reads the hour in the default time zone through the deprecated Date getter.
    return this.hours
}

fun Date.dataToMin(): Int {

    return this.minutes

}


/**
 * Each string is parsed as hexadecimal and keeps its low 8 bits, so "7f" becomes 127 and "ff"
 * becomes -1; a non-hex string throws NumberFormatException.
 */
fun List<String>.toByteList():ByteArray{

    val byte=ArrayList<Byte>()

    this.forEach {
        byte.add(BigInteger(it,16).toByte())
    }

    return  byte.toByteArray()

}

fun inputJudge(editText:String):Boolean{

    // find() returns true if any single character from this set appears anywhere in the text,
    // whether an ASCII or a full-width symbol.
    val pattern=Pattern.compile("[`~!@#\$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]")

    L.d("inputJudge","pattern: $pattern")
    val match=pattern.matcher(editText)
    L.d("inputJudge","matcher: $match")
    return match.find()
}

/**
 * int类型IP转换为字符串类型
 */
fun intIP2StringIP(ip: Int): String {
    return (ip and 0xFF).toString() + "." +
            (ip shr 8 and 0xFF) + "." +
            (ip shr 16 and 0xFF) + "." +
            (ip shr 24 and 0xFF)
}

fun getIPAddress(context: Context): String? {
    val info = (context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo
    // A missing or disconnected network returns null before any interface is read.
    if (info != null && info.isConnected) {
        if (info.type == ConnectivityManager.TYPE_MOBILE) {//当前使用2G/3G/4G网络
            try {
                // On mobile data, returns the first IPv4 address that isn't loopback, in the order
                // NetworkInterface lists them.
                val en = NetworkInterface.getNetworkInterfaces()
                while (en.hasMoreElements()) {
                    val nif = en.nextElement()
                    val enumIpAddr = nif.inetAddresses
                    while (enumIpAddr.hasMoreElements()) {
                        val inetAddress = enumIpAddr.nextElement()
                        if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                            return inetAddress.getHostAddress()
                        }
                    }
                }
            } catch (e: SocketException) {
                e.printStackTrace()
            }

        } else if (info.type == ConnectivityManager.TYPE_WIFI) {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            // WifiInfo gives the address as an Int, which intIP2StringIP reads low byte first.
            val ipAddress = wifiInfo.ipAddress
            return intIP2StringIP(ipAddress)
        }
    } else {
        //当前无网络连接,请在设置中打开网络
        return null
    }
    // Reached for connected types other than mobile and Wi-Fi, and when no mobile IPv4 address is
    // found.
    return null
}


fun String.toZeroString():String{
    // Pads only single-character strings, so "5" becomes "05" while "" and "12" are unchanged.
    if (this.length==1){
        return "0${this}"
    }else
        return  this
}

/**
 * 判断时间是否经过一天
 */
fun handleDate(time:Long):Boolean{
    // Formatting to yyyy-MM-dd and parsing back drops the time of day, so both values become local
    // midnight and the difference counts calendar days.
    val  simpleDateFormat=SimpleDateFormat("yyyy-MM-dd")
    val timeStamp=simpleDateFormat.format(Date(time)) //记录上次时间
    val currentTime=simpleDateFormat.format(Date())//当前时间
    val  timeStampC=simpleDateFormat.parse(timeStamp)
    val currentTimeC=simpleDateFormat.parse(currentTime)
    val interval=currentTimeC.time-timeStampC.time
    // 23:59 yesterday against 00:01 today gives one whole day, so true; a time later today or in
    // the future gives 0 or less, so false.
    val len=interval/(24*60*60*1000)
    return len>=1&&len>=1
}

/**
 * 比较两个时间判断
 */
fun compareDate(d1: String?, d2: String?): Boolean {
    try {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val dt1 = format.parse(d1)
        val dt2 = format.parse(d2)

        // Returns true when d1 is the same day as d2 or later; a ParseException gives false.
        if (dt1.time >= dt2.time) {
            return true
        } else {
            return false
        }
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return false
}


/**
 * 获取应用根路径
 */
fun getFilePath(context: Context):String {
    lateinit var directoryPath: String
    // Uses the app's external files directory when external storage is mounted, otherwise its
    // internal files directory.
    if ("mounted" == Environment.getExternalStorageState()) {
        context.getExternalFilesDir(null)?.let { directoryPath = it.absolutePath }
    } else {
        directoryPath = context.getFilesDir().absolutePath
    }

    return directoryPath
}


fun Int.numberToWeek():Int{
    // 1 maps to 7 and every other value n maps to n - 1, so 2 through 7 become 1 through 6.
    return  when(this){
        1->7

        else -> this-1
    }
}


fun Int.zeroFourAdd():Int{

    // 0 jumps straight to 2, and other values step up by one and stop at 4, so 1 gives 2 and 3 or
    // 4 gives 4.
    if (this==0)
        return 2
    else{
        val level=  1+this
        return if (level>=4) 4 else level
    }
}

fun Int.zeroFourReduce():Int{

    // Mirrors zeroFourAdd: 2 drops straight to 0, other values step down by one and never go below
    // 0, so 4 gives 3 and 1 gives 0.
    if (this==2)
        return 0
    else{
        val level=  this-1
        return if (level>0) level else 0
    }
}


/**
 * 饥饿降低
 */
fun Int.zeroHungerReduce(degree:Int):Int{

    // The result never goes below 5; 20 reduced by 18 gives 2, which is raised to 5.
    val level=   this-  degree
    return if (level<=5) 5 else level
}


/**
 * 饥饿增加
 */
fun Int.zeroHunterAdd(degree:Int):Int{
    // The result is capped at 100; 90 plus 15 gives 105, so 100 is returned.
    val level=   this+ degree
    return if (level>=100) 100 else this+ degree
}

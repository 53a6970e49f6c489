package com.meltanix.pbase.extend

import android.app.Activity
import android.app.Service
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment

/*
 * The conversions of NumberExtends and the screen helpers in the getter and static forms that part
 * of the code calls them by: x.getI() for x.i, getB(x) for x.b, getScreenWidth(this), weekList.
 */
fun Number.getB() = toByte()
fun Number.getI() = toInt()
fun Number.getL() = toLong()
fun Number.getF() = toFloat()
fun Number.getD() = toDouble()
fun Number.getS() = toString()
fun String.getB() = b
fun String.getI() = i
fun String.getL() = l
fun String.getF() = f
fun String.getD() = d

@JvmName("bOf") fun getB(x: Number) = x.getB()
@JvmName("iOf") fun getI(x: Number) = x.getI()
@JvmName("fOf") fun getF(x: Number) = x.getF()
@JvmName("sOf") fun getS(x: Number) = x.getS()

fun Fragment.getScreenWidth() = screenWidth
fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels
@JvmName("screenWidthOf") fun getScreenWidth(fragment: Fragment) = fragment.screenWidth

fun Float.dp2px(context: Context) = dp2px(this, context)

val weekList get() = getWeekList()

fun transparentStatusBar(activity: Activity) = activity.transparentStatusBar()
fun lightStatusBar(activity: Activity) = activity.lightStatusBar()
fun dp2px(activity: Activity, dp: Int) = activity.dp2px(dp)
fun dp2px(fragment: Fragment, dp: Int) = fragment.dp2px(dp)
fun checkSinglePermission(activity: Activity, permission: String, requestCode: Int = 0) =
    activity.checkSinglePermission(permission, requestCode)
fun checkSinglePermission(fragment: Fragment, permission: String, requestCode: Int = 0) =
    fragment.checkSinglePermission(permission, requestCode)
fun getMusicCacheDir(service: Service, addPath: String = "") = service.getMusicCacheDir(addPath)
fun numberToWeek(day: Int) = day.numberToWeek()
fun toast(cxt: Context?, msg: String) = toast(msg, cxt)
@JvmName("intToHMStringOf") fun getIntToHMString(minutes: Int) = minutes.getIntToHMString()
fun Int.sp2px(context: Context) = sp2px(this, context)
fun <T : View> T.clickView(clickBody: () -> Unit) = clickView(this, clickBody)
fun Context.getMpeBedMode() = getMpeBedMode(this)
fun Context.getMpeV2BedMode() = getMpeV2BedMode(this)
fun getResource(name: String, context: Context) = name.getResource(context)
fun <T : ImageView> String?.loadImage(imageView: T, widthPx: Int = 0, heightPx: Int = 0, tag: Any? = null,
                                      error: Drawable? = null, placeholder: Drawable? = null,
                                      isStoreCache: Boolean = true, isStoreMemory: Boolean = true,
                                      isCenterCrop: Boolean = false, isCircle: Boolean = false,
                                      skipMemoryCache: Boolean = false) =
    loadImage(this, imageView, widthPx, heightPx, tag, error, placeholder, isStoreCache, isStoreMemory,
        isCenterCrop, isCircle, skipMemoryCache)
fun zeroFourAdd(value: Int) = value.zeroFourAdd()
fun zeroFourReduce(value: Int) = value.zeroFourReduce()
fun zeroHunterAdd(value: Int, degree: Int) = value.zeroHunterAdd(degree)
fun zeroHungerReduce(value: Int, degree: Int) = value.zeroHungerReduce(degree)
val com.meltanix.pbase.bleservice.base.MainBleService.BleBinder.bleAdapter get() = getBleAdapter()
fun <T : View> clickView(activity: Activity, view: T, clickBody: () -> Unit) = activity.clickView(view, clickBody)

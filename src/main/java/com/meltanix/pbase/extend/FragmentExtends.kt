/*
 * Fragment counterparts of the Activity helpers: status-bar height lookup, screen width, dp-to-px
 * conversion for Int and Float, and a permission check. The request goes through the fragment, so
 * the result reaches the fragment's own onRequestPermissionsResult.
 */
package com.meltanix.pbase.extend

import android.content.pm.PackageManager
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

val Fragment.statusBarHeight: Int
    get() {
        // Returns 0 when the fragment has no context, and unlike transparentStatusBar it reads the
        // height without changing any window flags.
        var statusBarHeight = 0
        val context = context ?: return statusBarHeight
        val resources = context.resources ?: return statusBarHeight
        //获取status_bar_height资源的ID
        val resourceId = resources.getIdentifier(
            "status_bar_height", "dimen", "android"
        )
        statusBarHeight = resources.getDimensionPixelSize(resourceId)
        return statusBarHeight
    }


val Fragment.screenWidth: Int
    get() = resources.displayMetrics.widthPixels

fun Fragment.dp2px(dp: Int) =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        getF(dp),
        resources.displayMetrics
    ).getI()

fun Fragment.dp2px(dp: Float) =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        resources.displayMetrics
    ).getI()

fun Fragment.checkSinglePermission(permission: String, requestCode: Int = 0): Boolean {
    var flag = true
    // A fragment without a context reports false and requests nothing.
    val context = context ?: return false

    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
        flag = false
        //没有权限，向用户申请权限
        requestPermissions(arrayOf(permission), requestCode)
    }
    return flag
}

/*
 * Small Android helpers for inflating child layouts, reading display size, converting dp to pixels
 * and showing short toasts.
 */
package com.meltanix.pbase.extend

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import android.util.TypedValue
import androidx.annotation.LayoutRes

/**
 * Passing false for attachToRoot gives the view this parent's layout params but leaves adding it
 * to the caller.
 */
infix fun ViewGroup.inflate(@LayoutRes id: Int): View = LayoutInflater.from(context).inflate(id, this, false)

val ViewGroup.screenWidth get() = context.resources.displayMetrics.widthPixels
val ViewGroup.screenHeight get() = context.resources.displayMetrics.heightPixels

/**
 * The pixel value is truncated toward zero, so 3 dp at density 1.5 gives 4.5 and returns 4.
 */
fun View.dp2px(dp: Int) = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    dp.f, resources.displayMetrics
).i

fun Context.toast(id: String) = Toast.makeText(this, id, Toast.LENGTH_SHORT).show()

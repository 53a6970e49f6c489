package com.meltanix.pbase.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import com.meltanix.pbase.R

/**
 * Base dialog: the subclass gives its layout, its gravity and whether it spans the screen width;
 * init runs once the content view is set, on the first show.
 */
abstract class BaseDialog(
    private val isCancelable: Boolean,
    context: Context,
    private val isCanceledOnTouchOutside: Boolean = true
) : Dialog(context, R.style.BaseDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        setCancelable(isCancelable)
        setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        window?.let {
            val width = if (isWindowWidthFullScreen()) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
            it.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setGravity(setGravity())
        }
        init()
    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun init()

    protected open fun isWindowWidthFullScreen(): Boolean = false

    protected open fun setGravity(): Int = Gravity.CENTER
}

/*
 * A TextView that always reports itself focused, so a marquee ellipsize keeps scrolling without
 * real focus.
 */
package com.meltanix.bedding.beddings.base.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class MarqueTextView : AppCompatTextView
{
    // context!! throws if a null context is passed.
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context!!, attrs, defStyle) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {}
    constructor(context: Context?) : super(context!!) {}

    override fun isFocused(): Boolean {
        return true
    }

}

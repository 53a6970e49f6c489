/*
 * Two check boxes, left and right, report their combined state as Left, Right or All to the
 * callback on every change. The user cannot clear the last checked box.
 */
package com.meltanix.bedding.beddings.ble.mpe.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.meltanix.bedding.R
import kotlinx.android.synthetic.main.layout_mpe_checkboxlayout.view.*

class MpeCheckBoxLayout : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, def: Int) : super(context, attrs, def)

    companion object {
        const val Left = 0
        const val Right = 1
        const val All = 2
    }


    internal var mSelectCallbacks: ((Int) -> Unit)? = null

    // Holds the result of the latest getType call; starts as Left whatever the boxes show.
    internal var mType = Left

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_mpe_checkboxlayout, this)

        // If the box being cleared is the only one checked, it is checked again. That recheck
        // fires this listener again, so the callback receives Left twice.
        leftCheck.setOnCheckedChangeListener { compoundButton, b ->
            if (!b && mType == Left) {
                leftCheck.isChecked = !b
            }
            mSelectCallbacks?.invoke(getType())
        }

        rightCheck.setOnCheckedChangeListener { compoundButton, b ->
            if (!b && mType == Right) {
                rightCheck.isChecked = !b
            }
            mSelectCallbacks?.invoke(getType())
        }
    }

    internal fun getType(): Int {
        val type = if (leftCheck.isChecked && rightCheck.isChecked) {
            All
        } else {
            // Neither box checked also yields Right.
            if (leftCheck.isChecked) Left else Right
        }
        mType = type
        return type
    }


    fun setSelectCallbacks(l: ((Int) -> Unit)) {
        this.mSelectCallbacks = l
    }


}

/*
 * Holds a left and a right BedHightChildView with a divider line between them, so the caller can
 * show one side or both and push head and foot values to each side. setType, driven by the side
 * codes from BedControlCheckBoxLayout, only changes visibility, while setHeight only forwards
 * values, so the two can be called in any order.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.control

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.meltanix.bedding.R

class BedHightView : LinearLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.bed_hight_layout, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.bed_hight_layout, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.bed_hight_layout, this)
    }

    /**
     * The divider shows only for All; a type outside the three codes leaves visibility unchanged.
     */
    fun setType(type: Int) {
        when (type) {
            BedControlCheckBoxLayout.Left -> {
                findViewById<BedHightChildView>(R.id.leftbedLayout).visibility = View.VISIBLE
                findViewById<View>(R.id.line).visibility = View.GONE
                findViewById<BedHightChildView>(R.id.rightbedLayout).visibility = View.GONE

            }
            BedControlCheckBoxLayout.Right -> {
                findViewById<BedHightChildView>(R.id.leftbedLayout).visibility = View.GONE
                findViewById<View>(R.id.line).visibility = View.GONE
                findViewById<BedHightChildView>(R.id.rightbedLayout).visibility = View.VISIBLE
            }
            BedControlCheckBoxLayout.All -> {
                findViewById<BedHightChildView>(R.id.leftbedLayout).visibility = View.VISIBLE
                findViewById<View>(R.id.line).visibility = View.VISIBLE
                findViewById<BedHightChildView>(R.id.rightbedLayout).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Both sides are updated even while one is hidden, so switching type later shows current
     * values; each child skips images whose value has not changed.
     */
    fun setHeight(lHeight: Int, rHeight: Int, lFoot: Int, rFoot: Int) {
        findViewById<BedHightChildView>(R.id.leftbedLayout).setView(lHeight, lFoot)
        findViewById<BedHightChildView>(R.id.rightbedLayout).setView(rHeight, rFoot)
    }
}

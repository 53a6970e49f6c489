/*
 * Shows a heat level as one of five background images on its img view, with 0 clearing the
 * background.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.heat

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.meltanix.bedding.R
import kotlinx.android.synthetic.main.bed_heat_view.view.*

class BedHeatView : LinearLayout {
    // Starts at -1, outside every level setHeat handles, so the first call with any level passes
    // the equality check.
    private var currentLayer = -1
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.bed_heat_view, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.bed_heat_view, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.bed_heat_view, this)
    }

    // Maps 1 to 5 to the matching ic_bed_heat drawable and 0 to resource 0, which removes the
    // background; any other value leaves the current image unchanged.
    fun setHeat(layer: Int) {
        if (layer == currentLayer) return
        when (layer) {
            0 -> {
                img.setBackgroundResource(0)
            }
            1 -> {
                img.setBackgroundResource(R.drawable.ic_bed_heat1)
            }
            2 -> {
                img.setBackgroundResource(R.drawable.ic_bed_heat2)
            }
            3 -> {
                img.setBackgroundResource(R.drawable.ic_bed_heat3)
            }
            4 -> {
                img.setBackgroundResource(R.drawable.ic_bed_heat4)
            }
            5 -> {
                img.setBackgroundResource(R.drawable.ic_bed_heat5)
            }
        }
    }
}

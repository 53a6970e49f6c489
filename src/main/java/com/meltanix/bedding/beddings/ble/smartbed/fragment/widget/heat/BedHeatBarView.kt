/*
 * Lets the user step a heat level between 1 and 5 with the reduce and add buttons, and shows the
 * level by making only the matching layer view visible. Each tap goes through add or reduce, which
 * keep the level in range, notify the listener set by seamHeatCall and then redraw through
 * setLayer; calling setLayer directly redraws without notifying.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.heat

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.meltanix.bedding.R
import com.meltanix.pbase.extend.clickView
import kotlinx.android.synthetic.main.bed_heat_seekbar.view.*

class BedHeatBarView : LinearLayout {

    private var layer = 1 //1到5

    // Null until seamHeatCall is used; steps still redraw without it.
    private var heatCall: ((layer: Int) -> Unit)? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.bed_heat_seekbar, this)

        clickView(reduce) {
            reduce()
        }
        clickView(add) {
            add()
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.bed_heat_seekbar, this)

        clickView(reduce) { reduce() }
        clickView(add) { add() }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.bed_heat_seekbar, this)

        clickView(reduce) { reduce() }
        clickView(add) { add() }
    }

    // Hides all five layers first so only one shows; a value outside 1 to 5 leaves every layer
    // hidden yet is still stored in layer.
    fun setLayer(layer: Int) {
        this.layer = layer
        layer1.visibility = View.INVISIBLE
        layer2.visibility = View.INVISIBLE
        layer3.visibility = View.INVISIBLE
        layer4.visibility = View.INVISIBLE
        layer5.visibility = View.INVISIBLE

        when (layer) {
            1 -> layer1.visibility = View.VISIBLE
            2 -> layer2.visibility = View.VISIBLE
            3 -> layer3.visibility = View.VISIBLE
            4 -> layer4.visibility = View.VISIBLE
            5 -> layer5.visibility = View.VISIBLE
        }
    }

    fun add() {
        // At 5 the tap is ignored, so the listener never receives 6; e.g. from 4 one add gives 5,
        // a second does nothing.
        if (this.layer == 5) return
        this.layer += 1
        heatCall?.invoke(this.layer)
        setLayer(this.layer)
    }

    private fun reduce() {
        // Likewise at 1, so the level never drops to 0.
        if (this.layer == 1) return
        this.layer -= 1
        heatCall?.invoke(this.layer)
        setLayer(this.layer)
    }

    fun seamHeatCall(l: (layer: Int) -> Unit) {
        heatCall = l
    }
}

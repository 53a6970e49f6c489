/*
 * A heat-level control with minus and plus buttons and four indicator views that show the current
 * level. The level is kept in layer and moves through 0, 2, 3 and 4 when add or reduce runs. Each
 * step is passed to the callback set by setmHeatCall, and then setLayer redraws the indicators.
 * Calling setLayer directly shows a level without running the callback. All three constructors
 * inflate the same layout and wire both buttons through clickView.
 */
package com.meltanix.bedding.beddings.ble.mpe.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.meltanix.bedding.R
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.getS
import kotlinx.android.synthetic.main.mpe_heat_seekbar.view.*

class MpeHeatBarView : LinearLayout {
    // Current heat level. add and reduce keep it within 0 to 4 and step over 1, but setLayer
    // stores any value it is given.
    private var layer: Int = 0
    // Receives the new level after each button step. While it is null, steps only update the
    // indicators.
    private var mHeatCall: ((lay: Int) -> Unit)? =null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.mpe_heat_seekbar, this)
        reduce.clickView {
            reduce()
        }
        add.clickView {
            add()
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.mpe_heat_seekbar, this)
        reduce.clickView {
            reduce()
        }
        add.clickView {
            add()
        }
    }

    constructor(context: Context, attrs: AttributeSet, def: Int) : super(context, attrs, def) {
        LayoutInflater.from(getContext()).inflate(R.layout.mpe_heat_seekbar, this)
        reduce.clickView {
            reduce()
        }
        add.clickView {
            add()
        }
    }

    // Hides all four indicators, then shows at most one of them. A level of 1, or any value
    // outside 0 to 4, leaves all four hidden. Example: setLayer(3) shows only layer2.
    public fun setLayer(layer: Int) {
        this.layer=layer
        L.d("madsfasfasdf",getS(layer))
        layer0.visibility=INVISIBLE
        layer1.visibility=INVISIBLE
        layer2.visibility=INVISIBLE
        layer3.visibility=INVISIBLE
        // levels 0, 2, 3 and 4 light indicators 0 to 3
        when(layer){
            0->{
                layer0.visibility= VISIBLE
            }
            2->{
                layer1.visibility= VISIBLE
            }
            3->{
                layer2.visibility= VISIBLE
            }
            4->{
                layer3.visibility= VISIBLE
            }

        }
    }

    // Stops at 4. The callback runs before the indicators change and gets the new value. Example:
    // 0 becomes 2, and 3 becomes 4.
    fun add(){
        if(layer==4){
            return
        }
        // level 1 is skipped: 0 goes straight to 2
        if(layer==0){
            layer+=2
        }else{
            layer+=1
        }
        mHeatCall?.invoke(layer)
        setLayer(layer)

    }

    // Mirror of add, so 2 drops straight to 0. Example: 4 goes to 3, then 2, then 0. A level of 1
    // set through setLayer drops to 0.
    internal  fun reduce(){
        if(layer==0){
            return
        }
        if(layer==2){
            layer-=2
        }else{
            layer-=1
        }
        mHeatCall?.invoke(layer)
        setLayer(layer)
    }


    fun setmHeatCall(l: (lay: Int) -> Unit) {
        mHeatCall = l
    }


}

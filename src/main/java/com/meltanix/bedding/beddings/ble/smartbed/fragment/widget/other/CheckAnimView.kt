/*
 * Plays a spinning check animation on four layer views, with layers 1 and 3 rotating clockwise and
 * layers 2 and 4 anticlockwise. Each constructor inflates the layout, loads one Animation per
 * layer and attaches it to its view. start clears all four, reattaches the same instances and
 * starts them again. Detaching from the window clears them, so no animation stays attached to a
 * view that is no longer shown.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.other

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import com.meltanix.bedding.R
import kotlinx.android.synthetic.main.bed_check_animview.view.*

class CheckAnimView : LinearLayout {

    // One instance per view, loaded separately even for the same resource, so each view's
    // animation keeps its own timing state.
    private var animationClock1: Animation?=null
    private var animationClock3: Animation?=null
    private var animationAntiClock2: Animation?=null
    private var animationAntiClock4: Animation?=null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.bed_check_animview, this)

        animationClock1 = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_clock)
        animationClock3 = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_clock)

        animationAntiClock2 = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_anticlock)
        animationAntiClock4 = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_anticlock)

        layer1.setAnimation(animationClock1)
        layer3.setAnimation(animationClock3)
        layer2.setAnimation(animationAntiClock2)
        layer4.setAnimation(animationAntiClock4)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.bed_check_animview, this)

        animationClock1 = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_clock)
        animationClock3 = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_clock)

        animationAntiClock2 = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_anticlock)
        animationAntiClock4 = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_anticlock)

        layer1.setAnimation(animationClock1)
        layer3.setAnimation(animationClock3)
        layer2.setAnimation(animationAntiClock2)
        layer4.setAnimation(animationAntiClock4)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        LayoutInflater.from(context).inflate(R.layout.bed_check_animview, this)
        animationClock1 = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_clock)
        animationClock3 = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_clock)

        animationAntiClock2 = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_anticlock)
        animationAntiClock4 = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_anticlock)

        layer1.setAnimation(animationClock1)
        layer3.setAnimation(animationClock3)
        layer2.setAnimation(animationAntiClock2)
        layer4.setAnimation(animationAntiClock4)
    }

    // Clearing first stops whatever is running; because clearAnimation removes each view's
    // animation, all four must be attached again before being started.
    fun start(){
        onCancel()
        layer1.setAnimation(animationClock1)
        layer3.setAnimation(animationClock3)
        layer2.setAnimation(animationAntiClock2)
        layer4.setAnimation(animationAntiClock4)
        animationClock1?.start()
        animationClock3?.start()
        animationAntiClock2?.start()
        animationAntiClock4?.start()
    }

    // Clears only the views; the Animation fields stay loaded so a later start can reuse them.
    private fun onCancel(){
        layer1.clearAnimation()
        layer3.clearAnimation()
        layer2.clearAnimation()
        layer4.clearAnimation()
    }

    // Calls super first, then clears all four layers; a later start attaches them again.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onCancel()
    }
}

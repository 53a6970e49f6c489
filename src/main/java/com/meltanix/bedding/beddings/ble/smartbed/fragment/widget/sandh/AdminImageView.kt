/*
 * Plays a looping frame animation chosen by a level from 1 to 5, mapped in reverse, inside the
 * inflated bed_sandh_adminview layout. startAnim swaps the animation only when the level changes,
 * and detaching from the window stops it.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.sandh

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.meltanix.bedding.R
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.extend.getS

class AdminImageView : LinearLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.bed_sandh_adminview, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.bed_sandh_adminview, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(getContext()).inflate(R.layout.bed_sandh_adminview, this)
    }

    private var animationDrawable: AnimationDrawable? = null
    /**
     * Starts at -1, which matches no level, so the first startAnim call always loads an animation;
     * a repeat call with the same level returns early and leaves the running one alone.
     */
    private var mLayer = -1
    fun startAnim(layer: Int) {
        if (layer == mLayer) return
        mLayer = layer
        L.d("messageddddddss", getS(layer))
        //1-5 默认选5
        var res: Int = R.drawable.bed_sandh_anim_5
        // Levels map in reverse: 4 picks anim_2 and 1 picks anim_5; any other value keeps the
        // anim_5 default.
        when (layer) {
            5 -> {
                res = R.drawable.bed_sandh_anim_1
            }
            4 -> {
                res = R.drawable.bed_sandh_anim_2
            }
            3 -> {
                res = R.drawable.bed_sandh_anim_3
            }
            2 -> {
                res = R.drawable.bed_sandh_anim_4
            }
            1 -> {
                res = R.drawable.bed_sandh_anim_5
            }
        }
        if (animationDrawable != null && animationDrawable?.isRunning == true) {
            animationDrawable?.stop()
        }
        val img = findViewById<ImageView>(R.id.img)
        img.setImageResource(res)
        // Reads the drawable back from the view; the cast needs each bed_sandh_anim resource to be
        // a frame animation.
        animationDrawable = findViewById<ImageView>(R.id.img).drawable as AnimationDrawable
        animationDrawable?.start();
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // mLayer is left unchanged here, so a later startAnim with the same level returns early
        // and does not restart the animation.
        if (animationDrawable != null && animationDrawable?.isRunning == true) {
            animationDrawable?.stop()
        }
    }
}

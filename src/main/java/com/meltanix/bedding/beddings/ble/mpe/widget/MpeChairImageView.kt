/*
 * Plays a frame animation of the chair, with the drawable chosen by a layer number. startAnim
 * stops any running animation, swaps the image resource and starts the new one.
 * onDetachedFromWindow stops it when the view leaves the window. mLayer holds the last layer so
 * that repeated calls with the same value do nothing.
 */
package com.meltanix.bedding.beddings.ble.mpe.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.meltanix.bedding.R
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.extend.getS

class MpeChairImageView : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, def: Int) : super(context, attrs, def)

    private var animationDrawable: AnimationDrawable? = null
    /**
     * Starts at -1, so the first startAnim call with any real layer gets past the equality check.
     */
    private var mLayer = -1

    init {
        LayoutInflater.from(context).inflate(R.layout.bed_sandh_adminview, this)
    }


    /**
     * 啟動動畫
     *
     * @param layer 高度
     */
    fun startAnim(layer: Int) {
        if (layer == mLayer) return
        mLayer = layer
        L.d("messageddddddss", layer.getS())
        var mSandHAnims = R.drawable.mpe_chair_sandh_anim_5
        // The mapping is reversed: 5 gives anim_1, 4 anim_2, 3 anim_3 and 2 anim_4, while 1 or any
        // other value falls back to anim_5.
        when (layer) {
            4 -> mSandHAnims = R.drawable.mpe_chair_sandh_anim_2
            3 -> mSandHAnims = R.drawable.mpe_chair_sandh_anim_3
            2 -> mSandHAnims = R.drawable.mpe_chair_sandh_anim_4
            5 -> mSandHAnims = R.drawable.mpe_chair_sandh_anim_1
            1 -> mSandHAnims = R.drawable.mpe_chair_sandh_anim_5
        }


        animationDrawable?.let {
            if (animationDrawable?.isRunning == true) {
                animationDrawable?.stop()
            }
        }
        findViewById<ImageView>(R.id.img).setImageResource(mSandHAnims)
        // The cast throws unless the chosen resource inflates to an AnimationDrawable.
        animationDrawable = findViewById<ImageView>(R.id.img).drawable as AnimationDrawable
        animationDrawable?.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animationDrawable?.let {
            if (animationDrawable?.isRunning == true) {
                animationDrawable?.stop()
            }
        }
    }
}

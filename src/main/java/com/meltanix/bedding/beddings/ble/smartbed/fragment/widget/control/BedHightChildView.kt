/*
 * Draws one side of the bed as two images, a head section and a foot section, each picked from
 * twelve numbered drawables by the incoming values. setView is the only entry point. It compares
 * each value with the last one it applied, kept in head and foot, and replaces an image's
 * background only when that value changed, so repeated identical updates do no drawable lookups.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.control

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.meltanix.bedding.R

class BedHightChildView : LinearLayout {
    constructor(context: Context) : super(context) {
        // Passing this as the root attaches the inflated layout as this view's children, which is
        // where setView later finds leftbed and rightbed.
        LayoutInflater.from(context).inflate(R.layout.bedchild_layout, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.bedchild_layout, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.bedchild_layout, this)
    }

    /**
     * Last values applied by setView; the -1 start makes the first call with any other value draw
     * both images.
     */
    var head: Int = -1
    var foot: Int = -1

    fun setView(hight: Int, footDegress: Int) {
        if (head != hight) {
            // Integer division maps two input steps to one drawable index, e.g. 7 / 2 = 3 selects
            // ic_head_hight_3; inputs 0 to 23 reach indices 0 to 11.
            var num = hight / 2
            findViewById<ImageView>(R.id.leftbed).background = getHeadDrawDrawable(num)
        }

        if (foot != footDegress) {
            var num = footDegress / 2
            findViewById<ImageView>(R.id.rightbed).background = getFootDrawDrawable(num)
        }

        // Stored after both comparisons so each one checks against the previous call's values.
        head = hight
        foot = footDegress
    }


    /**
     * Returns the head image for index 0 to 11; any other index, such as 12 from an input of 24 or
     * -1 from an input of -2, falls back to the index 0 image.
     */
    private fun getHeadDrawDrawable(hight: Int):Drawable?{
        return when (hight) {
            0 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_head_hight_0)
            }
            1 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_head_hight_1)
            }
            2 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_head_hight_2)
            }
            3 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_head_hight_3)
            }
            4 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_head_hight_4)
            }
            5 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_head_hight_5)
            }
            6 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_head_hight_6)
            }
            7 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_head_hight_7)
            }
            8 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_head_hight_8)
            }
            9 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_head_hight_9)
            }
            10 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_head_hight_10)
            }
            11 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_head_hight_11)
            }
            else -> {
                ContextCompat.getDrawable(context, R.drawable.ic_head_hight_0)
            }
        }

    }

    /**
     * Same mapping as getHeadDrawDrawable but with the foot drawables: index 0 to 11 picks its own
     * image and any other index falls back to ic_foot_hight_0.
     */
    private fun getFootDrawDrawable(hight: Int): Drawable?{
        return when (hight) {
            0 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_foot_hight_0)
            }
            1 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_foot_hight_1)
            }
            2 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_foot_hight_2)
            }
            3 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_foot_hight_3)
            }
            4 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_foot_hight_4)
            }
            5 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_foot_hight_5)
            }
            6 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_foot_hight_6)
            }
            7 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_foot_hight_7)
            }
            8 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_foot_hight_8)
            }
            9 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_foot_hight_9)
            }
            10 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_foot_hight_10)
            }
            11 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_foot_hight_11)
            }
            else -> {
                ContextCompat.getDrawable(context, R.drawable.ic_foot_hight_0)
            }
        }
    }

}

/*
 * Shows a pair of radio buttons that choose the left or right side, and reports the choice to one
 * registered callback. Each constructor inflates the same layout into this view and wires both
 * buttons so that checking one unchecks the other before the callback runs. The callback receives
 * the value of type, which is recomputed from the buttons' checked states on every read, so it
 * follows the buttons rather than a stored selection.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.control

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RadioButton
import com.meltanix.bedding.R

class BedControlCheckBoxLayout : LinearLayout {
    /**
     * Side codes passed to the callback and consumed by BedHightView.setType; All is reported only
     * when both buttons are checked at once.
     */
    companion object {
        const val Left = 0
        const val Right = 1
        const val All = 2
    }

    /**
     * Last value computed by the type getter; nothing else reads it.
     */
    private var mType = Left
    /**
     * Null until setSelectCallbacks is called, so selections made before that are not reported.
     */
    private var mSelectCallbacks: ((Int) -> Unit)? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_bedcontrol_checkboxlayout, this, true)

        // Only a change to checked reports. When this button is unchecked because the right one
        // was chosen, this listener fires with false and does nothing, so each switch produces one
        // callback. Unchecking the other button first makes type read as Left (0) inside the
        // callback.
        findViewById<RadioButton>(R.id.leftCheck).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<RadioButton>(R.id.leftCheck).isChecked = true
                findViewById<RadioButton>(R.id.rightCheck).isChecked = false
                mSelectCallbacks?.invoke(type)
            }
        }
        findViewById<RadioButton>(R.id.rightCheck).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<RadioButton>(R.id.rightCheck).isChecked = true
                findViewById<RadioButton>(R.id.leftCheck).isChecked = false
                mSelectCallbacks?.invoke(type)
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_bedcontrol_checkboxlayout, this, true)

        findViewById<RadioButton>(R.id.leftCheck).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<RadioButton>(R.id.leftCheck).isChecked = true
                findViewById<RadioButton>(R.id.rightCheck).isChecked = false
                mSelectCallbacks?.invoke(type)
            }
        }
        findViewById<RadioButton>(R.id.rightCheck).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<RadioButton>(R.id.rightCheck).isChecked = true
                findViewById<RadioButton>(R.id.leftCheck).isChecked = false
                mSelectCallbacks?.invoke(type)
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_bedcontrol_checkboxlayout, this, true)

        findViewById<RadioButton>(R.id.leftCheck).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<RadioButton>(R.id.leftCheck).isChecked = true
                findViewById<RadioButton>(R.id.rightCheck).isChecked = false
                mSelectCallbacks?.invoke(type)
            }
        }
        findViewById<RadioButton>(R.id.rightCheck).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<RadioButton>(R.id.rightCheck).isChecked = true
                findViewById<RadioButton>(R.id.leftCheck).isChecked = false
                mSelectCallbacks?.invoke(type)
            }
        }
    }

    val type: Int
        get() {
            // Both checked gives All, left alone gives Left, and any other state, including
            // neither checked, gives Right.
            mType = if (findViewById<RadioButton>(R.id.leftCheck).isChecked && findViewById<RadioButton>(
                    R.id.rightCheck
                ).isChecked
            ) All
            else if (findViewById<RadioButton>(R.id.leftCheck).isChecked) Left
            else Right
            return mType
        }


    fun setSelectCallbacks(callbacks: (Int) -> Unit) {
        mSelectCallbacks = callbacks
    }
}

package com.meltanix.bedding.beddings.base.widget.musictool

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.meltanix.bedding.R

/**
 * The round music button of MusicTools: a disc that turns while the music plays (one turn every
 * 4 s) and stands still when it is stopped.
 */
class MusicButtonLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val disc = ImageView(context).apply { setImageResource(R.drawable.music_button_disc) }
    /**
     * "rotation" must name ImageView's rotation property, which the animator sets by name. Linear
     * and endless, so the speed stays at 360 degrees per 4000 ms.
     */
    private val spin = ObjectAnimator.ofFloat(disc, "rotation", 0f, 360f).apply {
        duration = 4000
        interpolator = LinearInterpolator()
        repeatCount = ValueAnimator.INFINITE
    }

    init {
        addView(disc, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
    }

    /** Turning: pauses the disc where it is; standing: sets it turning (again). */
    fun changeAnimStatus() {
        when {
            // A paused animator still counts as started, so this case must check !isPaused and
            // come before the resume case.
            spin.isStarted && !spin.isPaused -> spin.pause()
            spin.isPaused -> spin.resume()
            else -> spin.start()
        }
    }

    /** Stops the disc and turns it back to its rest position. */
    fun stopMusic() {
        // cancel leaves the disc at its current angle, so the angle is reset; the next
        // changeAnimStatus starts it again from 0.
        spin.cancel()
        disc.rotation = 0f
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the endless animator so it no longer runs once the view has left the window.
        spin.cancel()
    }
}

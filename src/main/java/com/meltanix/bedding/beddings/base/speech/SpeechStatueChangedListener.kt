package com.meltanix.bedding.beddings.base.speech

import com.meltanix.pbase.extend.runOnUiThreadDelayed

class SpeechStatueChangedListener(private val activity: BaseSpeechActivity<*>) : (Boolean) -> Unit {
    /**
     * After 500 ms, if the activity flagged a mode change and play is true, the flag is consumed
     * once instead of calling musicChange. Otherwise play is forwarded to musicChange.
     */
    override fun invoke(play: Boolean) {
        runOnUiThreadDelayed(500) {
            if (activity.isModeChange && play) {
                activity.isModeChange = false
            } else {
                activity.musicChange(play)
            }
        }
    }
}

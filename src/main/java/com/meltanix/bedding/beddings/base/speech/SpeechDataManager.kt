package com.meltanix.bedding.beddings.base.speech

import com.meltanix.pbase.extend.runOnUiThread
import com.meltanix.pbase.extend.utils.JsonParserBeen

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * One shared instance relays speech results and wake/recognition status from the service to any
 * registered listeners.
 */
open class SpeechDataManager {
    companion object {
        @Volatile
        private var instance: SpeechDataManager? = null

        fun getInstance(): SpeechDataManager =
                instance ?: synchronized(this) {
                    instance ?: SpeechDataManager().also {
                        instance = it
                    }
                }
    }

    private var mSpeechChangedListeners = ArrayList<(JsonParserBeen) -> Unit>()

    open fun clear() {
        // The clearing runs in a coroutine, so the lists may still hold listeners when clear
        // returns.
        GlobalScope.launch {
            mSpeechChangedListeners.clear()
            mSpeechStatueChangedListeners.clear()
        }
    }

    /**
     * speech 动作变化
     */
    fun addSpeechChangedListener(l: (JsonParserBeen) -> Unit) {
        mSpeechChangedListeners.add(l)
    }

    fun removeSpeechChangedListener(l: (JsonParserBeen) -> Unit) {
        // Removal matches by equality, so the caller must pass the same lambda instance it added.
        mSpeechChangedListeners.remove(l)
    }

    fun setSpeechChangedMessage(content: JsonParserBeen) {
        // Listeners run on the UI thread in the order they were added.
        runOnUiThread {
            mSpeechChangedListeners.forEach {
                it.invoke(content)
            }
        }
    }

    /**
     * speech 状态变化
     */
    private var mSpeechStatueChangedListeners = ArrayList<(Boolean) -> Unit>()

    fun addSpeechStatueChangedListener(l: (Boolean) -> Unit) {
        mSpeechStatueChangedListeners.add(l)
    }

    fun removeSpeechStatueChangedListener(l: (Boolean) -> Unit) {
        mSpeechStatueChangedListeners.remove(l)
    }

    /**
     * The service sends false when the wake word is heard and true when recognition finishes.
     */
    fun setSpeechStatueChangedMessage(content: Boolean) {
        runOnUiThread {
            mSpeechStatueChangedListeners.forEach {
                it.invoke(content)
            }
        }
    }
}

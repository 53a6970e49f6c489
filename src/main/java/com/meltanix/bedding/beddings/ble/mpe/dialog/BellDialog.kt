/*
 * Shows a full-width, centred alarm dialog that plays a bundled bell sound. show() builds a fresh
 * SoundPool, loads the raw resource and plays it once loading completes. dismiss(), which the sure
 * button triggers, stops playback and releases the pool.
 */
package com.meltanix.bedding.beddings.ble.mpe.dialog

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.view.Gravity
import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseDialog
import com.meltanix.pbase.extend.clickView

class BellDialog(var cxt: Context) : BaseDialog(true,cxt,false)  {
    override fun getLayoutId(): Int {
        return R.layout.bell_dialog
    }

    override fun init() {
        findViewById<TextView>(R.id.sure).clickView {
            dismiss()
        }
    }

    override fun isWindowWidthFullScreen() = true

    private var mClickCallback: ((String, String) -> Unit)? = null

    fun setClickCallback(l: ((String, String) -> Unit)) {
        mClickCallback = l
    }

    override fun setGravity() = Gravity.CENTER

    private var soundPool: SoundPool? = null

    override fun show() {
        super.show()
        val builder: SoundPool.Builder
        // From API 21, media usage is set through AudioAttributes. Older devices use the
        // music-stream constructor. Both allow 16 streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val attrBuilder = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            builder = SoundPool.Builder()
                .setMaxStreams(16)
                .setAudioAttributes(attrBuilder.build())
            soundPool = builder.build()
        } else soundPool = SoundPool(16, AudioManager.STREAM_MUSIC,0)
        soundPool?.load(context,R.raw.wakeupbell,1)
        // Playback waits for this callback because a sound played before loading finishes produces
        // no audio.
        soundPool?.setOnLoadCompleteListener { soundPool: SoundPool?, i: Int, i1: Int ->
            playSound()
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Releasing here is enough, because every show builds its own pool.
        soundPool?.stop(1)
        soundPool?.release()
    }

    /**
     * Plays sound ID 1 at priority 0 and normal rate. Loop 1 adds one repeat, so the bell sounds
     * twice.
     */
    private fun playSound() {
        //第二个和第三个参数的范围为[0-1], 倍数参考Android手机设置里的多媒体大小
        soundPool?.play(1, 1f, 1f, 0, 1, 1f)
    }

}

/*
 * Measures microphone loudness and flags snoring from 16-bit mono PCM frames read on a coroutine.
 * Each frame gets a level and a spectral test. Three snore-like frames in a row report a snore
 * event; otherwise six frames report their average level. Either report clears the counters and
 * pauses for a second. clearData stops the loop and releases the recorder, and one shared object
 * is reached through instance.
 */
package com.meltanix.bedding.utils

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.extend.i
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex

class AudioUtil {


    private var mAudioRecord: AudioRecord? = null
    @Volatile
    private var isGetVoiceRun = false
    private var snoreDecibel = 0.0
    private var totalDecibel = 0.0

    private val TAG = "AudioRecord"
    private var fft: FFT? = null
    private var times = 0
    private var snoretime = 0
    private var mListener: ((Int, Boolean, Int) -> Unit)? = null

    fun setRecordListener(l: ((Int, Boolean, Int) -> Unit)) {
        mListener = l
    }

    private val mutex = Mutex()
    private var totalSnoreTime = 0

    private var job: Job = Job()
    fun getNoiseLevel() {

        // A call made while recording is ignored, so only one loop and one recorder run at a time.
        if (isGetVoiceRun) {
            L.i(TAG, "正在录音")
            return
        }
        fft = FFT(NFFT)
        // The fallback size is written to the shared companion field, so it also holds for later
        // calls.
        if (BUFFER_SIZE == AudioRecord.ERROR_BAD_VALUE || BUFFER_SIZE == AudioRecord.ERROR) BUFFER_SIZE =
            SAMPLE_RATE_IN_HZ * 2
        mAudioRecord = AudioRecord(
            MediaRecorder.AudioSource.DEFAULT,
            SAMPLE_RATE_IN_HZ,
            CHANNEL_CONFIG,
            AUDIO_FORMAT,
            BUFFER_SIZE
        )
        if (mAudioRecord == null) {
            L.i(TAG, "mAudioRecord初始化失败")
        }
        isGetVoiceRun = true

        val record = mAudioRecord!!
        job = GlobalScope.launch {
            // startRecording, read and clearData's stop and release all lock on the same recorder
            // and check the flag inside the lock. This way no read runs after release.
            synchronized(record) {
                if (isGetVoiceRun) record.startRecording()
            }
            while (isGetVoiceRun) {
                // The buffer size counts bytes, so half of it is the number of 16-bit samples.
                var ss = ShortArray(BUFFER_SIZE / 2)
                val bufferReadResult = synchronized(record) {
                    if (isGetVoiceRun) record.read(ss, 0, ss.size) else 0
                }
                if (!isGetVoiceRun) break
                val intValue = calculateDecibel(ss, bufferReadResult)

                if (intValue > 0) totalDecibel += intValue
                times++
                cheatSnore(ss, intValue)
                // The snore check comes before the six-frame check. For example, three snore-like
                // frames at 60, 62 and 64 report 62 as a snore and add one to the running count.
                if (snoretime == 3) {
                    totalSnoreTime++
                    mListener?.invoke((snoreDecibel / 3).toInt(), true, totalSnoreTime)
                    reset()
                } else if (times == 6) {
                    mListener?.invoke((totalDecibel / 6).toInt(), false, totalSnoreTime)
                    reset()
                }
            }
        }

    }

    @SuppressLint("CheckResult")
    internal suspend fun reset() {
        times = 0
        snoreDecibel = 0.0
        totalDecibel = 0.0
        snoretime = 0
        delay(1000)
    }

    /**
     * The level is 10·log10 of the mean squared sample, summed over the whole buffer and divided
     * by the count actually read. For example, a mean square of 10000 gives 40.
     */
    internal suspend fun calculateDecibel(buffer: ShortArray, total: Int): Int {
        var v = 0L
        var volume = 0.0
        withContext(Dispatchers.Default) {
            for (i in buffer) {
                v += (i * i).toLong()
            }
            volume = 10 * Math.log10(v / total.toDouble())
        }

        return volume.i
    }

    /**
     * A frame that fails pes clears the run, so snoretime counts only consecutive snore-like
     * frames.
     */
    internal suspend fun cheatSnore(buffer: ShortArray, value: Int) {
        val im = DoubleArray(NFFT)
        val re = shortChangeDouble(buffer)
        withContext(Dispatchers.Default) {
            fft!!.fft(re, im)
            if (pes(re) == 1) {
                snoretime++
                snoreDecibel += value
            } else {
                snoretime = 0
                snoreDecibel = 0.0
            }
        }
    }

    private fun shortChangeDouble(x: ShortArray): DoubleArray {
        // Only the first NFFT samples are used, and a shorter buffer is zero-padded to NFFT.
        val re = DoubleArray(NFFT)
        for (i in 0 until minOf(x.size, NFFT)) {
            re[i] = x[i].toDouble()
        }
        return re
    }

    // Returns 1 when the low-band share of the spectrum energy is below THRES
    private fun pes(a: DoubleArray): Int {
        var sum = 0.0
        var sum1 = 0.0
        for (i in 0..NFFT / 20) {
            sum += a[i] * a[i]
        }
        for (i2 in 53..511) {
            sum1 += a[i2] * a[i2]
        }
        // Bins 0 to 51 form the low band and are compared with bins 53 to 511. For example, sums
        // of 0.2 and 0.8 give a share of 0.2, which is below 0.65, so the result is 1.
        val pij = sum / (sum1 + sum)
        if (pij < THRES) {
            return 1
        }
        return 0
    }


    fun clearData() {
        // The flag is cleared first so the loop stops reading and exits at its next check.
        isGetVoiceRun = false
        mAudioRecord?.let {
            synchronized(it) {
                it.stop()
                it.release()
            }
        }
        mAudioRecord = null
        mListener = null
        job.cancel()
        // The counters return to zero so a later getNoiseLevel starts fresh. The listener must be
        // set again.
        snoretime = 0
        totalSnoreTime = 0
        totalDecibel = 0.0
        times = 0

    }

    companion object {

        private const val SAMPLE_RATE_IN_HZ = 44000
        private const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT
        private const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
        private const val NFFT = 1024
        private const val THRES = 0.65

        private var BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, CHANNEL_CONFIG, AUDIO_FORMAT)

        @Volatile
        private var sInstance: AudioUtil? = null

        val instance: AudioUtil
            get() {
                // Double-checked locking on the volatile field creates at most one object.
                if (sInstance == null) {
                    synchronized(this) {
                        if (sInstance == null) {
                            sInstance = AudioUtil()
                        }
                    }
                }
                return sInstance!!
            }
    }
}

package com.meltanix.bedding

import org.robolectric.shadows.ShadowAudioRecord
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The phone's microphone, for the host (`mic FILE`) and the tests: what the app's AudioRecord reads
 * (Robolectric's ShadowAudioRecord source) is the sound of a WAV file (16-bit PCM, its first
 * channel), over and over, at the rate the recording asks for, and as slowly as a microphone gives
 * it; silence before a sound is played and after hear(null).
 */
object Microphone {
    private var sound = ShortArray(0)
    private var soundRate = 1
    /** The samples read since the sound began, at the recording's rate. */
    private var heard = 0L

    @Synchronized
    fun hear(wav: File?) {
        // Null, or a file that has no data chunk, leaves the sound empty: silence.
        val data = wav?.readBytes()?.let { ByteBuffer.wrap(it).order(ByteOrder.LITTLE_ENDIAN) }
        sound = ShortArray(0)
        if (data != null) { // RIFF, then chunks: fmt (format, channels, rate, ..., bits) and data
            // Skips the 12-byte RIFF header ("RIFF", size, "WAVE").
            var at = 12
            var channels = 1
            // Each chunk starts with an 8-byte header: a 4-byte id, then a little-endian size.
            while (at + 8 <= data.limit()) {
                val id = String(ByteArray(4) { data.get(at + it) })
                val size = data.getInt(at + 4)
                if (id == "fmt ") {
                    // In the fmt body, format 1 means PCM, and offset 22 holds the bits per
                    // sample.
                    check(data.getShort(at + 8).toInt() == 1 && data.getShort(at + 22).toInt() == 16) { "$wav: not 16-bit PCM" }
                    channels = data.getShort(at + 10).toInt()
                    soundRate = data.getInt(at + 12)
                } else if (id == "data") {
                    // The size is clipped to what the file holds, and only the first channel is
                    // kept. A stereo chunk of 4000 bytes gives 1000 samples. fmt must come before
                    // data, or channels stays 1.
                    sound = ShortArray(minOf(size, data.limit() - at - 8) / 2 / channels) { data.getShort(at + 8 + it * 2 * channels) }
                }
                // Chunks are padded to an even length.
                at += 8 + size + size % 2
            }
        }
        heard = 0
        // Every AudioRecord made from now on reads at its own rate, but all of them share the one
        // heard count.
        ShadowAudioRecord.setSourceProvider { record -> Source(record.sampleRate) }
    }

    @Synchronized
    private fun fill(out: ShortArray, offset: Int, size: Int, rate: Int) {
        // Nearest sample, resampled and looped. At 44100 Hz read at 16000 Hz, read sample 100
        // takes sound sample 275.
        for (i in 0 until size) out[offset + i] = if (sound.isEmpty()) 0 else sound[((heard + i) * soundRate / rate % sound.size).toInt()]
        heard += size
    }

    private class Source(private val rate: Int) : ShadowAudioRecord.AudioRecordSource {
        override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
            fill(audioData, offsetInShorts, sizeInShorts, rate)
            // As slow as a real microphone: 1600 samples at 16000 Hz take 100 ms.
            if (isBlocking) Thread.sleep(sizeInShorts * 1000L / rate)
            return sizeInShorts
        }
    }
}

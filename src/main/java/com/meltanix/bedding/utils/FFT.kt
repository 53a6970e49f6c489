package com.meltanix.bedding.utils

/**
 * In-place radix-2 FFT of n points (n a power of two): re and im are replaced by the spectrum.
 */
class FFT(private val n: Int) {
    private val bits = Integer.numberOfTrailingZeros(n)
    private val cos = DoubleArray(n / 2) { Math.cos(-2 * Math.PI * it / n) }
    private val sin = DoubleArray(n / 2) { Math.sin(-2 * Math.PI * it / n) }

    fun fft(re: DoubleArray, im: DoubleArray) {
        // bit-reversal permutation
        for (i in 0 until n) {
            val j = Integer.reverse(i) ushr (32 - bits)
            if (j > i) {
                var t = re[i]; re[i] = re[j]; re[j] = t
                t = im[i]; im[i] = im[j]; im[j] = t
            }
        }
        var size = 2
        while (size <= n) {
            val half = size / 2
            val step = n / size
            for (start in 0 until n step size) {
                for (k in 0 until half) {
                    val a = start + k
                    val b = a + half
                    val tRe = re[b] * cos[k * step] - im[b] * sin[k * step]
                    val tIm = re[b] * sin[k * step] + im[b] * cos[k * step]
                    re[b] = re[a] - tRe
                    im[b] = im[a] - tIm
                    re[a] += tRe
                    im[a] += tIm
                }
            }
            size *= 2
        }
    }
}

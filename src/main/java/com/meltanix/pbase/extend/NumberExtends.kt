/*
 * Short extension properties convert between strings and numeric types. Most string parsers return
 * zero instead of failing, while the number-to-number conversions follow Kotlin's usual truncating
 * and narrowing rules.
 */
package com.meltanix.pbase.extend

import java.math.BigDecimal

val String.i get() = toIntOrNull() ?: 0
val String.f get() = toFloatOrNull() ?: 0f
val String.d get() = toDoubleOrNull() ?: 0.0
val String.l get() = toLongOrNull() ?: 0L
val String.bd get() = toBigDecimalOrNull() ?: BigDecimal.ZERO
/**
 * Unlike the other string parsers here, this has no zero fallback, so a non-numeric or
 * out-of-range string throws NumberFormatException.
 */
val String.b get() = toByte()

val Int.s get() = toString()
val Float.s get() = toString()
val Double.s get() = toString()
val Long.s get() = toString()

val Int.l get() = toLong()
val Float.l get() = toLong()
val Double.l get() = toLong()

val Int.f get() = toFloat()
val Long.f get() = toFloat()
val Double.f get() = toFloat()

val Int.d get() = toDouble()
val Float.d get() = toDouble()
val Long.d get() = toDouble()

val Long.i get() = toInt()
val Float.i get() = toInt()
val Double.i get() = toInt()
val Byte.i get() = toInt()

val Int.b get() = toByte()

/**
 * Going through toString keeps the short decimal form, so 0.1f becomes exactly 0.1 rather than its
 * binary expansion.
 */
val Float.db get() = toString().toBigDecimal()
val Double.db get() = toString().toBigDecimal()

val Int.bd get() = BigDecimal.valueOf(toLong())
val Long.bd get() = BigDecimal.valueOf(this)

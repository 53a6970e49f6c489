/*
 * Holds two strings and a Height, and the generated equality and copy cover all three fields.
 */
package com.meltanix.pbase.been

data class SpeechModeBeen(
    val data: String,
    val height: Height,
    val toast: String
)

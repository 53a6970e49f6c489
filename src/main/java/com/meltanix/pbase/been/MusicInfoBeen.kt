/*
 * Pairs a music name with a flag for whether it is playing.
 */
package com.meltanix.pbase.been

data class MusicInfoBeen(
    val name: String,
    val isPlay: Boolean
)

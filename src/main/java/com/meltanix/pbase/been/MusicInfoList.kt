/*
 * Holds a reassignable list of MusicInfoBeen name-and-play-state entries.
 */
package com.meltanix.pbase.been

data class MusicInfoList(
    var list: List<MusicInfoBeen>
)

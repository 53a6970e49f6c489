/*
 * Holds one mode entry with an image, a name and two command strings; presscom may be omitted when
 * constructing.
 */
package com.meltanix.pbase.been

data class MpeModeBeen(
    val img: String,
    val name: String,
    val clickcom: String,
    val presscom: String = ""
)

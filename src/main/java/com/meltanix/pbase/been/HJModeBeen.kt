/*
 * Plain record of four non-null strings; equality compares all four.
 */
package com.meltanix.pbase.been

data class HJModeBeen(
    val img: String,
    val name: String,
    val clickcom: String,
    val presscom: String
)

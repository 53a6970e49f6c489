/*
 * Holds one local music entry: a numeric id, a name and a path.
 */
package com.meltanix.pbase.been

data class LocaMusicBeen(
    val id: Int,
    val name: String,
    val path: String
)

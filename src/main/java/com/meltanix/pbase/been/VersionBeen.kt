/*
 * Holds a version record; downloadUrl and id are non-null, version may be null.
 */
package com.meltanix.pbase.been

data class VersionBeen(
    val downloadUrl: String,
    val id: String,
    val version: String?
)

/*
 * Holds one user's profile record; only id is non-null, every other field may be null.
 */
package com.meltanix.pbase.been

data class UserInfo(
    val birthday: Long?,
    val gender: String?,
    val head: String?,
    val id: String,
    val name: String?,
    val phone: String?,
    val stature: Double?,
    val token: String?,
    val weight: Double?,
    val bandId: String?
)

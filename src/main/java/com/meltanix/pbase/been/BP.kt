/*
 * Immutable value holder whose equality, hashing and copy come from all nine constructor
 * properties.
 */
package com.meltanix.pbase.been

data class BP(
        val AI: Int,
        val ai_switch: Int,
        val angular1: Int,
        val angular2: Int,
        val bed_is_preson: Int,
        val posture: Int,
        val ps_protect: String,
        val ps_status: String,
        val status: String
)

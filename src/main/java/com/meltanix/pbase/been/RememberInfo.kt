/*
 * Stores a mutable pair of nullable phone and pwd values.
 */
package com.meltanix.pbase.been

data class RememberInfo(
    var phone: String?,
    var pwd: String?
)

/*
 * Generic response wrapper; data is nullable only when T itself is nullable.
 */
package com.meltanix.pbase.been

data class BaseResponse<T>(val status: Int, val message: String?, val data: T)

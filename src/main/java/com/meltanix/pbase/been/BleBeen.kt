/*
 * Pairs an Int type with readId and writeId lists; sizes need not match.
 */
package com.meltanix.pbase.been

data class BleBeen(val type: Int, val readId: List<String>, val writeId: List<String>)

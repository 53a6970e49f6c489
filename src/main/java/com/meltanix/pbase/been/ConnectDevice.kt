/*
 * Wraps one nullable Int; equality and hashCode depend only on type.
 */
package com.meltanix.pbase.been

data class ConnectDevice(val type: Int?)

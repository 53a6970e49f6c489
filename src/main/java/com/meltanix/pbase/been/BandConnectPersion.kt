/*
 * Immutable record of three strings, and equality compares all three fields.
 */
package com.meltanix.pbase.been

data class BandConnectPersion(val headimgurl:String,val id:String,val nickname:String)

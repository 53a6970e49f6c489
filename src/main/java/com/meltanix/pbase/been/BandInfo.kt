/*
 * Data class with two strings and an Int, and equality spans all three.
 */
package com.meltanix.pbase.been

data class BandInfo(val deviceId:String,val deviceType:Int,val version:String)

/*
 * Value holder of three strings and an Int called img.
 */
package com.meltanix.pbase.been

data class BandGudieBeen(val title:String,val img:Int,val content:String,val btn:String)

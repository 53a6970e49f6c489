/*
 * Three-string value holder with generated equals, hashCode, toString and copy.
 */
package com.meltanix.pbase.been

data class BandSuggestBeen(val content:String,val offer:String,val title:String)

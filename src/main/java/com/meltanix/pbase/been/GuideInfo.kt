/*
 * Holds a guide entry's image and name; describe and corpus may be null.
 */
package com.meltanix.pbase.been

data class GuideInfo(val img:String,val name:String,val describe:String?,val corpus:String?)

/*
 * Holds a name and a score, both nullable Strings that can be reassigned after creation.
 */
package com.meltanix.pbase.been

data class SpeechBeen(var name: String?, var score: String?)

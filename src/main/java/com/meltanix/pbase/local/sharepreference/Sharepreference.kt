/*
 * Opens one private preferences file by name through init. Writes use apply, so they return before
 * the disk write. The typed getters check contains first, so a stored 0 or false is told apart
 * from a missing key.
 */
package com.meltanix.pbase.local.sharepreference

import android.content.Context
import android.content.SharedPreferences

/**
 * One SharedPreferences file. A getter answers null for a key that was never set, so callers can
 * choose their own fallback.
 */
class Sharepreference private constructor(private val sp: SharedPreferences) {

    fun set(key: String, value: Any) {
        val editor = sp.edit()
        // Any type other than Boolean, Int, Long or Float is stored as its toString(), so it reads
        // back only through getString.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun getString(key: String): String? = sp.getString(key, null)

    fun getBoolean(key: String): Boolean? = if (sp.contains(key)) sp.getBoolean(key, false) else null

    fun getInt(key: String): Int? = if (sp.contains(key)) sp.getInt(key, 0) else null

    fun getLong(key: String): Long? = if (sp.contains(key)) sp.getLong(key, 0L) else null

    fun remove(key: String) {
        sp.edit().remove(key).apply()
    }

    companion object {
        fun init(context: Context, name: String) =
            Sharepreference(context.getSharedPreferences(name, Context.MODE_PRIVATE))
    }
}

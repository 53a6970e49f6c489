/*
 * Chooses between Chinese and English for the app from the default locale. initCurrentLanguage
 * must run first; until then getCurrentLanguage reports English.
 */
package com.meltanix.pbase.extend.utils

import java.util.Locale

object LanguageUtil {

    private var LANGUAGE_ZH: String = "zh"
    private var LANGUAGE_EN: String = "en"

    private var currentLanguage: String? = null// 当前App语言

    fun initCurrentLanguage() {
        val current = Locale.getDefault()
        val language = current.language
        val country = current.country
        // Only Chinese with country CN or TW selects zh, so zh-HK or plain zh fall back to en.
        currentLanguage = if ("zh" == language && ("CN" == country || "TW" == country)) {
            LANGUAGE_ZH
        } else {
            LANGUAGE_EN
        }
    }

    private fun isChineseLocale(locale: Locale): Boolean {
        return LANGUAGE_ZH == locale.language
    }

    fun getCurrentLanguage(): String {
        return currentLanguage ?: LANGUAGE_EN
    }
}

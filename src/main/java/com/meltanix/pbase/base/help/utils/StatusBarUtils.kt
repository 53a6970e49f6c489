/*
 * Switches status bar icons between dark and light through hidden vendor window APIs, reached only
 * by reflection, with one method per vendor. Each method returns true only when every reflective
 * step succeeds. Any exception, such as a class, field or method missing on other devices, is
 * swallowed and reported as false. The two methods are independent and share no state.
 */
package com.meltanix.pbase.base.help.utils

import android.view.Window
import android.view.WindowManager

object StatusBarUtils {
    /**
     * 设置 MIUI 的状态栏模式
     *
     * @param window 需要设置的窗口
     * @param dark   true 代表深色字体,false 代表清除深色字体
     * @return boolean 成功执行返回 true
     */
    fun miuiSetStatusBarLightMode(window: Window?, dark: Boolean): Boolean {
        // Stays false for a null window, so a null window is reported as failure.
        var result = false
        if (window != null) {
            val clazz = window.javaClass
            try {
                val miuiBarChange = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val extraFlagField = miuiBarChange.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                // The field is static, so the object passed to getInt is ignored.
                val darkModeFlag = extraFlagField.getInt(miuiBarChange)
                val setExtraFlagsMethod = clazz.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE)
                if (dark) {
                    setExtraFlagsMethod.invoke(window, darkModeFlag, darkModeFlag)//状态栏黑色字体
                } else {
                    setExtraFlagsMethod.invoke(window, 0, darkModeFlag)//清除黑色字体
                }
                result = true
            } catch (e: Exception) {
            }

        }
        return result
    }


    /**
     * 设置 Flyme 的状态栏模式
     *
     * @param window 需要设置的窗口
     * @param dark   true 代表深色模式
     * @return boolean 成功执行返回 true
     */

    fun flymeSetStatusBarLightMode(window: Window, dark: Boolean): Boolean {
        var result = false
        try {
            val lp = window.attributes
            val darkFlag = WindowManager.LayoutParams::class.java
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java
                    .getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            val bit = darkFlag.getInt(null)
            // Example: with value 0b0101 and bit 0b0010, dark gives 0b0111 and light gives 0b0101,
            // so all other bits are kept.
            var value = meizuFlags.getInt(lp)
            if (dark) {
                value = value or bit
            } else {
                value = value and bit.inv()
            }
            meizuFlags.setInt(lp, value)
            // Reassigning attributes pushes the edited params back to the window.
            window.attributes = lp
            result = true
        } catch (e: Exception) {
            result = false
        }

        return result
    }

}

/*
 * Pairs each enum constant with a display string kept in info.
 */
package com.meltanix.pbase.base.help.utils

enum class Manufacturer private constructor(val info: String) {

    XIAOMI("Xiaomi"),

    MEIZU("Meizu"),;
}

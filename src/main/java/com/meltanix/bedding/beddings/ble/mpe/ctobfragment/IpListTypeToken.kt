/*
 * Gives Gson the generic List<String> type for parsing string arrays.
 */
package com.meltanix.bedding.beddings.ble.mpe.ctobfragment

import com.google.gson.reflect.TypeToken

class IpListTypeToken : TypeToken<List<String>>() {
}

/*
 * Groups GuideInfo entries into twenty separately named, read-only lists, with no logic of its
 * own.
 */
package com.meltanix.pbase.been

/**
 * All twenty lists are non-null, so a caller must pass each one, using an empty list where none
 * applies.
 */
data class GuideInfoList(
    val hj001list: List<GuideInfo>,
    val hj006list: List<GuideInfo>,
    val limosList: List<GuideInfo>,
    val chairList: List<GuideInfo>,
    val smartBedList: List<GuideInfo>,
    val mpeChairList: List<GuideInfo>,
    val mpeBedList: List<GuideInfo>,
    val mpeCtbList: List<GuideInfo>,
    val mpeCtbBedV1: List<GuideInfo>,
    val mpeCtbBedV6: List<GuideInfo>,
    val MpeV2C3: List<GuideInfo>,
    val MpeV2C4: List<GuideInfo>,
    val MpeV2B1: List<GuideInfo>,
    val MpeV2B2: List<GuideInfo>,
    val MpeWifi: List<GuideInfo>,
    val MpeWifiV2: List<GuideInfo>,
    val MpeV3C1: List<GuideInfo>,
    val hj012list: List<GuideInfo>,
    val MpeV2C11: List<GuideInfo>,
    val MpeV2C21: List<GuideInfo>


)

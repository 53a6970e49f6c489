package com.meltanix.pbase.extend.utils.ping

/**
 * Holds one ping result; a statue of 0 means no network, and then delay is empty.
 */
class PingStatueBeen {
    /**
     * @param str 延迟
     * @param statue 网络状态，0 为无网
     */
    constructor(str: String?=null, statue: Int?= 0) {
        delay = str
        this.statue = statue
    }
    /**
     * 延迟
     */
    var delay: String? = null
        private set
    /**
     * 网络状态，0 为无网
     */
    var statue: Int? = null
        private set
}

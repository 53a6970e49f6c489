/*
 * Carries nullable paging numbers and reports whether page differs from totalPage.
 */
package com.meltanix.pbase.been

/**
 * 分页模板
 */
data class MyPageInfo(val page: Int?, val pageNum: Int?, val totalPage: Int?) {
    fun isNestPage(): Boolean {
        // Page 2 of 5 gives true and page 5 of 5 gives false; both null also gives false, while
        // only one null gives true.
        return page != totalPage
    }
}

/*
 * Mutable paging cursor that starts at page 1 with a page size of 10.
 */
package com.caldalix.sunseducation.bean

class Page {
    var page: Int = DEFAULT_FIRST_PAGE
    var pageSize: Int = DEFAULT_PAGE_SIZE

    /**
     * Sets the cursor back to page 1 and leaves pageSize unchanged.
     */
    fun setFirstPage() {
        page = DEFAULT_FIRST_PAGE
    }

    fun nextPage() {
        // No upper bound is checked here.
        page ++
    }

    companion object {
        val DEFAULT_PAGE_SIZE = 10
        val DEFAULT_FIRST_PAGE = 1
    }
}

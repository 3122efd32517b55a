/*
 * Open base for paged payloads: page is a nullable String, and pagecount is an Int defaulting to
 * 0.
 */
package com.caldalix.sunseducation.http

open class PageDataBean {
    var page: String? = null
    var pagecount: Int = 0
}

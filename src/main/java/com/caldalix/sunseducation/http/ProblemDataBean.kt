/*
 * Paged list of Problem entries; unlike PageDataBean, page here is an Int defaulting to 0.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.bean.Problem

class ProblemDataBean {
    var page: Int = 0
    var pagecount: Int = 0
    var list: List<Problem>? = null
}

/*
 * Course detail payload: description text, a collected flag defaulting to false and a nullable
 * list of CourceDetail.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.bean.CourceDetail

class CoursesDetailDataBean {
    var keyDescription = ""
    var isCollect = false
    var list: List<CourceDetail>? = null
}

/*
 * Extends BaseResponse with a nullable CoursesDetailDataBean payload in data.
 */
package com.caldalix.sunseducation.http

class CoursesDetailResponse : BaseResponse() {
    var data: CoursesDetailDataBean? = null
}

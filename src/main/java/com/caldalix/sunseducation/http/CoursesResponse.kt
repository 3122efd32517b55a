/*
 * Extends BaseResponse with a nullable CoursesDataBean payload in data.
 */
package com.caldalix.sunseducation.http

class CoursesResponse : BaseResponse() {
    var data: CoursesDataBean? = null
}

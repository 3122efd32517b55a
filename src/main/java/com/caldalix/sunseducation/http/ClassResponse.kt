/*
 * Extends BaseResponse with a nullable ArrayList of Cource entries in data.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.bean.Cource

class ClassResponse : BaseResponse() {
    var data: ArrayList<Cource>? = null
}

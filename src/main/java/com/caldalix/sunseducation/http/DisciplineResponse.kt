/*
 * Extends BaseResponse with a nullable ArrayList of Discipline entries in data.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.bean.Discipline

class DisciplineResponse : BaseResponse() {
    var data: ArrayList<Discipline>? = null
}

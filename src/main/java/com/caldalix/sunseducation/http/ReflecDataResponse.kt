/*
 * Response envelope whose data field holds a single ReflecData, or null.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.bean.ReflecData

class ReflecDataResponse : BaseResponse() {

    var data: ReflecData? = null
}

/*
 * BaseResponse carrying a Teachlist in data, null when the JSON omits it.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.bean.Teachlist

class TeachListResponse : BaseResponse() {
    var data: Teachlist ?= null
}

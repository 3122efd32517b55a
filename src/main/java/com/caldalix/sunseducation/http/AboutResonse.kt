/*
 * Extends BaseResponse with a nullable NewS payload in data, null until filled.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.bean.NewS

class AboutResonse : BaseResponse() {
    var data: NewS? = null
}

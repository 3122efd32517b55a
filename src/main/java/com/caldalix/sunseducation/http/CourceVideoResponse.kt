/*
 * Extends BaseResponse with a nullable list of CourceVideo entries in data.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.bean.CourceVideo

class CourceVideoResponse : BaseResponse() {
    var data: List<CourceVideo>? = null
}

/*
 * Response envelope whose data field holds a single ProblemDetail, or null.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.bean.ProblemDetail

class ProblemDetailResponse : BaseResponse() {

    var data: ProblemDetail? = null
}
